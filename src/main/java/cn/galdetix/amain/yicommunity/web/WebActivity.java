/*
 * Hosts one WebFragment in fl_web and passes the intent's bundle through as its arguments.
 */
package cn.galdetix.amain.yicommunity.web;

import android.os.Bundle;

import cn.galdetix.amain.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 网页：打开路由 "/web/webactivity"，extra "bundle" 里的 link、title、toolbar_color_is_white 交给 WebFragment。
 */
@Route(path = "/web/webactivity")
public class WebActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // would stack a second page.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_web, WebFragment.newInstance(getIntent().getBundleExtra("bundle")));
        }
    }
}
