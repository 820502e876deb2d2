// Stand-in for the OFD SDK's DocumentController (beside OFDViewCtrl): opens, closes and saves the
// document for OFDViewCtrl and answers through ResultCallback (opening goes through the licence
// check and so fails with the licence error), keeps the page sizes read when the document is
// ready, and converts points and rectangles between a page view and PDF units.
package com.zaltero.sdk;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.OFDException;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;

class DocumentController {
    private OFDViewCtrl viewCtrl;
    private SparseArray<PageSizeInfo> pageSizes = new SparseArray<PageSizeInfo>();
    /** 恢复文档时为 true, 期间不重绘 */
    private boolean busy;

    static class PageSizeInfo {
        /** 页面尺寸, PDF 单位 */
        PointF pageSize;

        PageSizeInfo(PointF pageSize) {
            this.pageSize = pageSize;
        }
    }

    DocumentController(OFDViewCtrl viewCtrl) {
        this.viewCtrl = viewCtrl;
    }

    void openDocument(String path, byte[] password, ResultCallback<PDFDoc, Integer, Integer> callback) {
        try {
            opened(new PDFDoc(path, password), callback);
        } catch (OFDException e) {
            callback.onResult(false, null, e.getLastError(), 0);
        }
    }

    void openDocumentFromMemory(byte[] data, byte[] password, ResultCallback<PDFDoc, Integer, Integer> callback) {
        try {
            opened(new PDFDoc(data, password), callback);
        } catch (OFDException e) {
            callback.onResult(false, null, e.getLastError(), 0);
        }
    }

    private void opened(PDFDoc doc, ResultCallback<PDFDoc, Integer, Integer> callback) {
        RenderConfig.cachedDoc = doc;
        callback.onResult(true, doc, Library.e_errSuccess, 0);
    }

    void closeDocument(PDFDoc doc, ResultCallback<PDFDoc, Integer, Integer> callback) {
        doc.close();
        pageSizes.clear();
        callback.onResult(true, doc, Library.e_errSuccess, 0);
    }

    void saveDocument(PDFDoc doc, String outputPath, int saveOption, ResultCallback<PDFDoc, Integer, Integer> callback) {
        try {
            doc.saveAs(outputPath, saveOption);
            callback.onResult(true, doc, Library.e_errSuccess, 0);
        } catch (OFDException e) {
            callback.onResult(false, doc, e.getLastError(), 0);
        }
    }

    void setBusy(boolean busy) {
        this.busy = busy;
    }

    void clearCache() {
        pageSizes.clear();
    }

    void resetState() {
        busy = false;
        pageSizes.clear();
    }

    /** 文档就绪: 读出各页尺寸 */
    void onDocumentReady() {
        PDFDoc doc = viewCtrl.getDoc();
        try {
            for (int i = 0; i < doc.getPageCount(); i++) {
                PDFPage page = doc.getPage(i);
                pageSizes.put(i, new PageSizeInfo(new PointF(page.getWidth(), page.getHeight())));
                doc.closePage(i);
            }
        } catch (OFDException e) {
            e.printStackTrace();
        }
    }

    /** 缩放或滚动结束后重绘 */
    void refreshLayout() {
        if (!busy) {
            viewCtrl.invalidate();
        }
    }

    SparseArray<PageSizeInfo> getPageSizes() {
        return pageSizes;
    }

    PointF getCachedPageSize(int pageIndex) {
        PageSizeInfo info = pageSizes.get(pageIndex);
        return info == null ? null : info.pageSize;
    }

    /** 缩放为 1 时页面在视图上的尺寸; 尺寸未知时为 null */
    PointF getPageSizeFor(int pageIndex, PageView pageView) {
        PointF size = getCachedPageSize(pageIndex);
        if (size == null) {
            return null;
        }
        float scale = viewCtrl.getPageMatchScale(pageIndex, size.x, size.y);
        return new PointF(size.x * scale, size.y * scale);
    }

    /** PDF 坐标到页面视图坐标的矩阵 */
    Matrix getDisplayMatrix(PageView pageView, int pageIndex) {
        float scale = scale(pageView);
        if (scale <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return matrix;
    }

    boolean toPagePoint(PageView pageView, int pageIndex, PointF point) {
        float scale = scale(pageView);
        if (scale <= 0) {
            return false;
        }
        point.set(point.x / scale, point.y / scale);
        return true;
    }

    boolean toDisplayPoint(PageView pageView, int pageIndex, PointF point) {
        float scale = scale(pageView);
        if (scale <= 0) {
            return false;
        }
        point.set(point.x * scale, point.y * scale);
        return true;
    }

    boolean toPageRect(PageView pageView, int pageIndex, RectF rect) {
        float scale = scale(pageView);
        if (scale <= 0) {
            return false;
        }
        rect.set(rect.left / scale, rect.top / scale, rect.right / scale, rect.bottom / scale);
        return true;
    }

    boolean toDisplayRect(PageView pageView, int pageIndex, RectF rect) {
        float scale = scale(pageView);
        if (scale <= 0) {
            return false;
        }
        rect.set(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        return true;
    }

    /** 页面视图像素 / PDF 单位; 没有页面时为 0 */
    private float scale(PageView pageView) {
        if (pageView == null || pageView.getPdfSize().x <= 0) {
            return 0;
        }
        return pageView.getWidth() / pageView.getPdfSize().x;
    }
}
