package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Fragmentation's SupportActivity (library not served): an AppCompatActivity holding a stack of
 * SupportFragments in the one container given to loadRootFragment. start adds a fragment over the top one (which
 * is hidden, not destroyed), pop removes the top one and shows the one below (the root is never popped),
 * startWithPop replaces the top one. A fragment started for a result hands its result to its starter when it
 * leaves the stack. Back pops, or finishes the activity at the root. Called off the main thread, start, startWithPop,
 * startForResult and pop run on the main thread.
 */
public class SupportActivity extends AppCompatActivity {
    private static final String KEY_CONTAINER = "fragmentation_container_id";
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(KEY_CONTAINER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER, containerId);
    }

    /** Puts {@code root} at the bottom of the stack in the view {@code containerId}, where every later start goes. */
    public void loadRootFragment(int containerId, ISupportFragment root) {
        this.containerId = containerId;
        if (stack().isEmpty()) { // a recreated activity gets its stack back from the FragmentManager
            getSupportFragmentManager().beginTransaction().add(containerId, (Fragment) root).commitNowAllowingStateLoss();
        }
    }

    public void start(ISupportFragment to) {
        go(to, null, 0, false);
    }

    /** Only the standard mode is kept: any launchMode starts {@code to} as a new fragment on top. */
    public void start(ISupportFragment to, int launchMode) {
        // launchMode is ignored. Fragmentation's SupportActivity reuses an existing instance for
        // SINGLETOP or SINGLETASK and calls its onNewBundle.
        go(to, null, 0, false);
    }

    /** Starts {@code to} for a result that goes to the current top fragment. */
    public void startForResult(ISupportFragment to, int requestCode) {
        go(to, top(stack()), requestCode, false);
    }

    void startForResult(Fragment from, ISupportFragment to, int requestCode) {
        go(to, from, requestCode, false);
    }

    /** Starts {@code to} in place of the top fragment. */
    public void startWithPop(ISupportFragment to) {
        go(to, null, 0, true);
    }

    public void pop() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::pop);
            return;
        }
        List<SupportFragment> stack = stack();
        if (stack.size() < 2) {
            return;
        }
        SupportFragment top = top(stack);
        Runnable result = resultOf(top);
        getSupportFragmentManager().beginTransaction().remove(top).show(stack.get(stack.size() - 2))
                .commitNowAllowingStateLoss();
        result.run();
    }

    public void onBackPressedSupport() {
        // The top fragment is not asked first. Fragmentation passes back to the top fragment's
        // onBackPressedSupport and pops only when that returns false.
        if (stack().size() > 1) {
            pop();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    private void go(ISupportFragment to, Fragment target, int requestCode, boolean withPop) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> go(to, target, requestCode, withPop));
            return;
        }
        SupportFragment top = top(stack());
        Fragment fragment = (Fragment) to;
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        // No transition animation is set, so fragments appear and vanish at once. Fragmentation
        // animates start and pop with its default fragment animator.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().add(containerId, fragment);
        if (top != null) {
            ft.hide(top);
        }
        ft.commitNowAllowingStateLoss();
        if (top != null && withPop) {
            // The popped fragment stays attached until the main thread runs the removal, so its caller can
            // still reach the activity right after startWithPop.
            Runnable result = resultOf(top);
            getSupportFragmentManager().beginTransaction().remove(top).commitAllowingStateLoss();
            result.run();
        }
    }

    /** The delivery of {@code gone}'s result to its starter, read before {@code gone} is removed. */
    private Runnable resultOf(SupportFragment gone) {
        Fragment target = gone.getTargetFragment();
        int requestCode = gone.getTargetRequestCode();
        return () -> {
            if (target instanceof ISupportFragment && target.isAdded()) {
                ((ISupportFragment) target).onFragmentResult(requestCode, gone.resultCode, gone.resultData);
            }
        };
    }

    private List<SupportFragment> stack() {
        List<SupportFragment> stack = new ArrayList<>();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportFragment && f.getId() == containerId && !f.isRemoving()) {
                stack.add((SupportFragment) f);
            }
        }
        return stack;
    }

    private static SupportFragment top(List<SupportFragment> stack) {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
