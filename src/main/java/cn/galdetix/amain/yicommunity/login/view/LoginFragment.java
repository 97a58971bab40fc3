/*
 * Shows a login form, checks that account and password are not empty, and posts a login request;
 * on success it fetches a version code, stores the user and the remember flag, registers the
 * device for push, posts two EventBus events and finishes the host activity after one second. The
 * fields may be prefilled from registration arguments, from remembered credentials, or from a
 * result that the reset-password or register screens return under LOGIN_REQUEST. A soft-keyboard
 * listener moves the form up by the covered height and back down when the keyboard hides. The
 * isRequest flag blocks a second login while the two chained requests are pending.
 */
package cn.galdetix.amain.yicommunity.login.view;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.AppUtils;
import cn.galdetix.abase.utils.SoftKeyBoardUtils;
import cn.galdetix.abase.utils.ToastUtils;
import cn.galdetix.adialog.dialog.LoadingDialog;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.cxsh.RequestVerCodeBean;
import cn.galdetix.amain.yicommunity.cxsh.VersionCodeBean;
import cn.galdetix.amain.yicommunity.event.EventCommunity;
import cn.galdetix.amain.yicommunity.event.EventData;
import cn.galdetix.amain.yicommunity.login.bean.MemberBean;
import cn.galdetix.amain.yicommunity.login.model.MemberService;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */

public class LoginFragment extends BaseFragment<BasePresenter> implements View.OnClickListener {
    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Request code used when the forgot-password and register screens are opened with
     * startForResult; onFragmentResult copies account and password back only when this code
     * arrives with RESULT_OK.
     */
    public static final int LOGIN_REQUEST = 101;
    private EditText et_username;
    private EditText et_password;
    private ImageView iv_remember;
    private TextView bt_login;
    private TextView tv_forget_password;
    private TextView tv_register;
    private RelativeLayout rl_login;
    private SoftKeyBoardUtils softKeyBoardUtils;
    /**
     * Height the keyboard covered when it last appeared; keyBoardHide uses it to undo exactly that
     * shift, and it is reset to 0 so a second hide does not move the form again.
     */
    private int mCoveredHeight = 0;
    private ImageView iv_login_eye;
    private boolean isShowPassword = false;//密码显隐，默认不显示
    private boolean isRemember = false;//记住密码
    private LinearLayout ll_remember;
    private ImageView bt_back;
    private LoadingDialog loadingDialog1;
    private TextView bt_register;
    /**
     * Set only by the two-argument newInstance; when non-empty, these take precedence over
     * remembered credentials in initData.
     */
    private String registerUsername;
    private String registerPassword;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * 注册完成跳转进入，自动填充用户名密码。
     */
    public static LoginFragment newInstance(String registerUsername, String registerPassword) {
        LoginFragment fragment = new LoginFragment();
        fragment.registerUsername = registerUsername;
        fragment.registerPassword = registerPassword;
        return fragment;
    }

    @NonNull
    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        bt_back = view.findViewById(R.id.bt_back);
        bt_register = view.findViewById(R.id.bt_register);
        rl_login = view.findViewById(R.id.rl_login);
        et_username = view.findViewById(R.id.et_username);
        et_password = view.findViewById(R.id.et_password);
        iv_login_eye = view.findViewById(R.id.iv_login_eye);
        ll_remember = view.findViewById(R.id.ll_remember);
        iv_remember = view.findViewById(R.id.iv_remember);
        bt_login = view.findViewById(R.id.bt_login);
        tv_forget_password = view.findViewById(R.id.tv_forget_password);
        tv_register = view.findViewById(R.id.tv_register);

        // setFlags replaces every paint flag, so anti-aliasing is switched back on right after the
        // underline is set.
        tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_forget_password.getPaint().setAntiAlias(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before initListener, so the prefilled fields and the keyboard listener are
        // in place before any click can reach onClick.
        initData();
        initListener();
    }

