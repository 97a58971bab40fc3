package io.dcloud.common.DHInterface;

/** Stand-in for the DCloud runtime's feature manager type. */
public abstract class AbsMgr {
}
