package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Stand-in for the MSA identifier SDK (a device service). A device without the service answers the code
 * {@link #DEVICE_NOT_SUPPORTED} and calls back with no supplier; {@link #deviceIds} holds the OAID, VAID and AAID of
 * a device that has the service, which then answers {@link #SUPPORTED} and hands them over.
 */
public class MdidSdkHelper {
    public static final int DEVICE_NOT_SUPPORTED = 1008612;
    public static final int SUPPORTED = 0;
    public static String[] deviceIds;

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        final String[] ids = deviceIds;
        if (ids == null) {
            listener.OnSupport(false, null);
            return DEVICE_NOT_SUPPORTED;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return ids[0];
            }

            @Override
            public String getVAID() {
                return ids[1];
            }

            @Override
            public String getAAID() {
                return ids[2];
            }

            @Override
            public void shutDown() {
            }
        });
        return SUPPORTED;
    }
}
