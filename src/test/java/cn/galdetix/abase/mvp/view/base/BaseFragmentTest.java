/*
 * Hosts a fragment whose list layout has a pull-to-refresh frame wired through
 * BaseFragment.initPtrFrameLayout. It then calls autoRefresh twice and checks that onRefresh ran
 * once per call. Since onRefresh completes the refresh at once, the second call is counted only if
 * the first completion returned the frame to idle.
 */
package cn.galdetix.abase.mvp.view.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galdetix.abase.mvp.contract.base.BaseContract;
import cn.galdetix.abase.mvp.presenter.base.BasePresenter;
import cn.galdetix.amain.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Page extends BaseFragment<BaseContract.Presenter> {
        PtrFrameLayout ptr;
        int refreshes;

        @NonNull
        @Override
        protected BaseContract.Presenter createPresenter() {
            return new BasePresenter<BaseContract.View, BaseContract.Model>(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout must contain the ptrFrameLayout and recyclerView ids; the recycler view
            // is passed in as the refreshed content.
            View view = inflater.inflate(R.layout.list, container, false);
            ptr = view.findViewById(R.id.ptrFrameLayout);
            initPtrFrameLayout(ptr, view.findViewById(R.id.recyclerView));
            return view;
        }

        @Override
        public void onRefresh() {
            refreshes++;
            // Completing inside onRefresh returns the frame to idle, so the next autoRefresh can
            // start.
            ptr.refreshComplete();
        }
    }

    @Test
    public void everyAutoRefreshReachesOnRefreshOnceTheLastOneCompleted() {
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
        Page page = new Page();
        activity.loadRootFragment(android.R.id.content, page);
        for (int i = 1; i <= 2; i++) {
            page.ptr.autoRefresh();
            // Advances the main looper's clock by one second so delayed refresh steps run. After
            // pass i the count must equal i, e.g. 2 after the second pass.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, page.refreshes);
        }
    }
}
