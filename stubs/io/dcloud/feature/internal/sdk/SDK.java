package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IApp;

/** Stand-in for the DCloud runtime's SDK entry: one current app per process. */
public class SDK {
    private static final IApp CURRENT = new IApp();

    public static IApp obtainCurrentApp() {
        return CURRENT;
    }
}
