/*
 * Lists shops by name and registers a click on each row's root view so the host can react to the
 * chosen shop.
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import cn.galdetix.abase.mvp.view.base.BaseRecyclerViewAdapter;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopInfoBean;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectShopVPAdapter extends BaseRecyclerViewAdapter<ShopInfoBean, BaseViewHolder> {

    public SelectShopVPAdapter(List<ShopInfoBean> shopInfos) {
        super(R.layout.item_select_shop, shopInfos);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopInfoBean item) {
        helper.setText(R.id.tv_item, item.getName());
        // The tap arrives as an item-child click on item_root, not as an item click.
        helper.addOnClickListener(R.id.item_root);
    }
}
