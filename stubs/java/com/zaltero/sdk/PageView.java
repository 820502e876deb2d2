// Stand-in for the OFD SDK's PageView (beside OFDViewCtrl): one page as OFDViewCtrl lays it out.
// It keeps the page's size in PDF units and at zoom 1 (the base scale that fits it to the view),
// its current size and its place (bounds) in the view, converts points and rectangles between view
// and page, renders itself into a bitmap through RenderTask and draws that bitmap (the page colour
// while none is rendered), then lets OFDViewCtrl draw its controls over it.
package com.zaltero.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

abstract class PageView {
    OFDViewCtrl viewCtrl;
    DocumentController docController;
    Rect bounds = new Rect();
    int pageIndex = -1;
    private int width;
    private int height;
    private PointF pdfSize = new PointF();
    private PointF pageSize = new PointF();
    private float baseScale = 1.0f;
    private boolean visible;
    private Bitmap content;
    private Paint paint = new Paint();

    PageView(OFDViewCtrl viewCtrl, DocumentController docController) {
        this.viewCtrl = viewCtrl;
        this.docController = docController;
    }

    /** 把页面内容 (或其中一块) 画到画布上, 画布已是页面大小 */
    protected abstract void renderPage(Canvas canvas, Rect region);

    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    int getPageIndex() {
        return pageIndex;
    }

    /** pdfSize: 页面尺寸 (PDF 单位); pageSize: 缩放为 1 时在视图上的尺寸 */
    void initPage(int index, PointF pdfSize, PointF pageSize) {
        pageIndex = index;
        this.pdfSize.set(pdfSize);
        this.pageSize.set(pageSize);
        baseScale = pdfSize.x > 0 ? pageSize.x / pdfSize.x : 1.0f;
        setSize((int) pageSize.x, (int) pageSize.y);
    }

    /** 只知道 PDF 尺寸时, 按当前布局的适配比例算出缩放为 1 时的尺寸 */
    void initPage(int index, PointF pdfSize) {
        if (pdfSize == null) {
            pdfSize = new PointF(ViewStatus.defaultOffsetX, ViewStatus.defaultOffsetY);
        }
        float scale = viewCtrl.getPageMatchScale(index, pdfSize.x, pdfSize.y);
        if (scale <= 0 || Float.isInfinite(scale) || Float.isNaN(scale)) {
            scale = 1.0f;
        }
        initPage(index, pdfSize, new PointF(pdfSize.x * scale, pdfSize.y * scale));
    }

    PointF getPdfSize() {
        return pdfSize;
    }

    PointF getPageSize() {
        return pageSize;
    }

    float getBaseScale() {
        return baseScale;
    }

    float getFitScale() {
        return baseScale;
    }

    float getZoom() {
        return pageSize.x > 0 ? width / pageSize.x : 1.0f;
    }

    void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            invalidateContent();
        }
    }

    void restoreSize(float width, float height) {
        setSize((int) width, (int) height);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getLeft() {
        return bounds.left;
    }

    int getTop() {
        return bounds.top;
    }

    int getRight() {
        return bounds.right;
    }

    int getBottom() {
        return bounds.bottom;
    }

    void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    void clearBounds() {
        bounds.setEmpty();
    }

    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 丢掉已渲染的内容, 下次重新渲染 */
    void invalidateContent() {
        if (content != null) {
            content.recycle();
            content = null;
        }
    }

    void release() {
        invalidateContent();
    }

    void recycle() {
        release();
        bounds.setEmpty();
        visible = false;
        pageIndex = -1;
    }

    void startRender() {
        if (content == null) {
            renderRegion(null, null);
        }
    }

    void renderRegion(Rect region, RenderTask.RenderCallback callback) {
        viewCtrl.post(new RenderTask(this, region, callback));
    }

    /** RenderTask 调用: 按当前尺寸准备位图并渲染 */
    boolean renderContent(Rect region) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (content == null || content.getWidth() != width || content.getHeight() != height) {
            invalidateContent();
            content = Bitmap.createBitmap(width, height,
                    RenderConfig.lowCpuMode ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
            region = null;
        }
        renderPage(new Canvas(content), region);
        return true;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (content != null) {
            canvas.drawBitmap(content, 0, 0, null);
        } else {
            paint.setColor(RenderConfig.pageBackgroundColor);
            canvas.drawRect(0, 0, width, height, paint);
        }
        canvas.restore();
        viewCtrl.onDrawForControls(pageIndex, canvas);
    }

    /** 视图坐标 -> 页面视图坐标 */
    boolean toPagePoint(PointF point) {
        point.offset(-bounds.left, -bounds.top);
        return true;
    }

    boolean toDisplayPoint(PointF point) {
        point.offset(bounds.left, bounds.top);
        return true;
    }

    boolean toPageRect(RectF rect) {
        rect.offset(-bounds.left, -bounds.top);
        return true;
    }

    boolean toDisplayRect(RectF rect) {
        rect.offset(bounds.left, bounds.top);
        return true;
    }
}
