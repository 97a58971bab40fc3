/*
 * Shows the outcome of one payment: a success or failure icon and text, order number, description,
 * amount and current time, plus a button that pops back. newInstance keeps params both in the
 * field and in the arguments bundle, and onCreate reloads it from the bundle, so the page works
 * when made directly and when rebuilt through the public constructor. The button's label depends
 * on which UserHelper result type applies to the outcome.
 */
package cn.galdetix.acommon.apayment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.StringUtils;
import cn.galdetix.acommon.R;

import java.text.SimpleDateFormat;

/**
 * 支付结果页面。
 */
@SuppressLint("ValidFragment")
public class PayResultedFragment extends BaseFragment<BasePresenter> {

    private final String TAG = PayResultedFragment.class.getSimpleName();
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private ImageView iv_result_tips;
    private TextView tv_result_tips;
    private TextView tv_pay_num;
    private TextView tv_des;
    private TextView tv_time;
    private TextView tv_money;
    private Button bt_submit;
    /**
     * Replaced in onCreate by the copy from arguments; Params must be Serializable for the bundle
     * to hold it.
     */
    private Params params;

    //系统重建页面时使用，params 在 onCreate 中从 arguments 取回。
    public PayResultedFragment() {
    }

    //只能通过newInstance创建。
    private PayResultedFragment(Params params) {
        this.params = params;
    }

    public static PayResultedFragment newInstance(Params params) {
        Bundle args = new Bundle();
        // The key "params" must match the one read in onCreate.
        args.putSerializable("params", params);
        PayResultedFragment fragment = new PayResultedFragment(params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being set, as newInstance does and as a rebuilt instance keeps.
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
        View view = inflater.inflate(R.layout.fragment_pay_resulted, container, false);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbar = view.findViewById(R.id.toolbar);
        iv_result_tips = view.findViewById(R.id.iv_result_tips);
        tv_result_tips = view.findViewById(R.id.tv_result_tips);
        tv_pay_num = view.findViewById(R.id.tv_pay_num);
        tv_des = view.findViewById(R.id.tv_des);
        tv_time = view.findViewById(R.id.tv_time);
        tv_money = view.findViewById(R.id.tv_money);
        bt_submit = view.findViewById(R.id.bt_submit);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        // initData and initListener read params, which onCreate has set by then.
        initData();
        initListener();
    }

    private void initToolbar() {
        initStateBar(toolbar, R.drawable.ic_arrow_left_white_24dp, "activity");
        toolbarTitle.setText("收银台");
    }

    private void initData() {
        // paySucceed comes from the status query in PayCheckFragment; false shows the failure
        // icon.
        if (params.paySucceed) {
            tv_result_tips.setText("支付成功");
            iv_result_tips.setImageResource(R.drawable.ic_pay_tips_succeed);
        } else {
            tv_result_tips.setText("支付失败");
            iv_result_tips.setImageResource(R.drawable.ic_pay_tips_defeated);
        }
        tv_pay_num.setText(params.orderNo);
        tv_des.setText(params.content);
        // The time shown is when this view is built on the device, not a time from the server.
        tv_time.setText(StringUtils.substringYMDHM(getDate2String()));
        // payMoney is the amount PaySelectFragment chose, after any promotion.
        tv_money.setText(params.payMoney);
    }

    /**
     * Formats the device clock as year-month-day hour:minute in the default time zone.
     */
    public static String getDate2String() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(System.currentTimeMillis());
    }


    private void initListener() {
        //根据支付结果对应的返回类型设置按钮文字
        if (TextUtils.equals(params.paySucceed ? UserHelper.paySucceedResultType : UserHelper.payFailResultType, "isReNewLaunch") || TextUtils.equals(params.paySucceed ? UserHelper.paySucceedResultType : UserHelper.payFailResultType, "")) {
            bt_submit.setText("返回首页");
        } else {
            bt_submit.setText("返回");
        }
        bt_submit.setOnClickListener((View view) -> {
            // pop() removes only this page, whatever the label says.
            pop();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
