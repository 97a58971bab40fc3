/*
 * Reset-password page in a swipe-back fragment stack. The verify-code button hands the phone
 * number to VerifyCodeHandler, which is created in onViewCreated and released in onDestroyView.
 * submit checks the fields and, once all of them pass, posts the reset through the presenter. On
 * success it sets a fragment result and pops this page.
 */
package cn.galdetix.amain.yicommunity.login.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.KeyBoardUtils;
import cn.galdetix.abase.utils.RegexUtils;
import cn.galdetix.acommon.utils.VerifyCodeHandler;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.login.model.MemberService;

/**
 * 重置密码：手机号、验证码和新密码，成功后把账号（account）和新密码（password）作为结果带回登录页。
 */
public class ResetPasswordFragment extends BaseFragment<BasePresenter> {
    public static final String TAG = ResetPasswordFragment.class.getSimpleName();
    private EditText et_username, et_password, etVerifyCode;
    private TextView tvGetVerify;
    private VerifyCodeHandler verifyCodeHandler;

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        et_username = view.findViewById(R.id.et_username);
        et_password = view.findViewById(R.id.et_password);
        etVerifyCode = view.findViewById(R.id.et_verify);
        tvGetVerify = view.findViewById(R.id.tv_get_verify);
        // Back pops this fragment without setting a result.
        view.findViewById(R.id.bt_back).setOnClickListener(v -> pop());
        view.findViewById(R.id.bt_submit).setOnClickListener(v -> submit());
        tvGetVerify.setOnClickListener(v -> {
            KeyBoardUtils.hideKeybord(getView(), _mActivity);
            // The phone text is passed as typed; nothing is checked here before the request.
            verifyCodeHandler.requestVerifyCode(mPresenter, et_username.getText().toString(), null);
        });
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after the view exists. Clicks can only arrive later, so the handler is set by
        // the time the button is used.
        verifyCodeHandler = new VerifyCodeHandler(tvGetVerify, "v_resetPwd");
    }

    private void submit() {
        KeyBoardUtils.hideKeybord(getView(), _mActivity);
        String phone = et_username.getText().toString();
        String password = et_password.getText().toString();
        String verCode = etVerifyCode.getText().toString();
        // The checks run in order and stop at the first failure, each with its own snackbar: empty
        // phone, malformed phone, empty code, then password length.
        if (TextUtils.isEmpty(phone)) {
            DialogHelper.warningSnackbar(getView(), "手机号不能为空！");
        } else if (!RegexUtils.isMobile(phone)) {
            DialogHelper.warningSnackbar(getView(), "请输入正确的手机号！");
        } else if (TextUtils.isEmpty(verCode)) {
            DialogHelper.warningSnackbar(getView(), "验证码不能为空！");
        } else if (password.length() < 6 || password.length() > 12) {
            DialogHelper.errorSnackbar(getView(), "请设置6-12位密码！");
        } else if (mPresenter != null) {
            BaseRequestBean request = new BaseRequestBean();
            request.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_AGL_OTHER);
            request.putUrlParams("platformPortCode", "CXSH");
            request.putUrlParams("softwareEntranceCode", "CXSH_CXSHAPP");
            request.putUrlParams("phone", phone);
            request.putUrlParams("code", verCode);
            // The single password field is sent as both password1 and password2, so the two values
            // always match.
            request.putUrlParams("password1", password);
            request.putUrlParams("password2", password);
            showLoading();
            mPresenter.postUrlEncoded(request, MemberService.requestResetPassword, BaseDataBean.class, (BaseContract.SView<BaseDataBean>) data -> {
                dismissLoading();
                Bundle bundle = new Bundle();
                bundle.putString("account", phone);
                bundle.putString("password", password);
                // The result reaches the fragment that started this one for a result; pop then
                // removes this page.
                setFragmentResult(RESULT_OK, bundle);
                pop();
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onViewCreated ran.
        if (verifyCodeHandler != null) {
            verifyCodeHandler.onDestroy();
        }
    }
}
