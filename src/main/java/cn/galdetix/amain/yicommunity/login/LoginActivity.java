/*
 * Host activity for the login and register fragments; the intent's "action" extra picks the root
 * fragment.
 */
package cn.galdetix.amain.yicommunity.login;

import android.os.Bundle;

import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.login.view.LoginFragment;
import cn.galdetix.amain.yicommunity.login.view.RegisterFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 登录/注册页：extra "action" 为 "register" 时打开注册，否则打开登录。
 * 也由 action "com.aglhz.cxsh.LoginActivity" 启动（登录失效时）。
 */
public class LoginActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragments, and loading a root again would add a second copy.
        if (savedInstanceState == null) {
            if ("register".equals(getIntent().getStringExtra("action"))) {
                loadRootFragment(R.id.fl_login, RegisterFragment.newInstance());
            } else {
                loadRootFragment(R.id.fl_login, LoginFragment.newInstance());
            }
        }
    }
}
