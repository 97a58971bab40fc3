/*
 * Thin subclass of BaseQuickAdapter that passes the row layout and optional initial data straight
 * through to it.
 */
package cn.galdetix.abase.mvp.view.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Common base of the project's list adapters; the binding, paging and click handling come from
 * BaseQuickAdapter, each subclass only binds its rows in convert().
 */
public abstract class BaseRecyclerViewAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseRecyclerViewAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseRecyclerViewAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
