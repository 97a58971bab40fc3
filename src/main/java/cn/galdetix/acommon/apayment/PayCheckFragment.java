/*
 * Launches the outside payment described by Params, shows a progress overlay, then asks the server
 * for the order's status and can open the result page. onViewCreated runs initToolbar, initData
 * and initListener in that order, and initData picks a PayCenterPresenter starter from payChannel
 * and payMethod. submit builds the status query from bizType and orderNo, and the isPush flag
 * stops a second query while one is pending. Both the button and onResume go through submit, and
 * each answer writes params.paySucceed and posts a succeed or fail event on EventBus.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.acommon.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 调起支付（支付宝\微信\农行），并查询支付结果。
 */
@SuppressLint("ValidFragment")
public class PayCheckFragment extends BaseFragment<BasePresenter> {

    private final String TAG = PayCheckFragment.class.getSimpleName();
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private Button bt_submit;
    /**
     * Set only by the constructor; submit writes paySucceed and payDes into this same object
     * before handing it to the result page.
     */
    private Params params;
    /**
     * True from sending a status query until its success or error callback runs; submit sends
     * nothing while it is set, and onResume checks it too.
     */
    private boolean isPush = false;
    private boolean allowReturn = false;
    /**
     * One overlay serves both the launch phase and the status query; tv_loading_progress holds its
     * current message.
     */
    private LinearLayout ll_loading_progress;
    private TextView tv_loading_progress;

    //只能通过newInstance创建。
    private PayCheckFragment(Params params) {
        this.params = params;
    }

    public static PayCheckFragment newInstance(Params params) {
        return new PayCheckFragment(params);
    }

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_check, container, false);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbar = view.findViewById(R.id.toolbar);
        ll_loading_progress = view.findViewById(R.id.ll_loading_progress);
        tv_loading_progress = view.findViewById(R.id.tv_loading_progress);
        bt_submit = view.findViewById(R.id.bt_submit);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound in onCreateView, so these calls can use them; initData launches the
        // payment and initListener wires the button.
        initToolbar();
        initData();
        initListener();
    }

    private void initToolbar() {
        initStateBar(toolbar, R.drawable.ic_arrow_left_white_24dp, "activity");
        toolbarTitle.setText("收银台");
    }

    private void initData() {
        bt_submit.setEnabled(false);
        // Posted on the fragment's root view, so it runs later on the main thread.
        getView().postDelayed(() -> {
            //延时8秒后才允许用户点击查询。
            if (bt_submit != null) {
                bt_submit.setEnabled(true);
            }
            // Hides the overlay whatever message it shows by then, including one set by a pending
            // query from submit.
            ll_loading_progress.setVisibility(View.GONE);
        }, 8000);

        tv_loading_progress.setText("启动支付中请稍等...");
        ll_loading_progress.setVisibility(View.VISIBLE);

        // payChannel "1" passes the whole Params to its starters, while "2" passes only
        // payStartParam. Any other channel, or a channel "2" payMethod other than 206, 101, 501 or
        // 500, launches nothing but still gets the overlay and the delayed unlock.
        if (TextUtils.equals(params.payChannel, "1")) {
            // 206 is the value PaySelectFragment.submit sets for a method name containing 微信; in
            // channel "1" every other value, 101 included, goes to startAliSdk.
            if (params.payMethod == 206) {
                PayCenterPresenter.startWxApp(this, params);
            } else {
                PayCenterPresenter.startAliSdk(this, params);
            }
        } else if (TextUtils.equals(params.payChannel, "2")) {
            if (params.payMethod == 206) {
                PayCenterPresenter.startWxMiniProgram(this, params.payStartParam);
            } else if (params.payMethod == 101) {
                PayCenterPresenter.startAliApp(this, params.payStartParam);
            } else if (params.payMethod == 501) {
                PayCenterPresenter.startAbcBankApp(this, params.payStartParam);
            } else if (params.payMethod == 500) {
                PayCenterPresenter.startAbcBankH5(this, params.payStartParam);
            }
        }
    }


    private void initListener() {
        // A tap always asks for the result page, unlike the automatic query from onResume.
        bt_submit.setOnClickListener((View view) -> {
            submit(true);
        });
    }

    /**
     * isCheck decides whether the answer opens PayResultedFragment; false only updates params and
     * posts the event. Example: onResume calls submit(false) once the page shows, and a later tap
     * calls submit(true).
     */
    private void submit(boolean isCheck) {
        // With no presenter there is no request and no overlay change.
        if (mPresenter == null) return;
        //参数
        BaseRequestBean request = new BaseRequestBean();
        request.setInterfaceType(10);
        request.putUrlParams("appCode", "FCxshApp");

        tv_loading_progress.setText("查询中请稍等...");
        ll_loading_progress.setVisibility(View.VISIBLE);
        // The overlay is shown before this check, so a tap during a pending query shows the query
        // message again but sends nothing new.
        if (isPush) return;
        isPush = true;

        //获取请求的数据
        mPresenter.getRequest(
                request,
                "https://pay.example/push/payCenter/apiV2/queryOrderStatus/" + params.bizType + "/" + params.orderNo,
                PayResultBean.class,
                (BaseContract.SView<PayResultBean>) data -> {
                    // Cleared first so a later onResume or tap can query again.
                    isPush = false;
                    ll_loading_progress.setVisibility(View.GONE);
                    // Status 1 counts as paid; any other value is a failure.
                    params.paySucceed = data.getData().getStatus() == 1 ? true : false;
                    // Only a button tap reaches here; startWithPop puts the result page in this
                    // page's place, so going back does not return here.
                    if (isCheck) {
                        params.payDes = params.paySucceed ? "支付成功" : "支付失败";
                        ((SupportActivity) _mActivity).startWithPop(PayResultedFragment.newInstance(params));
                    }
                    // Posted on every answer, whether or not the result page opened, so an
                    // onResume query reports the outcome too.
                    if (params.paySucceed) {
                        EventBus.getDefault().post(new EventCxshPaySucceed());
                    } else {
                        EventBus.getDefault().post(new EventCxshPayFail());
                    }
                },
                errorInfo -> {
                    // On error only the flag and overlay are reset; params and the button keep
                    // their state.
                    isPush = false;
                    ll_loading_progress.setVisibility(View.GONE);
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 页面恢复时，若当前没有查询在进行，则查询一次订单状态。
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onViewCreated, so a query goes out as soon as
        // the payment has been launched.
        if (!isPush) {
            submit(false);
        }
    }
}
