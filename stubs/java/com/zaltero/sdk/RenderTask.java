// Stand-in for the OFD SDK's RenderTask (beside OFDViewCtrl): renders a page view (or a region of
// it) into its bitmap on the UI thread and reports to its RenderCallback.
package com.zaltero.sdk;

import android.graphics.Rect;

class RenderTask implements Runnable {
    private PageView pageView;
    private Rect region;
    private RenderCallback callback;

    interface RenderCallback {
        void onRenderDone(RenderTask task, boolean success);
    }

    RenderTask(PageView pageView, Rect region, RenderCallback callback) {
        this.pageView = pageView;
        this.region = region;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean success = pageView.renderContent(region);
        pageView.viewCtrl.invalidate();
        if (callback != null) {
            callback.onRenderDone(this, success);
        }
    }
}
