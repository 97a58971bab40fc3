/*
 * Shows one order's details and lets the user act on it. The fragment reads the order uid, tab
 * position and manage flag from its arguments and asks MyOrderPresenter for the order. start()
 * then fills the header, footer and product list from the reply and binds up to two action buttons
 * from the order's actions. An action opens a confirm dialog, starts QR scanning and waits for an
 * EventBarcodeData, or opens a web page. Operations go back through the presenter, and
 * responseOrderOperate posts refresh events, patches the cached order and renders it again through
 * start().
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp.view.base.BaseFragment;
import cn.galdetix.abase.utils.ToastUtils;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.event.EventBarcodeData;
import cn.galdetix.amain.yicommunity.event.EventRefreshOrder;
import cn.galdetix.amain.yicommunity.event.EventRefreshOrderTab;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderActionsBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderDetailBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ProductsBean;
import cn.galdetix.amain.yicommunity.main.myorder.contract.MyOrderContract;
import cn.galdetix.amain.yicommunity.main.myorder.presenter.MyOrderPresenter;
import cn.galdetix.amain.yicommunity.qrcode.QRCodeActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A loading indicator is shown before the detail request and before a scan-triggered operation. It
 * is dismissed in error, start and responseOrderOperate, which are the presenter callbacks of
 * MyOrderContract.View.
 */
public class OrderDetailFragment extends BaseFragment<MyOrderContract.Presenter> implements MyOrderContract.View {
    public static final String TAG = OrderDetailFragment.class.getSimpleName();
    private TextView tv_products_num;
    private TextView tv_subtotal;
    private TextView tv_delivery_fee;
    private TextView tv_delivery_boy;
    private TextView tv_delivery_num;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private TextView anchor_4;
    private TextView anchor_5;
    private String mUid;
    private Button btn_0;
    private Button mBtn1;
    private Button mBtn2;
    private TextView mTvContactWay;
    private TextView mTvLocation;
    private TextView mTvShopName;
    private RecyclerView mRecyclerView;
    private OrderDetailRVAdapter mAdapter;
    private TextView mTvAmount;
    private TextView mTvOrderNum;
    private TextView mTvCategory;
    private TextView mTvLeaveWords;
    private TextView mTvOrderTime;
    /**
     * The last order rendered by start(). responseOrderOperate patches its category, actions and
     * status and renders it again, so it must be set before any operation reply arrives. This
     * holds because operations start only from buttons bound in start().
     */
    private OrderBean mOrderDetail;
    /**
     * These three fields hold a pending scan operation. They are set only by the DELIVERED_CONFIRM
     * action and read by onBarcodeEvent, and a non-null orderUid marks a scan as pending.
     */
    String actionType;
    String orderCategory;
    String orderUid;
    /**
     * True when the screen is opened from a manage list. It suppresses the tab refresh events in
     * responseOrderOperate.
     */
    private boolean mIsManage;
    /**
     * The tab position given by the caller, where -1 means there is no list to refresh. After a
     * confirm or pick it moves up by one, so later events target the order's new tab.
     */
    private int mFragmentPos;