    private void initListener() {
        bt_back.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        ll_remember.setOnClickListener(this);
        iv_login_eye.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    /**
     * 记住密码是否点亮
     */
    private void setRememberChecked(boolean isRemember) {
        this.isRemember = isRemember;
        if (isRemember) {
            iv_remember.setImageResource(R.drawable.ic_choose_green);
        } else {
            iv_remember.setImageResource(R.drawable.ic_choose_gray);
        }
    }

    private void initData() {
        // Registration credentials take priority, and remembered ones are used only when none were
        // passed; the remember icon is lit only in the second branch, so isRemember stays false
        // after registration.
        if (!TextUtils.isEmpty(registerUsername)) {
            et_username.setText(registerUsername);
            et_password.setText(registerPassword);
        } else if (UserHelper.isRemember()) {
            setRememberChecked(UserHelper.isRemember());
            et_username.setText(UserHelper.getAccount());
            et_password.setText(UserHelper.getPassword());
        }

        // The full display height in pixels is passed to SoftKeyBoardUtils together with the
        // window's decor view.
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        softKeyBoardUtils = SoftKeyBoardUtils.setListener(_mActivity.getWindow().getDecorView(), dm.heightPixels, new SoftKeyBoardUtils.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(View coveredView, int coveredHeight) {
                // Example: with topMargin 200 and coveredHeight 300, the form's top margin
                // animates from 200 to -100; keyBoardHide then animates it from -100 back to 200
                // using the stored 300.
                mCoveredHeight = coveredHeight;
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) rl_login.getLayoutParams();
                updateTopMargin(rl_login, mParams.topMargin, mParams.topMargin - coveredHeight);
            }

            @Override
            public void keyBoardHide() {
                // Skipped when nothing was shifted, so repeated hide callbacks leave the margin
                // alone.
                if (mCoveredHeight != 0) {
                    ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) rl_login.getLayoutParams();
                    updateTopMargin(rl_login, mParams.topMargin, mParams.topMargin + mCoveredHeight);
                    mCoveredHeight = 0;
                }
            }
        })//
                .setScrollVisibility(et_username, bt_login)//
                .setScrollVisibility(et_password, bt_login);
    }

    public static void updateTopMargin(final View view, int fromMargin, int toMargin) {
        // Animates over 150 ms as floats; each frame is cast to int and written only to the top
        // margin, keeping the left, right and bottom margins, and then a new layout is requested.
        ValueAnimator animator = ValueAnimator.ofFloat(fromMargin, toMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                // If the view's layout params are not margin params, every frame is ignored and
                // the view does not move.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    p.setMargins(p.leftMargin, (int) animatedValue, p.rightMargin, p.bottomMargin);
                    view.requestLayout();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Null data, another request code or a result other than OK leave the fields untouched; a
        // missing key fills its field with empty text.
        if (data != null && requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            et_username.setText(data.getString("account", ""));
            et_password.setText(data.getString("password", ""));
        }
    }

    /**
     * 注册推送
     */
    public void registerPush() {
        // Called after login; with no presenter nothing is sent, and with no device ID only a
        // warning is shown.
        if (mPresenter == null) return;
        if (TextUtils.isEmpty(UserHelper.getDeviceID())) {
            mPresenter.showWarningTips("推送注册失败！");
            return;
        }
        // Reads the member ID, token and account from UserHelper, so it is called only after
        // setAccount and setUserInfo in the login success path.
        BaseRequestBean request = new BaseRequestBean();
        request.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_AGL_OTHER);
        request.putUrlParams("platformPortCode", "CXSH");
        request.putUrlParams("softwareEntranceCode", "CXSH_CXSHAPP");
        request.putUrlParams("appVersion", AppUtils.getVersionCode(getActivity()));
        request.putUrlParams("memberId", UserHelper.getId());
        request.putUrlParams("aglToken", UserHelper.token);
        request.putUrlParams("deviceBrank", BaseApp.PUSH_TYPE);
        request.putUrlParams("deviceToken", UserHelper.getDeviceID());
        request.putUrlParams("alias", UserHelper.account);
        request.putUrlParams("aliasType", "app_user");

        if (mPresenter != null) {
            mPresenter.postUrlEncoded(request, MemberService.registerDevicePush, data -> {
                Log.i("", "推送登记成功");
            }, (BaseContract.ENoTipsView) e -> {
                // A failure shows a warning with its error code, except for codes 401 and 123,
                // which stay silent; success only writes a log line.
                if (mPresenter != null && e.getCode() != 401 && e.getCode() != 123) {
                    mPresenter.showWarningTips("推送登记失败：" + e.getCode());
                }
            });
        }
    }

    /**
     * Blocks a second login while the login request or the follow-up version request is pending;
     * every success and failure branch clears it.
     */
    private boolean isRequest = false;

    /**
     * 登录请求
     */
    private void requestLogin(String user, String pwd) {
        showLoading1("登录中…");
        BaseRequestBean request = new BaseRequestBean();
        request.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_AGL_OTHER);
        request.putUrlParams("platformPortCode", "CXSH");
        request.putUrlParams("softwareEntranceCode", "CXSH_CXSHAPP");
        request.putUrlParams("account", user);
        request.putUrlParams("password", pwd);
        // If a request is already pending, the click only shows the loading dialog again and sends
        // nothing.
        if (!isRequest) {
            isRequest = true;
            mPresenter.postRequest(request,
                    MemberService.requestLogin,
                    MemberBean.class,
                    (BaseContract.SView<MemberBean>) data -> {
                        // Login success does not finish at once: the version code is fetched next,
                        // and nothing from this login is stored unless that request also succeeds.
                        mPresenter.getRequest(RequestVerCodeBean.newInstance(),
                                MemberService.requestVersionCode,
                                VersionCodeBean.class,
                                (BaseContract.SView<VersionCodeBean>) versionCode -> {
                                    versionCode.init();
                                    isRequest = false;
                                    // The credentials and user info are saved before registerPush,
                                    // which reads them, and before the events are posted; the
                                    // remember flag is saved from the checkbox state at this
                                    // moment.
                                    UserHelper.setAccount(user, pwd);
                                    UserHelper.setUserInfo(data.getData());
                                    Params.token = UserHelper.token;
                                    //登录后推送注册
                                    registerPush();
                                    EventBus.getDefault().post(new EventCommunity(null));
                                    UserHelper.setRemember(isRemember);
                                    EventBus.getDefault().post(new EventData(11));
                                    // The loading dialog stays up on success, and toFinish
                                    // dismisses it just before the activity closes.
                                    toFinish();
                                }, e -> {
                                    // Either failure clears the guard and hides the loading dialog
                                    // so the user can try again.
                                    isRequest = false;
                                    dismissLoading1();
                                });
                    },
                    e -> {
                        isRequest = false;
                        dismissLoading1();
                    });
        }
    }

    /**
     * 登录成功后，延时1秒执行-----finish
     */
    private void toFinish() {
        // With no view the delayed close is never posted, so the dialog is not dismissed and the
        // activity is not finished.
        if (getView() != null) {
            getView().postDelayed(() -> {
                dismissLoading1();
                _mActivity.finish();
            }, 1000);
        }
    }

    public void showLoading1(String message) {
        // Created once on first use and then reused; dim amount 0 leaves the screen behind it
        // undimmed, and the text is set after show on each call.
        if (loadingDialog1 == null) {
            loadingDialog1 = new LoadingDialog(_mActivity);
            loadingDialog1.setDimAmount(0);
        }
        loadingDialog1.show();
        loadingDialog1.setText(message);
    }

    public void dismissLoading1() {
        if (loadingDialog1 != null) {
            loadingDialog1.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_back) {
            ((SupportActivity) _mActivity).onBackPressedSupport();
        } else if (id == R.id.bt_register) {
            // This register path replaces the login screen through startWithPop, while tv_register
            // below opens registration for a result and keeps this screen.
            startWithPop(RegisterFragment.newInstance());
        } else if (id == R.id.iv_login_eye) {
            // Switches between hidden and visible password input and swaps the eye icon to match.
            if (isShowPassword) {
                isShowPassword = false;
                iv_login_eye.setImageResource(R.drawable.ic_login_eyea);
                et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
            } else {
                isShowPassword = true;
                iv_login_eye.setImageResource(R.drawable.ic_login_eye);
                et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
            }
            // Runs after either branch, so the cursor sits after the last character.
            et_password.setSelection(et_password.getText().toString().length());//光标置后
        } else if (id == R.id.ll_remember) {
            setRememberChecked(!isRemember);
        } else if (id == R.id.bt_login) {
            // Both values are trimmed, so surrounding spaces are never sent and input made only of
            // whitespace counts as empty.
            String user = et_username.getText().toString().trim();
            String pwd = et_password.getText().toString().trim();

            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                ToastUtils.showToast(_mActivity, "账号或密码不能为空！");
                return;
            }
            requestLogin(user, pwd);
        } else if (id == R.id.tv_forget_password) {
            // Reset password and register return the account and password under LOGIN_REQUEST to
            // onFragmentResult.
            startForResult(ResetPasswordFragment.newInstance(), LOGIN_REQUEST);
        } else if (id == R.id.tv_register) {
            startForResult(RegisterFragment.newInstance(), LOGIN_REQUEST);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener created in initData and drops the reference, so a repeat
        // call does nothing.
        if (softKeyBoardUtils != null) {
            softKeyBoardUtils.destroy();
            softKeyBoardUtils = null;
        }
    }

    @Override
    public void onResume() {
        // Set before super.onResume() so the flag is already in place when the base resume logic
        // runs.
        isLoginFragment = true;
        super.onResume();
    }
}
