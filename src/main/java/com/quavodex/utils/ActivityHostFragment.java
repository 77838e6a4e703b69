package com.quavodex.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment that hosts an Activity through the LocalActivityManager.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

    /**
     * Id of the managed Activity.
     */
    private static final String ACTIVITY_TAG = "hosted";

    /**
     * Starts the hosted Activity under a fixed tag and returns its window's decor view as this
     * fragment's view, so the Activity's UI appears inside the fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final Class<? extends Activity> activityClass = getActivityClass();

        // With no Activity class there is nothing to host, so the fragment falls back to the
        // default view.
        if (activityClass == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Get the managed Activity from the LocalActivityManager.
        final Intent intent = new Intent(getActivity(), getActivityClass());
        intent.putExtras(getBundle());
        // Every call reuses the same tag, so only one Activity is ever hosted by this fragment.
        final Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        // startActivity can return null, and then this method returns null as well.
        View view = w != null ? w.getDecorView() : null;

        if (view != null) {
            // A view that already has a parent cannot be added to the fragment's container, so it
            // is removed from its old parent first.
            final ViewParent parent = view.getParent();
            if (parent != null) {
                // Detach from the previous parent before returning it.
                ((ViewGroup) parent).removeView(view);
            }

            // Makes the decor view visible and lets it take focus in touch mode.
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);

            // Descendants get focus before the decor view itself.
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return view;
    }

    /**
     * Returns the Activity to be managed.
     * 
     * @return the Activity to manage.
     */
    protected abstract Class<? extends Activity> getActivityClass();

    /**
     * @return the bundle needed for this Activity to be started.
     */
    protected abstract Bundle getBundle();

}