    /**
     * This is the only place the arguments get set. onCreate reads all three keys from
     * getArguments(), which returns null if the fragment was created any other way.
     */
    public static OrderDetailFragment newInstance(String uid, int fragmentPos, boolean isManage) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putInt("fragmentPos", fragmentPos);
        bundle.putBoolean("isManage", isManage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getArguments().getString("uid");
        mIsManage = getArguments().getBoolean("isManage");
        mFragmentPos = getArguments().getInt("fragmentPos");
        // Paired with the unregister in onDestroy rather than the view callbacks. onBarcodeEvent
        // can therefore receive events anywhere between onCreate and onDestroy.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    protected MyOrderContract.Presenter createPresenter() {
        return new MyOrderPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the views outside the list are bound here. Header and footer views are bound in
        // initData.
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);

        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbar = view.findViewById(R.id.toolbar);
        mTvContactWay = view.findViewById(R.id.tv_contactway);
        mTvLocation = view.findViewById(R.id.tv_location);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        btn_0 = view.findViewById(R.id.btn_0);
        mBtn1 = view.findViewById(R.id.btn_1);
        mBtn2 = view.findViewById(R.id.btn_2);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here. initData needs mRecyclerView from onCreateView and creates mAdapter,
        // which initListener then uses.
        initToolbar();
        initData();
        initListener();
    }

    private void initToolbar() {
        initStateBar(toolbar, R.drawable.ic_arrow_left_base_24dp, "pop");
        toolbarTitle.setText("订单详情");
    }

    private void initData() {
        mAdapter = new OrderDetailRVAdapter();
        // Shop name and category sit in an adapter header, and totals, order info and delivery
        // rows sit in a footer, so all of them scroll with the product rows. Both views are
        // inflated with no parent and attached by the adapter.
        View viewHeader = LayoutInflater.from(_mActivity).inflate(R.layout.item_order_detail_header, null);
        mTvShopName = viewHeader.findViewById(R.id.tv_name);
        mTvCategory = viewHeader.findViewById(R.id.tv_category);
        mAdapter.addHeaderView(viewHeader);
        View viewFooter = LayoutInflater.from(_mActivity).inflate(R.layout.item_order_detail_footer, null);
        tv_products_num = viewFooter.findViewById(R.id.tv_products_num);
        tv_subtotal = viewFooter.findViewById(R.id.tv_subtotal);
        tv_delivery_fee = viewFooter.findViewById(R.id.tv_delivery_fee);
        mTvAmount = viewFooter.findViewById(R.id.tv_amount);
        mTvLeaveWords = viewFooter.findViewById(R.id.tv_leave_words);
        mTvOrderNum = viewFooter.findViewById(R.id.tv_order_num);
        mTvOrderTime = viewFooter.findViewById(R.id.tv_order_time);
        anchor_4 = viewFooter.findViewById(R.id.anchor_4);
        anchor_5 = viewFooter.findViewById(R.id.anchor_5);
        tv_delivery_boy = viewFooter.findViewById(R.id.tv_delivery_boy);
        tv_delivery_num = viewFooter.findViewById(R.id.tv_delivery_num);
        mAdapter.addFooterView(viewFooter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mRecyclerView.setAdapter(mAdapter);
        //请求数据
        showLoading();
        // The order uid goes in fid. The reply arrives in start() or error(), and both dismiss the
        // loading indicator.
        Params params = Params.getInstance();
        params.fid = mUid;
        mPresenter.requestOrderDetail(params);
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.cl_goods_layout) {
                }
            }
        });
    }

    /**
     * Dispatches an action by its type string. The three confirm-style types only open a dialog,
     * and the operation is sent when the user confirms. Unknown types do nothing.
     */
    private void clickAction(String orderUid, OrderActionsBean action) {
        switch (action.getType()) {
            case "CANCEL_ORDER":
                //取消订单
                showOperateDialog(orderUid, action.getType(), action.getCategory(), "确定取消该订单吗？");
                break;
            case "CONFIRM_ORDER":
                //确认订单
                showOperateDialog(orderUid, action.getType(), action.getCategory(), "是否确认订单？");
                break;
            case "PICK_ORDER":
                //确认抢单
                showOperateDialog(orderUid, action.getType(), action.getCategory(), "是否确认抢单？");
                break;
            case "DELIVERED_CONFIRM":
                // Saved in fields because the operation can only be sent once a barcode arrives in
                // onBarcodeEvent, not from here.
                this.orderUid = orderUid;
                orderCategory = action.getCategory();
                actionType = action.getType();
                //确认扫码
                Intent intent = new Intent(_mActivity, QRCodeActivity.class);
                // Started from the host activity with request code 901, so any onActivityResult
                // goes to the activity rather than to this fragment. This fragment acts on the
                // scanned value through onBarcodeEvent.
                _mActivity.startActivityForResult(intent, 901);
                break;
            case "logistics":
                //查看物流
                Bundle bundle = new Bundle();
                // The page receives the current user token and this order's uid as query
                // parameters.
                bundle.putString("link", "https://m.shop.example/mall/h5/html/wuliuSearch.html?token=" + UserHelper.token + "&orderId=" + orderUid);
                bundle.putString("title", "查看物流");
                bundle.putBoolean("toolbar_color_is_white", true);
                //制定跳转路由地址
                ARouter.getInstance()
                        .build("/web/webactivity")
                        .withBundle("bundle", bundle)
                        .navigation();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a centered dialog with the given text. Tapping the root layout or cancel only
     * dismisses it. Confirm sends the operation with the order uid as fid plus the category and
     * action type, then dismisses it, and no loading indicator is shown on this path.
     */
    private void showOperateDialog(String orderUid, String actionType, String orderCategory, String tips) {
        new BaseDialogFragment().setLayoutId(R.layout.dialog_order_operate)
                .setConvertListener((holder, dialog) -> holder.setText(R.id.tv_content, tips)
                        .setOnClickListener(R.id.ll_root_layout, v -> dialog.dismiss())
                        .setOnClickListener(R.id.btn_cancel, v -> dialog.dismiss())
                        .setOnClickListener(R.id.btn_comfirm, v -> {
                            // Values come from this call's arguments, not from the fragment
                            // fields, so a pending scan operation is left untouched.
                            Params mOperateParams = Params.getInstance();
                            mOperateParams.fid = orderUid;
                            mOperateParams.category = orderCategory;
                            mOperateParams.actionType = actionType;
                            mPresenter.requestOrderOperate(mOperateParams);
                            dialog.dismiss();
                        }))
                .setDimAmount(0.3F)
                .setMargin(40)
                .setGravity(Gravity.CENTER)
                .show(getChildFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeEvent(EventBarcodeData event) {
        // Acts only when a DELIVERED_CONFIRM is pending. Clearing orderUid below makes a repeated
        // barcode event do nothing until the action is chosen again.
        if (orderUid != null) {
            Params mOperateParams = Params.getInstance();
            mOperateParams.fid = orderUid;
            mOperateParams.category = orderCategory;
            mOperateParams.arrivedBarcode = event.code;
            mOperateParams.actionType = actionType;
            orderUid = null;
            orderCategory = null;
            mOperateParams.arrivedBarcode = event.code;
            showLoading();
            mPresenter.requestOrderOperate(mOperateParams);
        }
    }

    @Override
    public void error(String errorMessage) {
        // Clears the indicator for both detail and operation requests before the base handling
        // runs.
        dismissLoading();
        super.error(errorMessage);
    }

    /**
     * Handles detail replies, and also the re-render requested by responseOrderOperate. Any other
     * response type only dismisses the loading indicator.
     */
    @Override
    public void start(Object response) {
        dismissLoading();
        if (response instanceof OrderDetailBean) {
            OrderBean orderDetail = ((OrderDetailBean) response).getData();
            // A reply without data leaves the previously shown order on screen.
            if (orderDetail == null) {
                ToastUtils.showToast(_mActivity, "数据为空");
            } else {
                mOrderDetail = orderDetail;
                mTvShopName.setText(orderDetail.getShopInfo() == null ? "" : orderDetail.getShopInfo().getName());
                mTvCategory.setText(orderDetail.getCategoryInfo() == null ? "" : orderDetail.getCategoryInfo().getName());
                // The count is the sum of each product's quantity, not the number of rows.
                tv_products_num.setText("共" + getProductsNum(orderDetail.getProducts()) + "件商品");
                tv_subtotal.setText("￥ " + orderDetail.getProductsMoney());
                tv_delivery_fee.setText("￥ " + (orderDetail.getShipInfo() == null ? "" : orderDetail.getShipInfo().getFreight()));
                mTvAmount.setText("￥ " + orderDetail.getOrderMoney());
                // Name and mobile are joined by spaces on one line. A missing address record
                // leaves both address lines empty.
                mTvContactWay.setText(orderDetail.getRecAddrInfo() == null ? "" : orderDetail.getRecAddrInfo().getName() + "        " + orderDetail.getRecAddrInfo().getMobile());
                mTvLocation.setText(orderDetail.getRecAddrInfo() == null ? "" : orderDetail.getRecAddrInfo().getAddress());
                mTvLeaveWords.setText(orderDetail.getOrderMessage());
                mTvOrderNum.setText(orderDetail.getOrderNO());
                mTvOrderTime.setText(orderDetail.getOrderTime());
                // Delivery rows and the call button btn_0 show only when the category code is
                // PICKED, WAIT_RECEIVE or DONE. Any other code, or a missing category, hides them.
                if (orderDetail.getCategoryInfo() != null
                        && (TextUtils.equals(orderDetail.getCategoryInfo().getCode(), "PICKED") || TextUtils.equals(orderDetail.getCategoryInfo().getCode(), "WAIT_RECEIVE") || TextUtils.equals(orderDetail.getCategoryInfo().getCode(), "DONE"))) {
                    anchor_4.setVisibility(View.VISIBLE);
                    anchor_5.setVisibility(View.VISIBLE);
                    tv_delivery_boy.setVisibility(View.VISIBLE);
                    tv_delivery_num.setVisibility(View.VISIBLE);
                    btn_0.setVisibility(View.VISIBLE);
                } else {
                    tv_delivery_boy.setVisibility(View.GONE);
                    tv_delivery_num.setVisibility(View.GONE);
                    anchor_4.setVisibility(View.GONE);
                    anchor_5.setVisibility(View.GONE);
                    btn_0.setVisibility(View.GONE);
                }
                // Both delivery texts fall back to empty when there is no delivery info or no
                // delivery person record.
                tv_delivery_boy.setText(orderDetail.getDeliveryInfo() != null && orderDetail.getDeliveryInfo().getDeliverPersonInfo() != null ?
                        orderDetail.getDeliveryInfo().getDeliverPersonInfo().getName() : "");
                tv_delivery_num.setText(orderDetail.getDeliveryInfo() != null && orderDetail.getDeliveryInfo().getDeliverPersonInfo() != null ?
                        orderDetail.getDeliveryInfo().getDeliverPersonInfo().getMobile() : "");
                mAdapter.setNewData(orderDetail.getProducts());
                List<OrderActionsBean> actions = orderDetail.getActions();
                //先隐藏
                mBtn1.setVisibility(View.GONE);
                mBtn2.setVisibility(View.GONE);
                // Only the first two actions get buttons and any further ones are ignored. For
                // example, actions [CANCEL_ORDER, CONFIRM_ORDER] show mBtn1 with the cancel label
                // in its layout style and mBtn2 with the confirm label. An empty list leaves both
                // buttons hidden.
                for (int i = 0; i < actions.size(); i++) {
                    OrderActionsBean action = actions.get(i);
                    if (i == 0) {
                        mBtn1.setText(action.getAction());
                        mBtn1.setVisibility(View.VISIBLE);
                        if (!TextUtils.equals(action.getType(), "CANCEL_ORDER")) {
                            mBtn1.setBackgroundResource(R.drawable.bg_round_base_3dp);
                            mBtn1.setTextColor(mBtn1.getResources().getColor(R.color.white));
                        }
                    } else if (i == 1) {
                        mBtn2.setText(action.getAction());
                        mBtn2.setVisibility(View.VISIBLE);
                    }
                }
                // Listeners are rebound on every render, so they read the latest actions list. A
                // GONE button gets no clicks, so get(1) only runs when a second action exists.
                mBtn1.setOnClickListener(v -> clickAction(orderDetail.getFid(), actions.get(0)));
                mBtn2.setOnClickListener(v -> clickAction(orderDetail.getFid(), actions.get(1)));
                btn_0.setOnClickListener(v -> {
                    if (orderDetail.getDeliveryInfo() != null && orderDetail.getDeliveryInfo().getDeliverPersonInfo() != null
                            && !TextUtils.isEmpty(orderDetail.getDeliveryInfo().getDeliverPersonInfo().getMobile())) {
                        // ACTION_DIAL opens the dialer with the number filled in instead of
                        // placing the call, so no call permission is involved.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetail.getDeliveryInfo().getDeliverPersonInfo().getMobile())));
                    } else {
                        ToastUtils.showToast(getContext(), "暂无送货员电话");
                    }
                });
            }
        }
    }

    /**
     * Sums getNumber over the list. For example, quantities 2 and 3 give 5, and an empty list
     * gives 0.
     */
    private int getProductsNum(List<ProductsBean> products) {
        int num = 0;
        for (ProductsBean p : products) {
            num += p.getNumber();
        }
        return num;
    }


    /**
     * Called after an operation succeeds, with the Params that were sent, so params.actionType
     * selects the follow-up.
     */
    @Override
    public void responseOrderOperate(OrderOperateBean bean, Params params) {
        dismissLoading();
        switch (params.actionType) {
            // CONFIRM_ORDER and PICK_ORDER have no break. Outside manage mode they first post a
            // tab refresh with 1 for position mFragmentPos + 1, then fall through to the shared
            // steps.
            case "CONFIRM_ORDER":
            case "PICK_ORDER":
                if (!mIsManage) {
                    EventBus.getDefault().post(new EventRefreshOrderTab(1, mFragmentPos + 1, true));
                }
                //继续向下执行
            case "DELIVERED_CONFIRM":
            case "CANCEL_ORDER":
                if (!mIsManage) {
                    // Outside manage mode, every handled type posts a refresh with -1 for the
                    // current tab. Example at position 2 with CONFIRM_ORDER: it posts (1, 3,
                    // true), then (-1, 2, true), then EventRefreshOrder for position 2, and the
                    // increment below moves the position to 3.
                    EventBus.getDefault().post(new EventRefreshOrderTab(-1, mFragmentPos, true));
                }
                // Position -1 skips the per-order refresh event.
                if (mFragmentPos != -1) {
                    EventBus.getDefault().post(new EventRefreshOrder(params.fid, mFragmentPos, mIsManage));
                }
                // Only category, actions and status are copied from the reply into the cached
                // order, and other fields stay as last loaded. start() then redraws every view and
                // rebinds the buttons from the merged order.
                if (bean.getData() != null) {
                    mOrderDetail.setCategoryInfo(bean.getData().getCategoryInfo());
                    mOrderDetail.setActions(bean.getData().getActions());
                    mOrderDetail.setStatusInfo(bean.getData().getStatusInfo());
                    OrderDetailBean orderDetailBean = new OrderDetailBean();
                    orderDetailBean.setData(mOrderDetail);
                    start(orderDetailBean);
                }
                break;
            default:
                break;
        }
        // A confirmed or picked order moves on to the next user tab, so later posts follow it
        // there. Other operations, manage tabs and a screen with no position (-1) keep theirs.
        if (!mIsManage && mFragmentPos != -1 && (TextUtils.equals(params.actionType, "CONFIRM_ORDER") || TextUtils.equals(params.actionType, "PICK_ORDER"))) {
            mFragmentPos++;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate. onDestroyView does nothing beyond the base call.
        EventBus.getDefault().unregister(this);
    }

}
