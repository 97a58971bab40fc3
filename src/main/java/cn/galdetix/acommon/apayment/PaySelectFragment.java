/*
 * Lets the user pick a payment method for an order and starts the payment request. initData sets
 * up the list and asks the server for methods by community, bizType, channel and order money; each
 * answer runs every item through setDescription, selects the first and shows the list.
 * setSelectedItem puts the amount into params.payMoney from the item's promotion, and submit maps
 * the chosen item to a payMethod and passes params to PayCenterPresenter.requestPaySponsor. This
 * page writes content, storeKey, payMoney, paymentType and payMethod into params, which the later
 * payment pages receive.
 */
package cn.galdetix.acommon.apayment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.ToastUtils;
import cn.galdetix.acommon.R;
import cn.galdetix.statemanager.StateManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.math.BigDecimal;

/**
 * 支付方式选择。
 */
@SuppressLint("ValidFragment")
public class PaySelectFragment extends BaseFragment<BasePresenter> {

    private final String TAG = PaySelectFragment.class.getSimpleName();
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private Button bt_submit;
    private TextView tv_pay_money;
    private TextView tv_pay_type;
    private RelativeLayout rl_pay_money2;
    private TextView tv_pay_money2;
    private RecyclerView recyclerView;
    private PtrFrameLayout ptrFrameLayout;
    private StateManager mStateManager;
    private PaySelectRVAdapter typeAdapter;
    private Params params;
    /**
     * Set by setSelectedItem for the first item of each list answer and on every tap; the same
     * object also sits in the adapter's data.
     */
    private PayTypeListBean.DataBean selectedItem;
    private boolean isPush = false;

    //系统重建页面时使用，params 在 onCreate 中从 arguments 取回。
    public PaySelectFragment() {
    }

    //只能通过newInstance创建。
    private PaySelectFragment(Params params) {
        this.params = params;
    }

