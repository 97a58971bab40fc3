/*
 * Launcher activity. It loads MyOrderFragment as the root once and registers on EventBus for order
 * statistics. It opens the login page through an implicit action when UserHelper has no token,
 * then asks GuideHelper to show the home guide. onEvent turns each statistics event into at most
 * one EventRefreshOrderTab per known tab.
 */
package cn.galdetix.amain.yicommunity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Constants;
import cn.galdetix.amain.yicommunity.event.EventRefreshOrderTab;
import cn.galdetix.amain.yicommunity.main.guide.GuideHelper;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryStatisticBean;
import cn.galdetix.amain.yicommunity.main.myorder.view.MyOrderFragment;

import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: hosts the order tabs with an entry to order management below them, opens the
 * login page when nobody is logged in and shows the guide once.
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the restored fragment stack is kept instead of loading a second root.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_main, MyOrderFragment.newInstance());
        }
        // Order management opens over the order home, on the same stack; back returns to the home.
        findViewById(R.id.tv_order_manage).setOnClickListener(v -> start(MyOrderFragment.newInstance(true)));
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(UserHelper.token)) {
            // setPackage keeps the implicit action inside this app.
            startActivity(new Intent("com.aglhz.cxsh.LoginActivity").setPackage(getPackageName()));
        }
        GuideHelper.showHomeGuide(this);
    }

    /**
     * The statistics MyOrderFragment requests (at start and every 2 minutes) become the counts of
     * the order tabs, in the order MyOrderFragment adds them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CategoryStatisticBean.DataBean data) {
        Map<String, Integer> counts = data.getCounts();
        // With the app code matching, WAIT_CONFIRM is tab 0, WAIT_PICKED tab 1 and PICKED tab 2.
        // Otherwise WAIT_PICKED is tab 0 and PICKED tab 1.
        String[] tabs = TextUtils.equals("AglhzCxshApp", Constants.SC_ZDJ)
                ? new String[]{"WAIT_CONFIRM", "WAIT_PICKED", "PICKED"} : new String[]{"WAIT_PICKED", "PICKED"};
        // Example: counts {WAIT_PICKED=3} with the three-tab set posts only
        // EventRefreshOrderTab(3, 1). A null map posts nothing.
        for (int i = 0; counts != null && i < tabs.length; i++) {
            // No event is posted for a category missing from the map.
            if (counts.get(tabs[i]) != null) {
                EventBus.getDefault().post(new EventRefreshOrderTab(counts.get(tabs[i]), i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event is delivered to this activity during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
