/*
 * Ties a fragment page to a presenter that the page creates itself and clears when it is
 * destroyed. The page also recolours the shared status bar each time it resumes. The presenter
 * exists from onCreate to onDestroy, so views built in onCreateView can use it, and code running
 * after onDestroy finds it null. complete closes the loading dialog, and start does nothing unless
 * a subclass overrides it.
 */
package cn.galdetix.abase.mvp2.view.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import cn.galdetix.abase.mvp.view.base.PageFragment;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.acommon.R;

/**
 * Second-generation page: owns its presenter (created in onCreate, cleared and dropped in
 * onDestroy); a finished request (complete) or an error closes the loading dialog.
 */
public abstract class BaseFragment<P extends BasePresenter> extends PageFragment implements BaseContract.View {
    public P mPresenter;
    /**
     * The login page sets this before onResume: it keeps a clear status bar, every other page puts
     * the base colour back when it shows (the pages share their activity's window).
     */
    public boolean isLoginFragment = false;

    @NonNull
    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so it already exists when onCreateView runs and sends requests
        // through it.
        mPresenter = createPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a page shown again after another page changed the window colour
        // restores its own.
        _mActivity.getWindow().setStatusBarColor(isLoginFragment ? Color.TRANSPARENT : ContextCompat.getColor(_mActivity, R.color.base_color));
    }

    @Override
    public void start(Object response) {
    }

    @Override
    public void complete(Object response) {
        // Any finished request closes the dialog, whichever call opened it.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears before dropping the reference so the presenter can release what it holds; the
        // null check covers a page destroyed before onCreate set it.
        if (mPresenter != null) {
            mPresenter.clear();
            mPresenter = null;
        }
    }
}
