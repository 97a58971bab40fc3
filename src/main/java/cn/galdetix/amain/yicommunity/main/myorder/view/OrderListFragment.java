/*
 * Shows one tab of a paged order list and lets the user act on each order. Pull-to-refresh, the
 * tab becoming visible and matching EventBus events reset mGoodsParams to page 1 and request the
 * list again. Scrolling to the end increments the page and requests the next one, and start()
 * replaces or appends rows depending on the page the response reports. Taps on a row's buttons
 * dispatch by action type to a confirm dialog, a QR scan whose result returns later as a barcode
 * event, or a web page. Confirmed operations come back in responseOrderOperate, which either
 * reloads or removes the order locally and posts tab counts.
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp.view.base.BaseFragment;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.event.EventBarcodeData;
import cn.galdetix.amain.yicommunity.event.EventData;
import cn.galdetix.amain.yicommunity.event.EventMoveOrderUi;
import cn.galdetix.amain.yicommunity.event.EventRefreshOrder;
import cn.galdetix.amain.yicommunity.event.EventRefreshOrderTab;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderActionsBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderListBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.contract.MyOrderContract;
import cn.galdetix.amain.yicommunity.main.myorder.presenter.MyOrderPresenter;
import cn.galdetix.amain.yicommunity.qrcode.QRCodeActivity;
import cn.galdetix.statemanager.BaseViewHolder;
import cn.galdetix.statemanager.StateLayout;
import cn.galdetix.statemanager.StateListener;
import cn.galdetix.statemanager.StateManager;

import com.alibaba.android.arouter.launcher.ARouter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseFragment<MyOrderContract.Presenter> implements MyOrderContract.View {
    public static final String TAG = OrderListFragment.class.getSimpleName();
    /**
     * Request parameters for this list: category and shoptype are set in onCreate, page is set by
     * refresh and load-more, and the object is passed unchanged to requestOrderList.
     */
    private Params mGoodsParams = Params.getInstance();
    /**
     * Action type strings, matched against OrderActionsBean.getType() in clickAction and against
     * the stored actionType in responseOrderOperate; the adapter also compares against
     * CANCEL_ORDER to style the first button.
     */
    public static final String CANCEL_ORDER = "CANCEL_ORDER";
    public static final String CONFIRM_ORDER = "CONFIRM_ORDER";
    public static final String PICK_ORDER = "PICK_ORDER";
    public static final String DELIVERED_CONFIRM = "DELIVERED_CONFIRM";
    public static final String TYPE_LOGISTICS = "logistics";
    /**
     * Static, so it is shared by every instance. It is set after a pick or confirm, and the next
     * instance made visible starts the pull-to-refresh animation instead of calling onRefresh
     * directly, then clears it.
     */
    public static boolean isPtrRefresh = false;
    private OrderListRVAdapter mAdapter;
    private StateManager mStateManager;
    /**
     * Tab index from the arguments. Refresh events are compared against it, and EventMoveOrderUi
     * targets the position after it.
     */
    private int mFragmentPos;
    /**
     * Separates manage lists from the others. Refresh events must carry the same flag, and only
     * lists where it is false post tab counts.
     */
    private boolean mIsManage;
    /**
     * The last count sent to the tab title. An order removed locally lowers it by one before it is
     * posted.
     */
    int orderCount = 0;
    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView mRecyclerView;
    /**
     * Pending delivery confirmation, saved before the scanner opens and read by onBarcodeEvent; a
     * null orderUid means no scan result is awaited.
     */
    String orderUid;
    String orderCategory;
    String actionType;

    /**
     * Use this factory, since onCreate reads these three argument keys and needs the arguments
     * bundle to be set.
     */
    public static OrderListFragment newInstance(String category, int fragmentPos, boolean isManage) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putInt("fragmentPos", fragmentPos);
        bundle.putBoolean("isManage", isManage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsManage = getArguments().getBoolean("isManage");
        mFragmentPos = getArguments().getInt("fragmentPos");
        // The category goes into the shared request params, and shoptype is fixed to "ignore" for
        // every list request made by this fragment.
        mGoodsParams.category = getArguments().getString("category");
        mGoodsParams.shoptype = "ignore";
    }

    @NonNull
    @Override
    protected MyOrderContract.Presenter createPresenter() {
        return new MyOrderPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mPtrFrameLayout = view.findViewById(R.id.ptrFrameLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The state manager must wrap mRecyclerView, and initData must create the adapter before
        // initListener attaches to it. The first load runs here only if the tab is already
        // visible; otherwise setUserVisibleHint loads it later.
        super.onViewCreated(view, savedInstanceState);
        initStateManager();
        initData();
        initListener();
        initPtrFrameLayout(mPtrFrameLayout, mRecyclerView);
        if (getUserVisibleHint()) onRefresh();
    }

    private void initStateManager() {
        // The empty view shows when page 1 has no orders. Tapping the error view starts the
        // pull-to-refresh animation.
        mStateManager = StateManager.builder(_mActivity)
                .setContent(mRecyclerView)
                .setEmptyView(R.layout.layout_state_empty)
                .setEmptyText("抱歉，暂无订单~")
                .setEmptyImage(R.drawable.ic_order_state_empty)
                .setErrorOnClickListener(v -> mPtrFrameLayout.autoRefresh())
                .setConvertListener(new StateListener.ConvertListener() {
                    @Override
                    public void convert(BaseViewHolder holder, StateLayout stateLayout) {

                    }
                }).build();
    }

    private void initData() {
        mAdapter = new OrderListRVAdapter(mFragmentPos, mIsManage);
        mAdapter.setActivity((SupportActivity) _mActivity);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.base_grey));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setEnableLoadMore(true);
        // Load-more increments page on the shared params before requesting, so a later onRefresh
        // must reset it to 1.
        mAdapter.setOnLoadMoreListener(() -> {
            mGoodsParams.page++;
            mPresenter.requestOrderList(mGoodsParams);
        }, mRecyclerView);
    }

    private void initListener() {
        // btn_1 and btn_2 map to actions 0 and 1, the same indexes the adapter uses to fill those
        // buttons. Tapping the card or the image strip opens the detail with request code 100.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            OrderBean orderBean = mAdapter.getData().get(position);
            if (view.getId() == R.id.btn_1) {
                clickAction(orderBean.getFid(), orderBean.getActions().get(0));
            } else if (view.getId() == R.id.btn_2) {
                clickAction(orderBean.getFid(), orderBean.getActions().get(1));
            } else if (view.getId() == R.id.layout_order || view.getId() == R.id.recyclerView) {
                ((SupportActivity) _mActivity).startForResult(OrderDetailFragment.newInstance(orderBean.getFid(), mFragmentPos, mIsManage), 100);
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Page 1 makes start() replace the adapter data rather than append. mPresenter is checked
        // because this can run before a presenter exists.
        mGoodsParams.page = 1;
        if (mPresenter != null) {
            mPresenter.requestOrderList(mGoodsParams);
        }
    }

    public void refresh() {
        onRefresh();
    }

    public void ptrRefresh() {
        mPtrFrameLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshOrder event) {
        // Only the tab at the same position with the same manage flag reacts. The flag condition
        // holds when both flags are equal; for example, an event (pos 2, manage false) reaches
        // list (2, false) but not list (2, true).
        if (event.fragmentPos == mFragmentPos) {
            if (!mIsManage && !event.isManage || mIsManage && event.isManage) {
                mPtrFrameLayout.autoRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EventData eventData) {
        if (eventData.code == 11) {
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs whenever the tab's visibility changes. Before the view exists, mPtrFrameLayout is
        // null and nothing happens, which leaves the first load to onViewCreated. A pending
        // isPtrRefresh is consumed here, so only the first list shown after it was set gets the
        // animated refresh.
        if (mPtrFrameLayout != null && isVisibleToUser) {
            if (isPtrRefresh) {
                isPtrRefresh = false;
                mPtrFrameLayout.autoRefresh();
            } else {
                onRefresh();
            }
        }
    }


    /**
     * Dispatches on the action type, and an unmatched type does nothing. Cancel, confirm and pick
     * ask first. Delivery confirmation needs a scanned barcode, so the order and action are stored
     * and the scanner starts on the host activity with request code 901. Logistics opens a web
     * page built from the user token and order id.
     */
    private void clickAction(String orderUid, OrderActionsBean action) {
        switch (action.getType()) {
            case CANCEL_ORDER:
                showOperateDialog(orderUid, action.getType(), action.getCategory(), "确定取消该订单吗？");
                break;
            case CONFIRM_ORDER:
                showOperateDialog(orderUid, action.getType(), action.getCategory(), "是否确认订单？");
                break;
            case PICK_ORDER:
                showOperateDialog(orderUid, action.getType(), action.getCategory(), "是否确认抢单？");
                break;
            case DELIVERED_CONFIRM:
                this.orderUid = orderUid;
                this.orderCategory = action.getCategory();
                this.actionType = action.getType();
                Intent intent = new Intent(_mActivity, QRCodeActivity.class);
                _mActivity.startActivityForResult(intent, 901);
                break;
            case TYPE_LOGISTICS:
                Bundle bundle = new Bundle();
                bundle.putString("link", "https://m.shop.example/mall/h5/html/wuliuSearch.html?token=" + UserHelper.token + "&orderId=" + orderUid);
                bundle.putString("title", "查看物流");
                bundle.putBoolean("toolbar_color_is_white", true);
                ARouter.getInstance().build("/web/webactivity").withBundle("bundle", bundle).navigation();
                break;
        }
    }

    /**
     * Tapping the root layout or cancel only dismisses the dialog. The operation is sent only from
     * the confirm button, with fid, category and action type set on the params that
     * responseOrderOperate later reads back.
     */
    private void showOperateDialog(String orderUid, String actionType, String orderCategory, String tips) {
        new BaseDialogFragment()
                .setLayoutId(R.layout.dialog_order_operate)
                .setConvertListener((holder, dialog) -> holder
                        .setText(R.id.tv_content, tips)
                        .setOnClickListener(R.id.ll_root_layout, v -> dialog.dismiss())
                        .setOnClickListener(R.id.btn_cancel, v -> dialog.dismiss())
                        .setOnClickListener(R.id.btn_comfirm, v -> {
                            Params mOperateParams = Params.getInstance();
                            mOperateParams.fid = orderUid;
                            mOperateParams.category = orderCategory;
                            mOperateParams.actionType = actionType;
                            mPresenter.requestOrderOperate(mOperateParams);
                            dialog.dismiss();
                        })
                )
                .setDimAmount(0.3f)
                .setMargin(40)
                .setGravity(Gravity.CENTER)
                .show(getChildFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeEvent(EventBarcodeData eventBarcodeData) {
        // Acts only while a delivery confirmation is pending. Clearing orderUid makes barcode
        // events that arrive without a new scan request do nothing.
        if (orderUid != null) {
            Params mOperateParams = Params.getInstance();
            mOperateParams.fid = orderUid;
            mOperateParams.category = orderCategory;
            mOperateParams.arrivedBarcode = eventBarcodeData.code;
            mOperateParams.actionType = actionType;
            orderUid = null;
            orderCategory = null;
            mOperateParams.arrivedBarcode = eventBarcodeData.code;
            mPresenter.requestOrderOperate(mOperateParams);
        }
    }

    @Override
    public void error(String errorMessage) {
        super.error(errorMessage);
        mPtrFrameLayout.refreshComplete();
    }

    @Override
    public void start(Object response) {
        // Only list responses change the rows; any response stops the refresh indicator. A
        // non-empty page takes the tab count from the server total, then page 1 replaces the rows
        // and later pages append. For example, page 1 with 3 orders and a count of 7 posts 7 and
        // shows the 3 rows.
        mPtrFrameLayout.refreshComplete();
        if (response instanceof OrderListBean) {
            int currpage = ((OrderListBean) response).getOther().getCurrpage();
            OrderListBean.DataBean data = ((OrderListBean) response).getData();
            if (data != null) {
                List<OrderBean> datas = data.getOrders();
                if (datas != null && !datas.isEmpty() && datas.size() != 0) {
                    if (!mIsManage) {
                        orderCount = data.getCounts();
                        EventBus.getDefault().post(new EventRefreshOrderTab(orderCount, mFragmentPos));
                    }
                    // currpage comes from the response, not from mGoodsParams.page, so a stale
                    // page counter cannot make a first page append.
                    if (currpage == 1) {
                        mStateManager.showContent();
                        mAdapter.setNewData(datas);
                        mAdapter.disableLoadMoreIfNotFullPage(mRecyclerView);
                        mAdapter.setEnableLoadMore(true);
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.addData(datas);
                        mAdapter.setEnableLoadMore(true);
                        mAdapter.loadMoreComplete();
                    }
                    return;
                }
            }
            // Reached when data or its order list is null or empty. Page 1 shows the empty state
            // and posts a count of 0; any page ends load-more.
            if (currpage == 1) {
                mStateManager.showEmpty();
                if (!mIsManage) {
                    orderCount = 0;
                    EventBus.getDefault().post(new EventRefreshOrderTab(orderCount, mFragmentPos));
                }
            }
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void responseOrderOperate(OrderOperateBean orderOperateBean, Params mOperateParams) {
        // Manage lists at position 0, and any manage list after a delivery confirmation, reload
        // fully. Otherwise a matching type drops the order locally. Pick and confirm also post
        // EventMoveOrderUi for position mFragmentPos + 1 and set isPtrRefresh so that tab
        // refreshes when shown. Other types leave the list unchanged.
        if (mIsManage && (mFragmentPos == 0 || TextUtils.equals(mOperateParams.actionType, DELIVERED_CONFIRM))) {
            mPtrFrameLayout.autoRefresh();
        } else {
            boolean isUpdate = false;
            switch (mOperateParams.actionType) {
                case CANCEL_ORDER:
                    isUpdate = true;
                    break;
                case DELIVERED_CONFIRM:
                    isUpdate = true;
                    break;
                case PICK_ORDER:
                    isPtrRefresh = true;
                    EventBus.getDefault().post(new EventMoveOrderUi(mIsManage, mFragmentPos + 1));
                    isUpdate = true;
                    break;
                case CONFIRM_ORDER:
                    isPtrRefresh = true;
                    isUpdate = true;
                    EventBus.getDefault().post(new EventMoveOrderUi(mIsManage, mFragmentPos + 1));
                    break;
            }
            if (isUpdate) {
                if (!mIsManage) {
                    // orderCount goes down with each removal, so the next one posts one less again.
                    EventBus.getDefault().post(new EventRefreshOrderTab(--orderCount, mFragmentPos));
                }
                // Rows are matched on fid with TextUtils.equals against the operated order's id.
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (TextUtils.equals(mAdapter.getData().get(i).getFid(), mOperateParams.fid)) {
                        mAdapter.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because onStart runs on every return to the foreground, while
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
