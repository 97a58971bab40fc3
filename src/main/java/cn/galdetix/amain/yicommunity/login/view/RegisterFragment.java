/*
 * Registration screen. It binds the form views and keeps the submit button enabled only while the
 * phone, password and verification-code fields are all non-empty. On submit it checks the phone
 * format and password length, copies the values into the shared Params singleton and posts a
 * registration request through the presenter. On start it asks AgreementHelper for the agreement
 * edition, passing the agreement text view, and offers quit or retry on failure. The form
 * container's top margin is lowered by the keyboard's covered height while the keyboard shows and
 * restored when it hides. The verification-code and keyboard helpers are released in
 * onDestroyView.
 */
package cn.galdetix.amain.yicommunity.login.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.KeyBoardUtils;
import cn.galdetix.abase.utils.RegexUtils;
import cn.galdetix.abase.utils.SoftKeyBoardUtils;
import cn.galdetix.acommon.agreement.AgreementBean;
import cn.galdetix.acommon.agreement.AgreementHelper;
import cn.galdetix.acommon.utils.DialogUtils;
import cn.galdetix.acommon.utils.VerifyCodeHandler;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Params;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class RegisterFragment extends BaseFragment<BasePresenter> {

    public static final String TAG = RegisterFragment.class.getSimpleName();
    private ImageView bt_back;
    private TextView bt_login, tv_agreement;
    private RelativeLayout rl_login;
    private ImageView iv_login_eye;
    private EditText et_username, et_password, etVerifyCode;
    private TextView tvGetVerify;
    private TextView bt_submit;
    private CheckBox cbAgree;
    private VerifyCodeHandler verifyCodeHandler;
    private SoftKeyBoardUtils softKeyBoardUtils;
    /**
     * Pixels the form was shifted by on the last keyboard show. Zero means there is nothing to
     * undo, so keyBoardHide restores the margin at most once per show.
     */
    private int mCoveredHeight = 0;
    /**
     * Tracks whether the password is currently shown as plain text; the eye icon click flips it.
     */
    private boolean isShowPassword = false;
    /**
     * Shared singleton that carries phone, code and password from the submit click into
     * requestRegister and its success callback.
     */
    private Params params = Params.getInstance();

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        bt_back = view.findViewById(R.id.bt_back);
        bt_login = view.findViewById(R.id.bt_login);
        rl_login = view.findViewById(R.id.rl_login);
        et_username = view.findViewById(R.id.et_username);
        et_password = view.findViewById(R.id.et_password);
        iv_login_eye = view.findViewById(R.id.iv_login_eye);
        etVerifyCode = view.findViewById(R.id.et_verify);
        tvGetVerify = view.findViewById(R.id.tv_get_verify);
        tv_agreement = view.findViewById(R.id.tv_agreement);
        bt_submit = view.findViewById(R.id.bt_submit);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData attaches the watchers and creates verifyCodeHandler before initListener
        // registers the clicks that use it.
        initData();
        initListener();
        requestAgreementEdition();
    }

    private void initData() {
        et_username.addTextChangedListener(textWatcher);
        et_password.addTextChangedListener(textWatcher);
        etVerifyCode.addTextChangedListener(textWatcher);
        verifyCodeHandler = new VerifyCodeHandler(tvGetVerify, "v_regPhone");
        DisplayMetrics dm = new DisplayMetrics();
        // The full display height is handed to SoftKeyBoardUtils so it can work out how much of
        // the window the keyboard covers.
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Shift the form up while the soft keyboard covers it, and back down when it hides
        softKeyBoardUtils = SoftKeyBoardUtils.setListener(_mActivity.getWindow().getDecorView(), dm.heightPixels, new SoftKeyBoardUtils.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(View coveredView, int coveredHeight) {
                // The height is remembered because keyBoardHide gets no height and must undo
                // exactly this shift.
                mCoveredHeight = coveredHeight;
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) rl_login.getLayoutParams();
                // Moves the top margin up by the covered height, for example from 200 to -100 when
                // 300 pixels are covered.
                LoginFragment.updateTopMargin(rl_login, mParams.topMargin, (mParams.topMargin - coveredHeight));
            }

            @Override
            public void keyBoardHide() {
                // Without this guard, a hide with no matching show would push the form down by a
                // stale amount.
                if (mCoveredHeight != 0) {
                    ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) rl_login.getLayoutParams();
                    LoginFragment.updateTopMargin(rl_login, mParams.topMargin, (mParams.topMargin + mCoveredHeight));
                    mCoveredHeight = 0;
                }
            }
        })
                .setScrollVisibility(et_username, bt_submit)
                .setScrollVisibility(et_password, bt_submit);
    }

    private void initListener() {
        bt_back.setOnClickListener(v -> ((SupportActivity) _mActivity).onBackPressedSupport());
        bt_login.setOnClickListener(v -> startWithPop(LoginFragment.newInstance()));
        iv_login_eye.setOnClickListener(v -> {
            // Each tap flips between masked and visible input and swaps the eye icon to match.
            if (isShowPassword) {
                isShowPassword = false;
                iv_login_eye.setImageResource(R.drawable.ic_login_eyea);
                et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                isShowPassword = true;
                iv_login_eye.setImageResource(R.drawable.ic_login_eye);
                et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Puts the cursor back at the end of the text after the input type changes.
            et_password.setSelection(et_password.getText().toString().length());
        });
        tvGetVerify.setOnClickListener(v -> {
            KeyBoardUtils.hideKeybord(getView(), _mActivity);
            String phoneNo = et_username.getText().toString();
            // The phone number is passed as typed, without format checks; the handler uses the
            // presenter to send the request.
            verifyCodeHandler.requestVerifyCode(mPresenter, phoneNo ,null);
        });
        bt_submit.setOnClickListener(v -> {
            KeyBoardUtils.hideKeybord(getView(), _mActivity);
            String phone = et_username.getText().toString();
            String password = et_password.getText().toString();
            String verCode = etVerifyCode.getText().toString();
            // Checks run in order: empty phone, then mobile format, then password length. For
            // example, a 5-character password gets the error, while 6 or 12 characters pass. The
            // verification code is not checked here, because the watcher keeps the button disabled
            // while it is empty.
            if (TextUtils.isEmpty(phone)) {
                DialogHelper.warningSnackbar(getView(), "手机号不能为空！");
            } else if (!RegexUtils.isMobile(phone)) {
                DialogHelper.warningSnackbar(getView(), "请输入正确的手机号！");
            } else if ((password.length() >= 6) && (password.length() <= 12)) {
                // The values are stored in params rather than passed along, because
                // requestRegister and its success callback both read them from there.
                params.account = phone;
                params.verifyCode = verCode;
                params.password1 = password;
                requestRegister();
            } else {
                DialogHelper.errorSnackbar(getView(), "请设置6-12位密码！");
            }
        });
    }

    /**
     * Created as a field initializer so it already exists when initData adds it to all three
     * inputs.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit in any of the three fields, so the button state always follows
            // the current text.
            checkIsInputComplete();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void checkIsInputComplete() {
        boolean phoneEmpty = TextUtils.isEmpty(et_username.getText().toString());
        boolean passwordEmpty = TextUtils.isEmpty(et_password.getText().toString());
        boolean verCodeEmpty = TextUtils.isEmpty(etVerifyCode.getText().toString());
        boolean anyEmpty = phoneEmpty || passwordEmpty || verCodeEmpty;
        // For example, with phone and password filled but the code empty, anyEmpty is true and
        // submit stays disabled.
        bt_submit.setEnabled(!anyEmpty);
    }

    private void requestAgreementEdition() {
        AgreementHelper.requestAgreementEdition(getActivity(), mPresenter, tv_agreement, o -> {
            // The helper reports its outcome as a Boolean in an Object; false means the agreement
            // data failed to load.
            boolean result = (Boolean) o;
            if (!result) {
                // Quit dismisses the dialog and pops this fragment. Reload calls this method
                // again, so the dialog can repeat until a load succeeds or the user quits.
                DialogUtils.showTwoButton(getActivity(), "", "退出注册", "重新加载", "数据加载失败！", (v, holder, dialog) -> {
                    dialog.dismiss();
                    pop();
                }, (v, holder, dialog) -> {
                    dialog.dismiss();
                    requestAgreementEdition();
                });
            }
        });
    }

    private void requestRegister() {
        // With no presenter, the click does nothing: no request is sent and no loading indicator
        // is shown.
        if (mPresenter != null) {
            BaseRequestBean request = new BaseRequestBean();
            request.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_AGL_OTHER);
            request.putUrlParams("platformPortCode", "CXSH");
            request.putUrlParams("softwareEntranceCode", "CXSH_CXSHAPP");
            request.putUrlParams("sysCode", "AglhzYsq");
            request.putUrlParams("code", params.verifyCode);
            request.putUrlParams("identityCode", "MERCHANT");
            request.putUrlParams("phone", params.account);
            request.putUrlParams("password1", params.password1);
            // The single password field fills both password parameters.
            request.putUrlParams("password2", params.password1);
            // The loading indicator is shown just before the post.
            showLoading();
            mPresenter.postUrlEncoded(request, "https://m.example/omgw/member/client/registerRebuild", BaseDataBean.class, data -> {
                // Record consent to the agreements kept on tv_agreement, under the new phone.
                AgreementHelper.requestAgreementRecord(true, params.account, (List<AgreementBean>) tv_agreement.getTag(), getActivity(), mPresenter, null);
                // Tapping the success dialog replaces this screen with the login screen, given the
                // new account and password.
                DialogUtils.showNoneButton(getActivity(), "注册成功", R.drawable.ic_img_succeed_tips, (v, holder, dialog) -> startWithPop(LoginFragment.newInstance(params.account, params.password1)));
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each helper is null-checked in case the view is destroyed before initData created it.
        if (verifyCodeHandler != null) {
            verifyCodeHandler.onDestroy();
        }
        if (softKeyBoardUtils != null) {
            softKeyBoardUtils.destroy();
            // Cleared after destroy so a repeated onDestroyView does not destroy it twice.
            softKeyBoardUtils = null;
        }
    }
}
