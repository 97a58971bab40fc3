package cn.galdetix.amain.yicommunity.web;

import android.support.annotation.NonNull;

import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;

/**
 * H5页面。rootLink/rootLink_ 是H5根地址：登录时 RequestVerCodeBean 先置为 "empty"，
 * 查到H5版本号后由 VersionCodeBean.init() 设置。
 */
public class WebFragment extends BaseFragment<BasePresenter> {
    public static String rootLink;
    public static String rootLink_;

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this);
    }
}