    public static PaySelectFragment newInstance(Params params) {
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        PaySelectFragment fragment = new PaySelectFragment(params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the params set by the private constructor with the copy from arguments, the
        // only source when the page is rebuilt through the public constructor.
        params = (Params) getArguments().getSerializable("params");
    }

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_select, container, false);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbar = view.findViewById(R.id.toolbar);
        scrollView = view.findViewById(R.id.scrollView);
        bt_submit = view.findViewById(R.id.bt_submit);
        tv_pay_money = view.findViewById(R.id.tv_pay_money);
        tv_pay_type = view.findViewById(R.id.tv_pay_type);
        rl_pay_money2 = view.findViewById(R.id.rl_pay_money2);
        tv_pay_money2 = view.findViewById(R.id.tv_pay_money2);
        recyclerView = view.findViewById(R.id.recyclerView);
        ptrFrameLayout = view.findViewById(R.id.ptrFrameLayout);

        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the state manager and pull-to-refresh exist before initData sends the
        // first request, and initData creates typeAdapter before initListener attaches to it.
        initToolbar();
        initStateManager();
        initPtrFrameLayout(ptrFrameLayout, scrollView);
        initData();
        initListener();
    }

    private void initToolbar() {
        initStateBar(toolbar, R.drawable.ic_arrow_left_white_24dp, "activity");
        toolbarTitle.setText("收银台");
    }

    private void initStateManager() {
        // Tapping the error or empty view starts a pull-to-refresh instead of a direct request.
        mStateManager = StateManager
                .builder(_mActivity)
                .setContent(scrollView)
                .setEmptyView(R.layout.layout_state_empty)
                .setErrorView(R.layout.layout_state_error)
                .setErrorOnClickListener(view -> ptrFrameLayout.autoRefresh())
                .setEmptyOnClickListener(view -> ptrFrameLayout.autoRefresh())
                .build();
    }


    private void initListener() {
        // Keeps one selected item: every item is cleared, the tapped one is selected, and the
        // whole list redraws so each row's mark updates.
        typeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            //切换支付方式。
            for (Object obj : adapter.getData()) {
                PayTypeListBean.DataBean item = (PayTypeListBean.DataBean) obj;
                item.setSelected(false);
            }
            // Also recomputes the amount shown for the new item.
            setSelectedItem((PayTypeListBean.DataBean) adapter.getData().get(position));
            adapter.notifyDataSetChanged();
        });

        bt_submit.setOnClickListener((View view) -> {
            submit();
        });
    }

    private void initData() {
        // The list does not scroll by itself; auto-measure lets it take its full height inside the
        // ScrollView, which scrolls instead.
        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        typeAdapter = new PaySelectRVAdapter();
        recyclerView.setAdapter(typeAdapter);
        // The request does not carry params.content, so it may go out before the switch below sets
        // it.
        requestTypeList();

        // Known bizType codes overwrite params.content with a fixed label; any other code keeps
        // the content passed in, which PayResultedFragment later shows as the description.
        switch (params.bizType) {
            case "property_bill_pay":
                tv_pay_type.setText(params.content = "物业缴费");
                break;
            case "park_month_card_recharge":
                tv_pay_type.setText(params.content = "车位月租卡充值");
                break;
            case "park_temporary_pay":
                tv_pay_type.setText(params.content = "临时停车缴费");
                break;
            case "ysq_mall_order_pay":
                tv_pay_type.setText(params.content = "商店购物缴费");
                break;
            default:
                tv_pay_type.setText(params.content);
                break;
        }
    }

    @Override
    public void onRefresh() {
        requestTypeList();
    }

    private void requestTypeList() {
        if (mPresenter == null) return;
        //参数
        BaseRequestBean request = new BaseRequestBean();
        request.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_OTHER);
        request.putUrlParams("appCode", "FCxshApp");
        request.putUrlParams("community", params.communityCode);
        request.putUrlParams("bizType", params.bizType);
        request.putUrlParams("channel", params.payChannel);
        request.putUrlParams("orderMoney", params.money);

        showLoading();
        //获取请求的数据
        mPresenter.getRequest(
                request,
                "https://pay.example/push/payCenter/apiV2/payment/listByCommunity",
                PayTypeListBean.class,
                (BaseContract.SView<PayTypeListBean>) data -> {
                    // Refresh ends in both callbacks so the pull indicator closes either way.
                    ptrFrameLayout.refreshComplete();
                    mStateManager.showContent();
                    // A null body, null list or empty list all count as no methods.
                    if (data != null && data.getData() != null && data.getData().size() != 0) {
                        // Cleared first because setDescription sets storeKey for every item with a
                        // promotion, so the last such item's key is the one kept.
                        params.storeKey = null;
                        for (PayTypeListBean.DataBean item : data.getData()) {
                            setDescription(params.money, item);
                        }
                        // Selected before setNewData so the first row is drawn selected.
                        setSelectedItem(data.getData().get(0));
                        typeAdapter.setNewData(data.getData());
                    } else {
                        ToastUtils.showToast(getContext(), "暂无支付方式！");
                        mStateManager.showEmpty();
                    }
                },
                errorInfo -> {
                    // The error view shows the message from errorInfo; selectedItem keeps whatever
                    // it held before.
                    ptrFrameLayout.refreshComplete();
                    mStateManager.showError();
                    mStateManager.getStateLayout().setErrorText(errorInfo.getMessage());
                });
    }

    /**
     * Chooses the amount to pay. No promotion or no totalMoney: the order money, second row
     * hidden. totalMoney but no shouldPayMoney: totalMoney alone. Both: totalMoney in the second
     * row and shouldPayMoney as the amount. Example: totalMoney "100.00" and shouldPayMoney "90.0"
     * show 100.00 in the second row and pay 90.0. Other items' flags are not cleared here; the tap
     * listener does that first.
     */
    private void setSelectedItem(PayTypeListBean.DataBean item) {
        selectedItem = item;
        item.setSelected(true);
        if (item.getPromotionInfo() == null || TextUtils.isEmpty(item.getPromotionInfo().getTotalMoney())) {
            rl_pay_money2.setVisibility(View.GONE);
            tv_pay_money.setText(params.payMoney = params.money);
        } else if (TextUtils.isEmpty(item.getPromotionInfo().getShouldPayMoney())) {
            rl_pay_money2.setVisibility(View.GONE);
            tv_pay_money.setText(params.payMoney = item.getPromotionInfo().getTotalMoney());
        } else {
            rl_pay_money2.setVisibility(View.VISIBLE);
            tv_pay_money2.setText(item.getPromotionInfo().getTotalMoney());
            tv_pay_money.setText(params.payMoney = item.getPromotionInfo().getShouldPayMoney());
        }
    }

    /**
     * 根据支付活动类型计算应付金额，目前只处理固定折扣（FIXED_DISCOUNT）。
     */
    public void setDescription(String orderMoney, PayTypeListBean.DataBean item) {
        if (item.getPromotionInfo() == null) return;
        String shouldPayMoney = item.getPromotionInfo().getShouldPayMoney();
        try {
            // Empty shouldPayMoney, or one that parses to zero, becomes "" so setSelectedItem
            // treats it as missing; text that fails to parse stays unchanged because the exception
            // is caught.
            if (TextUtils.isEmpty(shouldPayMoney) || Float.parseFloat(shouldPayMoney) == 0) {
                item.getPromotionInfo().setShouldPayMoney("");
            }
        } catch (Exception e) {

        }
        switch (item.getPromotionInfo().getType()) {
            case "FIXED_DISCOUNT":
                // The discount is a multiplier, not a percent off: money "100" and discount "0.85"
                // give 85.0.
                double moneyDiscount = Double.parseDouble(params.money) * Double.parseDouble(item.getPromotionInfo().getDiscount());
                // Rounds to two places half up, e.g. 19.99 × 0.9 = 17.991 becomes 17.99;
                // doubleValue drops trailing zeros, so 85.00 is stored as "85.0".
                double moneyResult = new BigDecimal(moneyDiscount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // The computed price always overwrites any shouldPayMoney from the server,
                // including one just blanked above.
                item.getPromotionInfo().setShouldPayMoney(moneyResult + "");
                break;
            default:

                break;
        }
        params.storeKey = item.getPromotionInfo().getStoreKey();
        item.getPromotionInfo().setDescription(item.getPromotionInfo().getDescription());
    }

    /**
     * 立即支付
     */
    private void submit() {
        // Does nothing until a successful list load sets selectedItem. The name checks run in
        // order, so a name containing both 微信 and 支付宝 counts as 206. A name that matches none
        // sends no request.
        if (selectedItem == null) return;
        // paymentType is set even when no name check below matches.
        params.paymentType = selectedItem.getCode();

        if (selectedItem.getName().contains("微信")) {
            params.payMethod = 206;
            PayCenterPresenter.requestPaySponsor(this, params);
        } else if (selectedItem.getName().contains("支付宝")) {
            params.payMethod = 101;
            PayCenterPresenter.requestPaySponsor(this, params);
        } else if (selectedItem.getName().contains("农") || selectedItem.getCode().contains("palmbank")) {
            // For a name containing 农 or a code containing palmbank, the payMethod comes from
            // params.sponsor through PayCenterPresenter rather than from a fixed number.
            params.payMethod = PayCenterPresenter.getBankPayMethod(params.sponsor, getActivity());
            PayCenterPresenter.requestPaySponsor(this, params);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
