/*
 * Holds the app's version code and name, read from the fragment's context when built, plus fixed
 * test fields; Gson serializes it for the web page.
 */
package cn.galdetix.amain.yicommunity.web;

import android.support.v4.app.Fragment;

import cn.galdetix.abase.utils.AppUtils;

public class AppVersionBean {
    private int versionCode;
    private String versionName;
    private boolean isTest;
    private String testName;

    public AppVersionBean(Fragment fragment) {
        this.versionCode = AppUtils.getVersionCode(fragment.getContext());
        this.versionName = AppUtils.getVersionName(fragment.getContext());
        isTest = false;
        testName = "内测17-开店新流程[可设置服务环境环境]";
    }
}
