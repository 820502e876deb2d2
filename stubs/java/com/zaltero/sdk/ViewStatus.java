// Stand-in for the OFD SDK's ViewStatus (beside OFDViewCtrl): the view state OFDViewCtrl keeps
// (current page and its position, zoom and zoom mode, layout mode, page gap, scroll / gesture /
// touch flags, night mode, page anchors), copied when the layout changes.
package com.zaltero.sdk;

class ViewStatus {
    /** 取不到页面尺寸时用的页面大小 (A4, PDF 单位 1/72 英寸) */
    static float defaultOffsetX = 595f;
    static float defaultOffsetY = 842f;

    boolean docOpened;
    boolean recovering;
    int currentPage;
    int scrollX;
    int scrollY;
    float zoom = 1.0f;
    int zoomMode = OFDViewCtrl.ZOOMMODE_CUSTOMIZE;
    int layoutMode = OFDViewCtrl.PAGELAYOUTMODE_SINGLE;
    int layoutVariant;
    /** 1: DefaultPageView */
    int pageViewKind = 1;
    int pageGap;
    boolean legacyLayout;
    boolean needsRelayout;
    int scrollState;
    int gestureState;
    boolean touchActive;
    boolean touchDown;
    boolean multiTouch;
    boolean scaleStarted;
    boolean flingInterrupted;
    boolean nightMode;
    float pageAnchorX;
    float pageAnchorY;
    float pageOriginX;
    float pageOriginY;

    ViewStatus() {
    }

    ViewStatus(ViewStatus other) {
        docOpened = other.docOpened;
        recovering = other.recovering;
        currentPage = other.currentPage;
        scrollX = other.scrollX;
        scrollY = other.scrollY;
        zoom = other.zoom;
        zoomMode = other.zoomMode;
        layoutMode = other.layoutMode;
        layoutVariant = other.layoutVariant;
        pageViewKind = other.pageViewKind;
        pageGap = other.pageGap;
        legacyLayout = other.legacyLayout;
        needsRelayout = other.needsRelayout;
        scrollState = other.scrollState;
        gestureState = other.gestureState;
        touchActive = other.touchActive;
        touchDown = other.touchDown;
        multiTouch = other.multiTouch;
        scaleStarted = other.scaleStarted;
        flingInterrupted = other.flingInterrupted;
        nightMode = other.nightMode;
        pageAnchorX = other.pageAnchorX;
        pageAnchorY = other.pageAnchorY;
        pageOriginX = other.pageOriginX;
        pageOriginY = other.pageOriginY;
    }
}
