/*
 * Binds each product of an order to one item_linear_goods row, filling in image, name, quantity,
 * description and price.
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import android.widget.ImageView;

import cn.galdetix.abase.mvp.view.base.BaseRecyclerViewAdapter;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ProductsBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

public class OrderDetailRVAdapter extends BaseRecyclerViewAdapter<ProductsBean, BaseViewHolder> {

    public OrderDetailRVAdapter() {
        super(R.layout.item_linear_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductsBean item) {
        ImageView mIvIcon = helper.getView(R.id.iv_icon);
        // Glide loads the image URL, showing a loading drawable while fetching and an error
        // drawable if the load fails.
        Glide.with(mIvIcon.getContext()).load(item.getImg()).apply(new RequestOptions().error(R.drawable.ic_img_error).placeholder(R.drawable.ic_img_loading)).into(mIvIcon);
        // The row container is registered for child clicks, which reach the fragment's item-child
        // listener. The name fills both the name and description fields, and the quantity gets an
        // x prefix, so 3 shows x3.
        helper.addOnClickListener(R.id.cl_goods_layout)
                .setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_amount, "x" + item.getNumber())
                .setText(R.id.tv_desc, item.getName())
                .setText(R.id.tv_price, "¥ " + item.getPrice());
    }
}
