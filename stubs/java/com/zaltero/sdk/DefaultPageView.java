// Stand-in for the OFD SDK's DefaultPageView (beside OFDViewCtrl): the page view OFDViewCtrl
// creates. It renders the page as its paper in the configured page colour; drawing the page's
// content is the vendor's native renderer's work, which is not rebuilt here.
package com.zaltero.sdk;

import android.graphics.Canvas;
import android.graphics.Rect;

class DefaultPageView extends PageView {

    DefaultPageView(OFDViewCtrl viewCtrl, DocumentController docController) {
        super(viewCtrl, docController);
    }

    @Override
    protected void renderPage(Canvas canvas, Rect region) {
        if (region != null) {
            canvas.clipRect(region);
        }
        canvas.drawColor(RenderConfig.pageBackgroundColor);
    }
}
