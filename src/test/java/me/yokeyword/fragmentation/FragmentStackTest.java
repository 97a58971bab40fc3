package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fragment stack the login, register, reset and pay pages move through. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {
    private static final int CONTAINER = 0x7f990001;

    public static class Page extends SupportFragment {
        int requestCode, resultCode;
        Bundle data;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class Host extends SupportActivity {
        final Page root = new Page();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            loadRootFragment(CONTAINER, root);
        }
    }

    @Test
    public void startPopResultAndStartWithPop() {
        Host host = Robolectric.setupActivity(Host.class);
        Page login = new Page(), reset = new Page(), register = new Page();
        host.start(login);
        assertTrue(host.root.isHidden());
        assertTrue(login.isVisible());

        login.startForResult(reset, 101);
        assertTrue(login.isHidden());
        Bundle result = new Bundle();
        result.putString("account", "13800000000");
        reset.setFragmentResult(ISupportFragment.RESULT_OK, result);
        reset.pop();
        assertFalse(reset.isAdded());
        assertTrue(login.isVisible());
        assertEquals(101, login.requestCode);
        assertEquals(ISupportFragment.RESULT_OK, login.resultCode);
        assertEquals("13800000000", login.data.getString("account"));

        login.startWithPop(register);
        assertFalse(login.isAdded());
        assertTrue(register.isVisible());
        host.onBackPressedSupport();
        assertFalse(register.isAdded());
        assertTrue(host.root.isVisible());
        host.onBackPressedSupport();
        assertTrue(host.isFinishing());
    }
}
