/*
 * Drives a WebView that the page controls through the bridge: navigation, relaunch, toolbar
 * visibility and app updates all go through post(), which runs them on the main thread and only
 * while the view exists. Two EventBus results come back to the page. A scanned code goes straight
 * into the page's scanCodeResult function. A pay result is held in payResultType until the
 * fragment is shown again. Relaunches set clearHistory, so onPageFinished empties the back list
 * once the new page has loaded.
 */
package cn.galdetix.amain.yicommunity.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.AppUpdateUtils;
import cn.galdetix.acommon.apayment.EventCxshPayFail;
import cn.galdetix.acommon.apayment.EventCxshPaySucceed;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.event.EventScanCodeData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * H5页面。rootLink/rootFolderLink 是H5根地址：登录时 RequestVerCodeBean 先置为 "empty"，
 * 查到H5版本号后由 VersionCodeBean.init() 设置。
 * <p>
 * Shows the arguments' "link" (or rootLink when there is none) with "title" in a toolbar that is
 * white for "toolbar_color_is_white". The page reaches the app through JavaScriptObject, named
 * "Android" in the page. Those calls come in on the WebView's own thread, so everything that
 * touches the views is posted to the main thread.
 */
public class WebFragment extends BaseFragment<BasePresenter> {
    /**
     * Static, so every instance shares it, and reNewLaunch reads whatever value it holds at that
     * moment.
     */
    public static String rootLink;
    public static String rootFolderLink;
    /** The page function that receives a scanned code: scanCodeResult(subType, code). */
    static final String JS_SCAN_CODE_RESULT = "scanCodeResult";

    /**
     * Main-looper handler that post() uses to move bridge calls onto the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toolbar toolbar;
    private WebView webView;
    private String link;
    /**
     * Set by launch and consumed by the next onPageFinished.
     */
    private boolean clearHistory;
    /** The result type of the last pay event, until the page shows again; null when there is none. */
    private String payResultType;
    /** The page the WebView last started to load; the bridge reads it on the WebView's own thread. */
    private volatile String pageUrl;

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        webView = view.findViewById(R.id.wv_web);

        // Missing arguments behave like an empty bundle: no title, the coloured toolbar, and
        // rootLink as the page.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        toolbarTitle.setText(args.getString("title"));
        boolean white = args.getBoolean("toolbar_color_is_white");
        toolbar.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), white ? R.color.white : R.color.base_color));
        toolbarTitle.setTextColor(ContextCompat.getColor(inflater.getContext(), white ? R.color.web_title_dark : R.color.white));
        toolbar.setNavigationIcon(white ? R.drawable.ic_arrow_left_base_24dp : R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(v -> goBack());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing only after the launched page finishes keeps that page as the single
                // history entry, so back from it leaves the screen.
                if (clearHistory) {
                    clearHistory = false;
                    view.clearHistory();
                }
            }
        });
        webView.addJavascriptInterface(new JavaScriptObject(this), "Android");
        // An empty or missing link falls back to rootLink; the chosen link is kept for reLaunch.
        link = TextUtils.isEmpty(args.getString("link")) ? rootLink : args.getString("link");
        webView.loadUrl(link);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the subscribers run only while
        // webView is set.
        EventBus.getDefault().register(this);
    }

    /**
     * QRCodeActivity, started by the page's scanCode, posts the code it read; it goes back to the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCode(EventScanCodeData event) {
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string; subType pay
        // and code a"b run scanCodeResult("pay","a\"b").
        webView.evaluateJavascript(JS_SCAN_CODE_RESULT + "(" + JSONObject.quote(event.subType) + "," + JSONObject.quote(event.code) + ")", null);
    }

    /**
     * PayCheckFragment's order query ends in one of these, for every query it makes, so each only
     * records the result type that applies now (setPaySucceedResultType / setPayFailResultType); a
     * later event replaces an earlier one. The page applies it once, when it shows again after the
     * pay screens (onHiddenChanged).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySucceed(EventCxshPaySucceed event) {
        payResultType = UserHelper.paySucceedResultType;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFail(EventCxshPayFail event) {
        payResultType = UserHelper.payFailResultType;
    }

    /** "isReNewLaunch" or "" starts over at the H5 home, anything else leaves the page as it is. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // TextUtils.equals treats null and "" as different, so when no pay event has come
            // (null) nothing is relaunched.
            if (TextUtils.equals(payResultType, "isReNewLaunch") || TextUtils.equals(payResultType, "")) {
                reNewLaunch();
            }
            payResultType = null;
        }
    }

    /** Runs on the main thread, as long as the page is still there. */
    public void post(Runnable runnable) {
        // The null check happens when the task runs, not when it is posted, so tasks still queued
        // at onDestroyView are dropped.
        handler.post(() -> {
            if (webView != null) {
                runnable.run();
            }
        });
    }

    /** Back one page; on the first page, back leaves the web page. */
    public void goBack() {
        post(() -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                _mActivity.onBackPressed();
            }
        });
    }

    public void goForward() {
        post(() -> webView.goForward());
    }

    public void reload() {
        post(() -> webView.reload());
    }

    /** Starts over at the link this page opened with, forgetting the pages seen since. */
    public void reLaunch() {
        post(() -> launch(link));
    }

    /** Starts over at the newest H5 root (rootLink), with a fresh cache. */
    public void reNewLaunch() {
        post(() -> {
            // Passing true also clears disk files, so the new root's pages are fetched again.
            webView.clearCache(true);
            launch(rootLink);
        });
    }

    private void launch(String url) {
        // The flag goes up before loading, so onPageFinished for this page clears what came before
        // it.
        clearHistory = true;
        webView.loadUrl(url);
    }

    /** Whether the page now showing comes from the H5 root's own site (scheme, host and port of rootLink). */
    public boolean isRootSitePage() {
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri root = Uri.parse(String.valueOf(rootLink));
        return page.getHost() != null && TextUtils.equals(page.getScheme(), root.getScheme())
                && TextUtils.equals(page.getHost(), root.getHost()) && page.getPort() == root.getPort();
    }

    /** "true" shows the toolbar, anything else hides it. */
    public void setTopbarVisible(String visible) {
        // parseBoolean ignores case and gives false for null, so "TRUE" shows the toolbar and null
        // hides it.
        post(() -> toolbar.setVisibility(Boolean.parseBoolean(visible) ? View.VISIBLE : View.GONE));
    }

    public void appUpdate(boolean isShowNewestTips) {
        // Posted so the update check starts on the main thread even when the page calls it from
        // the bridge.
        post(() -> AppUpdateUtils.updateApp(this, isShowNewestTips, R.color.base_color));
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps events from reaching a destroyed WebView; nulling webView
        // makes post() drop whatever is still queued.
        EventBus.getDefault().unregister(this);
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
