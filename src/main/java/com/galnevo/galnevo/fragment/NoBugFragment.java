/*
 * Keeps one content view per fragment instance: onCreateView builds it once through
 * createContentView and returns the cached view from then on, and onDestroyView takes it off its
 * old parent so it can be attached again. Subclasses supply the view and can read the host
 * activity captured when the view was first built.
 */
package com.galnevo.galnevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class NoBugFragment extends Fragment{

    protected View rootView;

    private Activity activity;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the cached root view so it can be reattached on the next onCreateView
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    public Activity getHostActivity() {
        return activity;
    }


    public abstract View createContentView(LayoutInflater inflater,
                                           ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity is captured only here, so getHostActivity returns null before the first
        // onCreateView.
        if (rootView == null) {
            activity = getActivity();
            rootView = createContentView(inflater, container, savedInstanceState);
        }
        return rootView;
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
