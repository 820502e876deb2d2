/*
 * Defers a page's data load until its view exists and the page is the visible one.
 * onActivityCreated and setUserVisibleHint both call tryLazyLoad, which fires onLazyLoad at most
 * once per view. onDestroyView resets both flags so that a rebuilt view loads again.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment: 视图建好并且对用户可见(ViewPager翻到这一页)时才调用一次onLazyLoad。
 */
public abstract class BaseLazyFragment extends Fragment {

    private boolean isViewCreated;
    private boolean isLoaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The visibility hint can arrive before the view exists, so this call catches a page that
        // is already visible when its view is created.
        isViewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图重建后要重新加载
        isViewCreated = false;
        isLoaded = false;
    }

    private void tryLazyLoad() {
        if (isViewCreated && getUserVisibleHint() && !isLoaded) {
            // isLoaded is set before onLazyLoad runs, so a re-entrant tryLazyLoad cannot load a
            // second time.
            isLoaded = true;
            onLazyLoad();
        }
    }

    /**
     * 第一次可见时加载数据
     */
    abstract void onLazyLoad();
}
