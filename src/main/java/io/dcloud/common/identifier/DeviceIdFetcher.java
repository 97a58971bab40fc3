/*
 * Asks the MdidSdkHelper SDK for device identifiers and delivers them to a callback. isSupported
 * starts the SDK with this object as its listener and turns the SDK's return code into a boolean.
 * The SDK then calls OnSupport, which joins the OAID, VAID and AAID into one pipe-separated string
 * and passes it, with the support flag, to the IdCallback given at construction.
 */
package io.dcloud.common.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class DeviceIdFetcher implements IIdentifierListener {

    /**
     * May be null; OnSupport still builds the string but delivers it nowhere.
     */
    private IdCallback listener;

    public DeviceIdFetcher(IdCallback listener) {
        this.listener = listener;
    }

    public boolean isSupported(Context context) {
        long startTime = System.currentTimeMillis();
        int result = initSdk(context);
        long elapsedMs = System.currentTimeMillis() - startTime;
        // Result codes from InitSdk that are treated as "not supported"
        switch(result) {
            case 1008611:
            case 1008612:
            case 1008613:
            case 1008615:
                return false;
            // 1008614 shares the default branch, so it and any unlisted code count as supported.
            case 1008614:
            default:
                return true;
        }
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        StringBuilder ids = new StringBuilder();
        if (idSupplier == null) {
            // Keeps the three-field shape with each field empty, so callers can split on "|" the
            // same way.
            ids.append("||");
        } else {
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            ids.append(oaid == null ? "" : oaid).append("|").append(vaid == null ? "" : vaid).append("|").append(aaid == null ? "" : aaid);
            // The supplier is shut down only after all three IDs have been read.
            idSupplier.shutDown();
        }
        if (listener != null) {
            listener.onIdsAvailable(ids.toString(), isSupport);
        }
    }

    public interface IdCallback {

        void onIdsAvailable(String ids, boolean isSupported);
    }
}
