package com.vector.update_app;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.vector.update_app.utils.UpdateAppHttpUtils;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for update_app's UpdateAppManager (library not served): asks the update URL for the newest version
 * through the http manager, lets the UpdateCallback read the answer and shows the update dialog, whose button
 * downloads the apk into the bean's target path and opens the installer.
 */
public class UpdateAppManager {
    private static final String TAG = "UpdateAppManager";
    private final Builder builder;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    public void checkNewApp(UpdateCallback callback) {
        callback.onBefore();
        builder.httpManager.asyncRequest(builder.post, builder.updateUrl, builder.params, new UpdateAppHttpUtils.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                UpdateAppBean bean;
                try {
                    bean = callback.parseJson(result);
                } catch (RuntimeException e) {
                    // A parse failure is only logged here, and neither hasNewApp nor noNewApp is
                    // called, whereas the library reports it through noNewApp.
                    Log.e(TAG, "unreadable version check answer: " + result, e);
                    return;
                }
                if (bean != null && "Yes".equals(bean.getUpdate())) {
                    updateApp = bean;
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp();
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                // A failed request is only logged here too; the library passes the error on to
                // noNewApp.
                Log.e(TAG, "version check failed: " + error);
            }
        });
    }

    /** Shows the update dialog for the newer version the check found. */
    public void showDialogFragment() {
        FragmentActivity activity = builder.activity;
        if (updateApp == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(UpdateDialogFragment.newInstance(updateApp, builder.themeColor, builder.hideDialogOnDownloading),
                        UpdateDialogFragment.TAG)
                .commitAllowingStateLoss();
    }

    public static class Builder {
        private FragmentActivity activity;
        private int themeColor;
        private UpdateAppHttpUtils httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params;
        private boolean hideDialogOnDownloading;

        public Builder setActivity(FragmentActivity activity) {
            this.activity = activity;
            File dir = activity.getExternalCacheDir();
            UpdateAppBean.defaultTargetPath = (dir != null ? dir : activity.getCacheDir()).getAbsolutePath();
            return this;
        }

        /** The style of the dialog; this stand-in has one. */
        public Builder setUpdateUi(int updateUi) {
            return this;
        }

        /** The colour of the dialog's update button. */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setHttpManager(UpdateAppHttpUtils httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** true: the params go as a form POST; false: as the query of a GET. */
        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** true: the dialog closes when the download starts; false: it shows the progress. */
        public Builder hideDialogOnDownloading(boolean hide) {
            this.hideDialogOnDownloading = hide;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
