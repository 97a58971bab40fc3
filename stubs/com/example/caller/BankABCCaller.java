package com.example.caller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ABC bank's app caller library. The bank app counts as available only when its
 * package is installed; startBankABC opens it with the call-back target and the trade number.
 */
public class BankABCCaller {
    static final String BANK_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing when the bank app is not installed.
     */
    public static void startBankABC(Activity activity, String callbackPackage, String callbackActivity, String method, String tokenId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(BANK_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("callbackPackage", callbackPackage);
        intent.putExtra("callbackActivity", callbackActivity);
        intent.putExtra("method", method);
        intent.putExtra("tokenId", tokenId);
        activity.startActivity(intent);
    }
}
