/*
 * Inflates a layout chosen by the subclass once, caches it in rootView, then calls the subclass
 * hooks in a fixed order. Later onCreateView calls on the same instance return the cached view
 * without running the hooks again.
 */
package com.lorvinia.djim.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public View rootView;
    public Activity activity;
    protected abstract int getLayoutResId();
    protected abstract void initView();
    protected abstract void initExtra();
    //    callback method after layout resources initialization
    protected abstract void processLogic();
//    setting listener
    protected abstract void setListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before inflation because the hooks below, such as initView in subclasses, use
        // activity.
        activity = getActivity();
        // When rootView is already set, inflation and all four hooks are skipped, so each hook
        // runs at most once per fragment instance.
        if ( rootView == null ){
            rootView = LayoutInflater.from(activity).inflate(getLayoutResId(),container,false);
            // Extras come first, then views, logic and listeners, so each subclass hook can rely
            // on the earlier ones having run.
            initExtra();
            initView();
            processLogic();
            setListener();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
    }
}
