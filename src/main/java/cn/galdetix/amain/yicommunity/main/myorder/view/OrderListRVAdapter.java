/*
 * Binds each order to its card: price, shop name, product count, category, a horizontal strip of
 * product images, and up to two action buttons. Clicks on the buttons, the strip view and the card
 * go to the fragment as item-child clicks. A tap on an image inside the strip opens the order
 * detail directly through the activity given to setActivity.
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.mvp.view.base.BaseRecyclerViewAdapter;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderActionsBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ProductsBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

import me.yokeyword.fragmentation.SupportActivity;

public class OrderListRVAdapter extends BaseRecyclerViewAdapter<OrderBean, BaseViewHolder> {
    private int mFragmentPos;
    private boolean mIsManage;
    /**
     * Set by setActivity and used only by the image-strip item listener, so it must be set before
     * a strip image can be tapped.
     */
    private SupportActivity activity;

    public OrderListRVAdapter(int fragmentPos, boolean isManage) {
        super(R.layout.item_order_list);
        this.mFragmentPos = fragmentPos;
        this.mIsManage = isManage;
    }

    public void setActivity(SupportActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderBean item) {
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        helper.setText(R.id.tv_price, "¥ " + item.getOrderMoney())
                .setText(R.id.tv_name, item.getShopInfo().getName())
                .setText(R.id.tv_amount, "共" + item.getProducts().size() + "件")
                .setText(R.id.tv_category, item.getCategoryInfo().getName())
                .addOnClickListener(R.id.btn_2)
                .addOnClickListener(R.id.btn_1)
                .addOnClickListener(R.id.recyclerView)
                .addOnClickListener(R.id.layout_order);
        // A new layout manager and image adapter are made on each bind, so a recycled row shows
        // only the current order's products.
        recyclerView.setLayoutManager(new LinearLayoutManager(BaseApp.mContext, LinearLayoutManager.HORIZONTAL, false));
        OrderItemImageAdapter adapter = new OrderItemImageAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setNewData(item.getProducts());

        Button btn1 = helper.getView(R.id.btn_1);
        Button btn2 = helper.getView(R.id.btn_2);
        // Both buttons start hidden so a recycled row shows no old actions. The loop reveals one
        // button per action and uses only the first two: two actions fill btn_1 and btn_2, and one
        // action shows only btn_1.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        for (int i = 0; i < item.getActions().size(); i++) {
            OrderActionsBean action = item.getActions().get(i);
            if (i == 0) {
                btn1.setText(action.getAction());
                btn1.setVisibility(View.VISIBLE);
                // A first action other than cancel gets the filled background with white text.
                // Cancel gets btn_2's plain look back, also on a row last bound to a filled one.
                if (!TextUtils.equals(action.getType(), OrderListFragment.CANCEL_ORDER)) {
                    btn1.setBackgroundResource(R.drawable.bg_round_base_3dp);
                    btn1.setTextColor(btn1.getResources().getColor(R.color.white));
                } else {
                    btn1.setBackground(btn2.getBackground().getConstantState().newDrawable());
                    btn1.setTextColor(btn2.getTextColors());
                }
            } else if (i == 1) {
                btn2.setText(action.getAction());
                btn2.setVisibility(View.VISIBLE);
            }
        }
        // The listener captures this bound item, so tapping any of its images opens this order's
        // detail with the same position and manage flag as the list.
        adapter.setOnItemClickListener((adapter1, view, position) ->
                activity.start(OrderDetailFragment.newInstance(item.getFid(), mFragmentPos, mIsManage), 100));
    }

    /**
     * Loads each product image with Glide, showing a loading placeholder first and an error image
     * if loading fails.
     */
    class OrderItemImageAdapter extends BaseRecyclerViewAdapter<ProductsBean, BaseViewHolder> {
        public OrderItemImageAdapter() {
            super(R.layout.item_item_goods_image);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductsBean item) {
            ImageView ivImg = helper.getView(R.id.iv_img);
            Glide.with(ivImg.getContext())
                    .load(item.getImg())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_img_loading))
                    .apply(new RequestOptions().error(R.drawable.ic_img_error))
                    .into(ivImg);
        }
    }
}
