package com.vector.update_app;

/**
 * Stand-in for update_app's UpdateCallback (library not served): the steps of UpdateAppManager.checkNewApp.
 * onBefore before the request, onAfter when it has answered (or failed), then parseJson turns the answer into an
 * UpdateAppBean and hasNewApp (update "Yes") or noNewApp follows.
 */
public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp() {
    }
}
