/*
 * Binds each payment method row: its name, an optional promotion description, a remote icon loaded
 * by Glide with loading and error images, and a selected or unselected mark from the item's flag.
 * Clicks on the R.id.ll_type area go to the child-click listener that PaySelectFragment sets.
 */
package cn.galdetix.acommon.apayment;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.galdetix.abase.mvp.view.base.BaseRecyclerViewAdapter;
import cn.galdetix.acommon.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;

public class PaySelectRVAdapter extends BaseRecyclerViewAdapter<PayTypeListBean.DataBean, BaseViewHolder> {

    public PaySelectRVAdapter() {
        super(R.layout.item_pay_type_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayTypeListBean.DataBean item) {
        helper
                .addOnClickListener(R.id.ll_type)
                .setText(R.id.tv_type_name, item.getName());
        // Same test as setSelectedItem, so the description shows only when that method would pay a
        // promotion amount.
        if (item.getPromotionInfo() == null || TextUtils.isEmpty(item.getPromotionInfo().getTotalMoney())) {
            helper.setVisible(R.id.tv_type_description, false);
        } else {
            helper.setVisible(R.id.tv_type_description, true);
            helper.setText(R.id.tv_type_description, item.getPromotionInfo().getDescription());
        }

        ImageView iv_type_icon = helper.getView(R.id.iv_type_icon);
        //加载网络图片
        Glide.with(iv_type_icon.getContext()).load(item.getIcon())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_img_loading))
                .apply(new RequestOptions()
                        .error(R.drawable.ic_img_error))
                .into(iv_type_icon);

        ImageView iv_type_select = helper.getView(R.id.iv_type_select);

        // Both branches set an image, so a recycled row never keeps the previous row's mark.
        if (item.isSelected()) {
            iv_type_select.setImageResource(R.drawable.ic_pay_selected);
        } else {
            iv_type_select.setImageResource(R.drawable.ic_pay_unselected);
        }
    }
}
