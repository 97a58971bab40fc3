package com.chad.library.adapter.base;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ProductsBean;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderDetailRVAdapter;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderListRVAdapter;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The adapter behaviour the order list (paging) and the order detail (header, footer, child clicks) rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseQuickAdapterTest {
    private RecyclerView rv;
    private int requests;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
    }

    private static <T> List<T> list(Class<T> type, String json, int n) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new Gson().fromJson(json.replace("#", "" + i), type));
        }
        return list;
    }

    private static List<OrderBean> orders(int n) {
        return list(OrderBean.class, "{fid:'#',shopInfo:{name:'s'},categoryInfo:{name:'c'},products:[],actions:[]}", n);
    }

    /** The calls OrderListFragment makes for a first page. */
    private void firstPage(OrderListRVAdapter adapter, int n) {
        adapter.setNewData(orders(n));
        adapter.disableLoadMoreIfNotFullPage(rv);
        adapter.setEnableLoadMore(true);
        adapter.loadMoreComplete();
        shadowOf(getMainLooper()).idle();
    }

    private void scrollToEnd(RecyclerView.Adapter adapter) {
        rv.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pagesUntilTheEndAndNotForAShortFirstPage() {
        OrderListRVAdapter adapter = new OrderListRVAdapter(0, false);
        rv.setAdapter(adapter);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(() -> requests++, rv);

        firstPage(adapter, 2);
        scrollToEnd(adapter);
        assertEquals(0, requests);
        assertEquals(2, adapter.getItemCount());

        firstPage(adapter, 10);
        assertEquals(0, requests);
        scrollToEnd(adapter);
        assertEquals(1, requests);
        adapter.addData(orders(10));
        adapter.setEnableLoadMore(true);
        adapter.loadMoreComplete();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, requests);
        scrollToEnd(adapter);
        assertEquals(2, requests);
        adapter.loadMoreEnd();
        scrollToEnd(adapter);
        assertEquals(2, requests);
        assertEquals(21, adapter.getItemCount());
    }

    @Test
    public void childClickGivesTheDataPositionBelowTheHeader() {
        OrderDetailRVAdapter adapter = new OrderDetailRVAdapter();
        adapter.addHeaderView(View.inflate(rv.getContext(), R.layout.item_order_detail_header, null));
        adapter.addFooterView(View.inflate(rv.getContext(), R.layout.item_order_detail_footer, null));
        int[] clicked = {-1};
        adapter.setOnItemChildClickListener((a, view, position) -> clicked[0] = position);
        rv.setAdapter(adapter);
        adapter.setNewData(list(ProductsBean.class, "{name:'p#'}", 2));
        shadowOf(getMainLooper()).idle();

        assertEquals(4, adapter.getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cl_goods_layout).performClick();
        assertEquals(1, clicked[0]);
        adapter.remove(0);
        shadowOf(getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cl_goods_layout).performClick();
        assertEquals(0, clicked[0]);
    }
}
