package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for Fragmentation's SupportFragment (library not served): a v4 Fragment that knows its host as
 * {@code _mActivity} and moves through the host SupportActivity's fragment stack. A fragment started for a result
 * hands what it set with setFragmentResult to its starter's onFragmentResult when it leaves the stack.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;
    int resultCode = RESULT_CANCELED;
    Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    public void start(ISupportFragment to) {
        // This always starts in the activity's one container. Fragmentation starts through this
        // fragment's own FragmentManager, so a child fragment's start stays inside its parent.
        host().start(to);
    }

    public void startWithPop(ISupportFragment to) {
        host().startWithPop(to);
    }

    /** Starts {@code to}; when it leaves the stack, its result comes back to this fragment's onFragmentResult. */
    public void startForResult(ISupportFragment to, int requestCode) {
        host().startForResult(this, to, requestCode);
    }

    public void pop() {
        host().pop();
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    private SupportActivity host() {
        return (SupportActivity) _mActivity;
    }
}
