package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * Stand-in for Fragmentation's ISupportFragment (library not served): the type a fragment is started as on the
 * SupportActivity stack, with the result codes and the two result calls.
 */
public interface ISupportFragment {
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    /** Sets the result the fragment hands to its starter when it leaves the stack. */
    void setFragmentResult(int resultCode, Bundle bundle);

    /** Receives the result of a fragment this one started with startForResult. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
