/*
 * Fragment half of the first MVP generation: it creates its presenter in onCreate and clears it in
 * onDestroy, so the presenter's requests end with the fragment. start does nothing here and is
 * left for subclasses to override; error comes from PageFragment.
 */
package cn.galdetix.abase.mvp.view.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.galdetix.abase.mvp.contract.base.BaseContract;

/**
 * First-generation page: owns its presenter (created in onCreate, cleared and dropped in
 * onDestroy); the loading dialog, toolbar and pull-to-refresh helpers come from PageFragment.
 */
public abstract class BaseFragment<P extends BaseContract.Presenter> extends PageFragment implements BaseContract.View {
    public P mPresenter;

    @NonNull
    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    public void start(Object response) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Clearing before dropping the presenter cancels running subscriptions, so they cannot
            // call back into a destroyed fragment.
            mPresenter.clear();
            mPresenter = null;
        }
    }
}
