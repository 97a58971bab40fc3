/*
 * Opens WeChat from a fragment, either on its scan screen or inside a mini program. The two scan
 * methods start WeChat directly with an intent extra and show an error snackbar if the start
 * throws. The three mini-program methods first ask for confirmation in a dialog. Only when the
 * positive button is tapped do they check for the WeChat package via isWeixinAvilible, build a
 * launch request with the app id from UserHelper and send it through the SDK. No state is kept
 * between calls.
 */
package cn.galdetix.acommon.wx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp.view.base.BaseFragment;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 功能：拉起微信扫一扫以及跳转微信小程序
 */
public class WxStart {

    /**
     * Uses the launch intent that the package manager reports for the WeChat package; the fragment
     * must be attached, since getActivity supplies the package manager.
     */
    public static void startWxAndShowScan(Fragment fragment) {
        try {
            Intent intent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            // When WeChat is not installed the launch intent is null, so this call throws and the
            // catch below shows the install hint instead.
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            DialogHelper.errorSnackbar(fragment.getView(), "打开失败，请检查是否安装了微信");
        }
    }

    /**
     * Unlike startWxAndShowScan, this names WeChat's launcher activity explicitly instead of
     * asking the package manager, so it does not depend on a registered launch intent; if that
     * activity is missing, startActivity throws into the catch.
     */
    public static void startWxAndShowScan2(BaseFragment fragment) {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setComponent(cmp);
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // NEW_TASK runs WeChat in its own task, CLEAR_TOP closes any activities above an
            // already running launcher instance, and EXCLUDE_FROM_RECENTS keeps this launch out of
            // the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setAction("android.intent.action.VIEW");
            fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            DialogHelper.errorSnackbar(fragment.getView(), "打开失败，请检查是否安装了微信");
        }
    }

    public static void requestToWxLink(Fragment fragment) {
    }

    /**
     * Nothing is launched until the user taps the positive button; cancelling just closes the
     * dialog.
     */
    public static void showWxMiniProgramCxshPaythefees(Fragment fragment, String params) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("提示")
                .setMessage("即将跳转微信小程序，是否跳转？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The install check runs at tap time, so WeChat being removed while the dialog
                    // is open is still caught here.
                    if (WxStart.isWeixinAvilible(fragment.getContext())) {
                        final String appId = UserHelper.WXAPPID; // 填应用AppId
                        IWXAPI api = WXAPIFactory.createWXAPI(fragment.getContext(), appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_CXSH_MINI_PROGRAM_ID"; // 填小程序原始id
                        // Token and params are appended as raw strings; for token abc and params
                        // 12 the path ends in token=abc&params=12.
                        req.path = "pages/payFromApp/payFromApp?osType=Android&fromType=Cxsh&attion=Pay&token=" + UserHelper.token + "&params=" + params;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
                        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    } else {
                        DialogHelper.errorSnackbar(fragment.getView(), "跳转失败，请检查是否安装了微信");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Same flow as the Cxsh method except for the target mini program id and fromType=Ysq in the
     * path.
     */
    public static void showWxMiniProgramYsqPaythefees(Fragment fragment, String params) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("提示")
                .setMessage("即将跳转微信小程序，是否跳转？")
                .setPositiveButton("确定", (dialog, which) -> {
                    if (WxStart.isWeixinAvilible(fragment.getContext())) {
                        final String appId = UserHelper.WXAPPID; // 填应用AppId
                        IWXAPI api = WXAPIFactory.createWXAPI(fragment.getContext(), appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_YSQ_MINI_PROGRAM_ID"; // 填小程序原始id
                        req.path = "pages/payFromApp/payFromApp?osType=Android&fromType=Ysq&attion=Pay&token=" + UserHelper.token + "&params=" + params;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
                        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    } else {
                        DialogHelper.errorSnackbar(fragment.getView(), "跳转失败，请检查是否安装了微信");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * No path is set, so the mini program opens at its default page and neither the token nor any
     * params are passed.
     */
    public static void showWxMiniProgramAbcPaythefees(Fragment fragment) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("提示")
                .setMessage("即将跳转微信小程序，是否跳转？")
                .setPositiveButton("确定", (dialog, which) -> {
                    if (WxStart.isWeixinAvilible(fragment.getContext())) {
                        final String appId = UserHelper.WXAPPID; // 填应用AppId
                        IWXAPI api = WXAPIFactory.createWXAPI(fragment.getContext(), appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_ABC_MINI_PROGRAM_ID"; // 填小程序原始id
                        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    } else {
                        DialogHelper.errorSnackbar(fragment.getView(), "跳转失败，请检查是否安装了微信");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 判断是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flag 0 asks for basic package info only; the list is then scanned linearly until a
        // package name matches exactly.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
