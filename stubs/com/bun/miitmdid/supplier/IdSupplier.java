package com.bun.miitmdid.supplier;

/** Stand-in for the MSA identifier SDK's id supplier. */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
