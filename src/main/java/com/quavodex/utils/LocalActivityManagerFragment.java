package com.quavodex.utils;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment with a LocalActivityManager for running Activities inside it. The manager's
 * Activities follow the fragment's lifecycle: created, resumed, paused, stopped and destroyed
 * along with it.
 */
public class LocalActivityManagerFragment extends Fragment {

    private LocalActivityManager mLocalActivityManager;

    protected LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true is single mode: at most one hosted Activity is kept resumed at a time.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        // The hosted Activities start afresh; no earlier state of them is restored.
        mLocalActivityManager.dispatchCreate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the manager whether the host is finishing, which decides whether the hosted
        // Activities save their state.
        mLocalActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the host is finishing, the hosted Activities are finished as well, not only
        // destroyed.
        mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
    }
}
