/*
 * Shows a document as a scrollable, zoomable ViewGroup. A PDFDoc is opened, saved and closed
 * through a DocumentController, and one PageView per needed page is kept in a SparseArray keyed by
 * page index, placed by a PageLayout strategy (single page or continuous) chosen from the shared
 * ViewStatus. Touch input goes first to the extensions manager and registered listeners, then to
 * the Android gesture and scale detectors, whose callbacks change pageOffsetX/Y and zoom before
 * _layoutPages runs a layout pass and invalidates. Requests made while a document is still opening
 * are stored through operationMode and replayed once by OperationTask, and animations repeat by
 * reposting ScrollTask until the Scroller finishes. Low memory, checked on touch events and
 * navigation calls, posts a recovery that reloads the document and sets it again.
 */
package com.zaltero.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import com.zaltero.sdk.common.OFDException;
import com.zaltero.sdk.common.RecoveryManager;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the three detector listener interfaces itself, so the gestureDetector and
 * scaleGestureDetector created in init call straight back into this view.
 */
public class OFDViewCtrl extends ViewGroup
  implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
  /**
   * Layout modes accepted by setPageLayoutMode; applyViewStatus builds a SinglePageLayout for any
   * mode other than CONTINUOUS.
   */
  public static final int PAGELAYOUTMODE_SINGLE = 1;
  public static final int PAGELAYOUTMODE_CONTINUOUS = 2;
  /**
   * Zoom modes accepted by setZoomMode, which checks the range 0..4; computeZoomForMode turns each
   * fit mode into a factor, and CUSTOMIZE falls through its switch with zoom 1, which is also the
   * mode a pinch sets.
   */
  public static final int ZOOMMODE_CUSTOMIZE = 0;
  public static final int ZOOMMODE_FITWIDTH = 1;
  public static final int ZOOMMODE_FITHEIGHT = 2;
  public static final int ZOOMMODE_FITPAGE = 3;
  public static final int ZOOMMODE_ACTUALSIZE = 4;

  /**
   * Stays null until setDoc; getPageCount throws while it is null.
   */
  private PDFDoc doc = null;

  private Context context;
  /**
   * Always this view; inner layout classes and callbacks call the notify methods through it.
   */
  private OFDViewCtrl selfRef = null;
  /**
   * Set by initScreenMetrics from the physical diagonal and density, read through isPad.
   */
  private boolean padScreen;
  private DisplayMetrics displayMetrics;
  /**
   * Physical pixel size as the device reports it; getRawScreenWidth and getRawScreenHeight reorder
   * it to match the current orientation.
   */
  private int rawScreenWidth;
  private int rawScreenHeight;
  /**
   * Drives flings, slides and settle animations; updateScrollAnimation reads its position on each
   * ScrollTask step.
   */
  private Scroller scroller;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleGestureDetector;

  /**
   * The manager gets the first chance at touches, taps, scrolls, flings and scale gestures; null
   * is rejected, so it can be replaced but never cleared through this setter.
   */
  public void setUIExtensionsManager(UIExtensionsManager extensionsManager)
  {
    if (extensionsManager == null) {
      throw new NullPointerException("UIExtensionsManager can not be null");
    }
    this.extensionsManager = extensionsManager;
  }
  public UIExtensionsManager getUIExtensionsManager() {
    return this.extensionsManager;
  }
  /**
   * Replaced by applyViewStatus when a full apply is requested or the layout mode or variant
   * changes, and set to null by resetDocState; several gesture paths check it for null before use.
   */
  private PageLayout layoutStrategy = null;

  /**
   * Only pages the current layout pass needs keep a view here; updateVisiblePages moves the rest
   * into recycledPageViews.
   */
  private SparseArray<PageView> pageViews;

  /**
   * Pool that obtainPageView draws from, oldest first; recycleAllPageViews empties both this pool
   * and pageViews.
   */
  private LinkedList<PageView> recycledPageViews;
  private DocumentController docController;

  /**
   * Mutable state shared by the layout strategies and gesture callbacks: current page, scroll
   * position, zoom, layout mode, gesture and scroll states, and per-gesture flags.
   */
  private ViewStatus viewStatus;
  /**
   * -1 means not yet read; getPageCount fills it on first success and resetDocument sets it back
   * to -1 for the next document.
   */
  private int cachedPageCount = -1;
  /**
   * Created by setDoc on first need and dropped by resetDocument, so every document gets a fresh
   * task with default targets.
   */
  private OperationTask operationTask = null;
  private UIExtensionsManager extensionsManager = null;

  /**
   * Built lazily by getThumbnailView and dropped by resetViewState so a new document gets a new
   * thumbnail list.
   */
  private ThumbListView thumbnailView = null;

  /**
   * Plain lists: the same listener can be added twice and is then notified twice, and notification
   * follows registration order.
   */
  private ArrayList<IDocEventListener> docEventListeners = new ArrayList();
  private ArrayList<IPageEventListener> pageEventListeners = new ArrayList();
  private List<IRecoveryEventListener> recoveryEventListeners = new ArrayList();
  private ArrayList<IDrawEventListener> drawEventListeners = new ArrayList();
  private ArrayList<ITouchEventListener> touchEventListeners = new ArrayList();
  private ArrayList<IGestureEventListener> gestureEventListeners = new ArrayList();
  private ArrayList<IScaleGestureEventListener> scaleGestureEventListeners = new ArrayList();
  private ArrayList<IDoubleTapEventListener> doubleTapEventListeners = new ArrayList();

  /**
   * Return values of getSwipeDirection, used by onScroll, canFlingFromEdge and the single-page
   * flingPages.
   */
  protected static final int MOVING_DIAGONALLY = 0;

  protected static final int MOVING_LEFT = 1;

  protected static final int MOVING_RIGHT = 2;

  protected static final int MOVING_UP = 3;

  protected static final int MOVING_DOWN = 4;
  /**
   * When false, recoverForOOM returns at once, so neither low memory nor error 10 reloads the
   * document.
   */
  public boolean shouldRecover = true;

  /**
   * Set from open results and from a failed page count; finishDocOpen passes it to onDocOpened.
   */
  private int lastErrorCode = 0;

  /**
   * -1 after a reset, 1 while the first layout is pending, 2 to 6 when a page, layout mode, zoom,
   * zoom mode or night mode request arrived before that layout ran, and 0 once OperationTask has
   * run; requests are applied at once only at 0, and a later request overwrites an earlier pending
   * one.
   */
  private int operationMode = -1;

  /**
   * Scroller position seen at the previous animation step; every startScroll or fling starts at
   * (0,0), so these are reset to 0 first and each step adds only the difference to pageOffsetX/Y.
   */
  protected int mScrollLastX;

  protected int mScrollLastY;

  /**
   * Back history of ViewStackEntry objects, newest last; mNextViewStack holds the forward history.
   */
  protected ArrayList<ViewStackEntry> mPreViewStack;

  protected ArrayList<ViewStackEntry> mNextViewStack;

  /**
   * Displacement in view pixels that scrolls, flings and zoom anchoring accumulate; each
   * onLayoutPass of both layouts folds it into the current page's bounds and resets it to 0.
   */
  private int pageOffsetX;

  private int pageOffsetY;

  /**
   * Total drag since the last ACTION_DOWN, used only to pick the swipe direction for the
   * horizontal lock in onScroll.
   */
  private int scrollDeltaX;

  private int scrollDeltaY;
  // 0: nobody owns the gesture, 1: a touch listener owns it, 2: the extensions manager owns it
  private int touchState;
  /**
   * Page view that took ACTION_DOWN when the extensions manager accepted the gesture; later events
   * of that gesture are sent with its page index even if the finger leaves the page.
   */
  private PageView touchedPageView;
  /**
   * Double-tap position set by beginTouchMode; updateScrollAnimation keeps this point fixed while
   * it steps the zoom.
   */
  private PointF anchorPoint;
  /**
   * Scratch points are static and so shared by every instance; each callback overwrites them, so
   * their values hold only until the next touch callback.
   */
  private static Point touchPoint = new Point();
  private static PointF touchPointF = new PointF();
  private static PointF scratchPointF = new PointF();

  /**
   * Listeners are appended without a duplicate check and removed by equality.
   */
  public void registerDocEventListener(IDocEventListener listener)
  {
    this.docEventListeners.add(listener);
  }

  public void unregisterDocEventListener(IDocEventListener listener) {
    this.docEventListeners.remove(listener);
  }

  public void registerPageEventListener(IPageEventListener listener) {
    this.pageEventListeners.add(listener);
  }

  public void unregisterPageEventListener(IPageEventListener listener) {
    this.pageEventListeners.remove(listener);
  }

  /**
   * Unlike the other lists, recovery listeners are added only when not already present.
   */
  public void registerRecoveryEventListener(IRecoveryEventListener listener) {
    if (!this.recoveryEventListeners.contains(listener))
      this.recoveryEventListeners.add(listener);
  }

  public void unregisterRecoveryEventListener(IRecoveryEventListener listener)
  {
    if (this.recoveryEventListeners.contains(listener))
      this.recoveryEventListeners.remove(listener);
  }

  public void registerDrawEventListener(IDrawEventListener listener) {
    this.drawEventListeners.add(listener);
  }

  public void unregisterDrawEventListener(IDrawEventListener listener) {
    this.drawEventListeners.remove(listener);
  }

  public void registerTouchEventListener(ITouchEventListener listener) {
    this.touchEventListeners.add(listener);
  }

  public void unregisterTouchEventListener(ITouchEventListener listener) {
    this.touchEventListeners.remove(listener);
  }

  public void registerGestureEventListener(IGestureEventListener listener) {
    this.gestureEventListeners.add(listener);
  }

  public void unregisterGestureEventListener(IGestureEventListener listener) {
    this.gestureEventListeners.remove(listener);
  }

  public void registerScaleGestureEventListener(IScaleGestureEventListener listener) {
    this.scaleGestureEventListeners.add(listener);
  }

  public void unregisterScaleGestureEventListener(IScaleGestureEventListener listener) {
    this.scaleGestureEventListeners.remove(listener);
  }

  public void registerDoubleTapEventListener(IDoubleTapEventListener listener) {
    this.doubleTapEventListeners.add(listener);
  }

  public void unregisterDoubleTapEventListener(IDoubleTapEventListener listener) {
    this.doubleTapEventListeners.remove(listener);
  }

  /**
   * Both constructors end in init, so views built in code and from XML share the same setup.
   */
  public OFDViewCtrl(Context cx)
  {
    super(cx);
    init(cx);
  }

  public OFDViewCtrl(Context cx, AttributeSet as) {
    super(cx, as);
    init(cx);
  }

  /**
   * Order matters: screen metrics are read before anything asks for screen sizes, and
   * docController and viewStatus exist before any open call, so isDocumentOpened returns false
   * rather than failing before a document is set.
   */
  private void init(Context cx) {
    this.selfRef = this;
    this.context = cx;

    initScreenMetrics();

    this.docController = new DocumentController(this);
    // ViewGroup skips onDraw by default; this turns it on, since pages are painted only from
    // onDraw.
    setWillNotDraw(false);
    setBackgroundColor(Color.argb(255, 225, 225, 225));
    setDrawingCacheEnabled(true);

    this.viewStatus = new ViewStatus();
    this.mPreViewStack = new ArrayList();
    this.mNextViewStack = new ArrayList();

    this.recycledPageViews = new LinkedList();

    // Initial capacity of 4, enough for the current page and its neighbours in single mode without
    // growth.
    this.pageViews = new SparseArray(4);
    this.scroller = new Scroller(cx);
    this.gestureDetector = new GestureDetector(cx, this);
    this.scaleGestureDetector = new ScaleGestureDetector(cx, this);

    // RenderConfig.lowCpuMode is static, so one view on a single-core device turns it on for the
    // whole process.
    RenderConfig.lowCpuMode = Runtime.getRuntime().availableProcessors() <= 1;
  }

  /**
   * A focused annotation forces a software layer whatever type was asked for, and the layer call
   * is made only on API levels above HONEYCOMB.
   */
  protected void _setLayerType(int type) {
    if ((this.doc != null) && (this.extensionsManager != null) && (this.extensionsManager.getFocusAnnot() != null))
      type = View.LAYER_TYPE_SOFTWARE;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
      setLayerType(type, null);
  }

  /**
   * Runs from RecoverTask on the UI thread. Listeners hear onWillRecover first; if
   * RecoveryManager.reloadDoc throws, the controller is marked not busy and onRecovered still
   * fires, with a toast only for error 10. On success recovering stays true across setDoc, so a
   * recoverForOOM triggered meanwhile only shows a toast instead of starting a second reload.
   */
  private void recoverDocument() {
    onWillRecover();
    this.docController.setBusy(true);
    PDFDoc doc = null;
    try {
      doc = RecoveryManager.reloadDoc(this.doc);
    } catch(OFDException e) {
      if (e.getLastError() == 10)
        Toast.makeText(this.context, "It`s out of memory and can`t recover.", Toast.LENGTH_LONG)
          .show();
      this.docController.setBusy(false);
      onRecovered();
      return;
    }

    this.viewStatus.recovering = true;
    Toast.makeText(this.context, "It`s out of memory and on recovering.", Toast.LENGTH_LONG)
      .show();
    setDoc(doc);
    this.viewStatus.recovering = false;
    onRecovered();
  }

  /**
   * A request while a recovery is running only shows a toast; otherwise the reload is posted
   * instead of run, so it happens after the current callback returns.
   */
  public void recoverForOOM() {
    if (this.viewStatus.recovering) {
      Toast.makeText(this.context, "It`s out of memory and can`t recover.", Toast.LENGTH_LONG)
        .show();
      return;
    }
    if (!this.shouldRecover) {
      return;
    }

    post(new RecoverTask(this));
  }

  /**
   * Drops every page view and the controller cache and lays out again, so the pages needed on
   * screen are recreated from scratch.
   */
  protected void doForOOM()
  {
    if (this.docController != null) {
      recycleAllPageViews();
      this.docController.clearCache();

      _layoutPages();
    }
  }

  private void setOperationMode(int newMode) {
    this.operationMode = newMode;
  }

  /**
   * Clamps currentPage into [0, pageCount): with 5 pages, 7 becomes 0 rather than 4, and -2
   * becomes 0. applyAll then builds a fresh layout strategy for the stored layout mode before the
   * first layout pass.
   */
  private void normalizeCurrentPage() {
    if (this.viewStatus.currentPage >= getPageCount()) {
      this.viewStatus.currentPage = 0;
    }
    if (this.viewStatus.currentPage < 0) {
      this.viewStatus.currentPage = 0;
    }
    applyViewStatus(this.viewStatus, true, null);
  }

  /**
   * First layout pass creates the page views; only after that is the controller told the document
   * is ready and listeners told it opened, with lastErrorCode.
   */
  private void finishDocOpen() {
    _layoutPages();
    _setLayerType(View.LAYER_TYPE_SOFTWARE);

    this.docController.onDocumentReady();
    notifyDocOpened(this.doc, this.lastErrorCode);
  }

  /**
   * Old history positions belong to the previous document, so both stacks are cleared.
   */
  private void resetViewState() {
    this.mPreViewStack.clear();
    this.mNextViewStack.clear();
    this.thumbnailView = null;
  }

  /**
   * Order: listeners hear onDocWillOpen, old page views and the pending operation are dropped,
   * controller and history reset, then the document attached. The page count is read fresh because
   * resetDocument cleared the cache. Only with at least one page is docOpened set and the first
   * layout posted; with 0 pages or an unreadable count nothing is posted and no onDocOpened comes
   * from here.
   */
  public void setDoc(PDFDoc doc) {
    if (doc == null) {
      throw new NullPointerException("The OFD document can not be null.");
    }
    notifyDocWillOpen();
    resetDocument();
    this.docController.resetState();
    resetViewState();
    this.doc = doc;
    if (this.viewStatus == null) this.viewStatus = new ViewStatus();
    if (getPageCount() > 0) {
      this.viewStatus.docOpened = true;
      this.operationMode = 1;
      if (this.operationTask == null)
        this.operationTask = new OperationTask(this);
      // Posted rather than run inline; page, zoom, layout and night mode requests arriving before
      // it runs are stored for it instead of applied.
      post(this.operationTask);
    }
  }

  public PDFDoc getDoc() {
    return this.doc;
  }

  /**
   * On failure returns -1 without caching it and records the error, so the next call asks the
   * document again.
   */
  public int getPageCount() {
    if (this.doc == null) {
      throw new NullPointerException("OFDVewer: ofddocument is null while count pages");
    }

    if (this.cachedPageCount == -1) {
      try {
        this.cachedPageCount = this.doc.getPageCount();
      } catch (OFDException e) {
        this.lastErrorCode = e.getLastError();
        return -1;
      }
    }
    return this.cachedPageCount;
  }

  /**
   * Error 10 is handled as out of memory: during a recovery listeners get onDocOpened with it, and
   * in every case recovery is requested. Any other result records the error code; success with
   * code 0 goes through setDoc, which reports the open later from finishDocOpen, while failures
   * are reported to listeners at once.
   */
  public void openDoc(String inputPath, byte[] password)
  {
    this.docController.openDocument(inputPath, password, new ResultCallback<PDFDoc, Integer, Integer>() {
      @Override
      public void onResult(boolean success, PDFDoc doc, Integer errorCode, Integer arg) {
        if (errorCode.intValue() == 10) {
          if ((OFDViewCtrl.this.viewStatus != null) && (OFDViewCtrl.this.viewStatus.recovering)) {
            OFDViewCtrl.this.notifyDocOpened(doc, errorCode.intValue());
          }
          OFDViewCtrl.this.recoverForOOM();
          return;
        }
        OFDViewCtrl.this.lastErrorCode = errorCode;
        if ((success) && (errorCode.intValue() == 0))
          OFDViewCtrl.this.setDoc(doc);
        else
          OFDViewCtrl.this.notifyDocOpened(doc, errorCode.intValue());
      }
    });
  }

  /**
   * Same result handling as openDoc, with the document read from the given bytes instead of a
   * path.
   */
  public void openDocFromMemory(byte[] inputStream, byte[] password)
  {
    this.docController.openDocumentFromMemory(inputStream, password, new ResultCallback<PDFDoc, Integer, Integer>() {
      @Override
      public void onResult(boolean success, PDFDoc doc, Integer errorCode, Integer arg) {
        if (errorCode.intValue() == 10) {
          if ((OFDViewCtrl.this.viewStatus != null) && (OFDViewCtrl.this.viewStatus.recovering)) {
            OFDViewCtrl.this.notifyDocOpened(doc, errorCode.intValue());
          }
          OFDViewCtrl.this.recoverForOOM();
          return;
        }
        OFDViewCtrl.this.lastErrorCode = errorCode;
        if ((success) && (errorCode.intValue() == 0))
          OFDViewCtrl.this.setDoc(doc);
        else
          OFDViewCtrl.this.notifyDocOpened(doc, errorCode.intValue());
      }
    });
  }

  /**
   * A fresh ViewStatus forgets zoom, layout mode, night mode and docOpened; layoutStrategy stays
   * null until applyViewStatus builds one for the next document.
   */
  private void resetDocState() {
    this.layoutStrategy = null;
    this.viewStatus = new ViewStatus();
    this.scrollDeltaX = (this.scrollDeltaY = 0);
    this.pageOffsetX = (this.pageOffsetY = 0);
    this.mScrollLastX = (this.mScrollLastY = 0);
    this.anchorPoint = null;
    this.docController.resetState();
  }

  /**
   * Does nothing unless a document is open. Listeners get onDocWillClose before the controller
   * closes; all state is reset only in the result callback, and error 10 requests recovery instead
   * of resetting.
   */
  public void closeDoc() {
    if ((this.docController == null) || (!isDocumentOpened()))
      return;
    notifyDocWillClose(this.doc);
    if (this.doc != null) {
      this.docController.closeDocument(this.doc, new ResultCallback<PDFDoc, Integer, Integer>() {
        @Override
        public void onResult(boolean success, PDFDoc doc, Integer errorCode, Integer arg) {
          if (errorCode.intValue() == 10) {
            OFDViewCtrl.this.recoverForOOM();
            return;
          }
          OFDViewCtrl.this.resetDocument();
          OFDViewCtrl.this.resetDocState();
          OFDViewCtrl.this.resetViewState();
          // Clears the static RenderConfig reference so it no longer points at the closed
          // document.
          RenderConfig.cachedDoc = null;
          OFDViewCtrl.this.notifyDocClosed(doc, errorCode.intValue());
        }
      });
    }
  }

  /**
   * Returns silently when no document is open or the path is null, empty or only whitespace ("  "
   * trims to length 0); error 10 from the save requests recovery instead of notifying.
   */
  public void saveDoc(String outputPath, int fileSaveOption) {
    if ((this.docController == null) || (!isDocumentOpened()))
      return;
    if ((outputPath == null) || (outputPath.trim().length() < 1)) {
      return;
    }
    notifyDocWillSave(this.doc);

    this.docController.saveDocument(this.doc, outputPath, fileSaveOption, new ResultCallback<PDFDoc, Integer, Integer>() {
      @Override
      public void onResult(boolean success, PDFDoc doc, Integer errorCode, Integer arg) {
        if (errorCode.intValue() == 10) {
          OFDViewCtrl.this.recoverForOOM();
          return;
        }
        OFDViewCtrl.this.notifyDocSaved(doc, errorCode.intValue());
      }
    });
  }

  /**
   * Reads the flag set by setDoc and cleared by resetDocState through a new ViewStatus.
   */
  protected boolean isDocumentOpened() {
    return this.viewStatus.docOpened;
  }

  protected ViewStatus getViewStatus() {
    return this.viewStatus;
  }
  /**
   * Clamps pos to [0, screenWidth*zoom - screenWidth], e.g. 0..1080 at width 1080 and zoom 2,
   * keeps the page's current vertical position, and passes negated values because scrollX is the
   * page's left edge in view coordinates. The current page must already have a view.
   */
  public void setHScrollPos(int pos) {
    PageView v = this.pageViews.get(this.viewStatus.currentPage);
    float xPos = pos;
    float yPos = Math.abs(v.getTop());
    if (xPos < 0.0F)
      xPos = 0.0F;
    if (xPos > getScreenWidth() * this.viewStatus.zoom - getScreenWidth())
      xPos = getScreenWidth() * this.viewStatus.zoom - getScreenWidth();
    scrollToPage(this.viewStatus.currentPage, -xPos, -yPos);
    post(new ScrollTask(this));
  }
  /**
   * In single mode pos is an offset inside the current page. In continuous mode it is
   * document-wide: the loop adds each page's scaled height (zoom*height*viewWidth/width) plus the
   * gap until the sum passes pos. With view width 1000, zoom 1, 500x700 pages and gap 10, each
   * page adds 1410, so pos 1500 scrolls to page 1 with 90 left over.
   */
  public void setVScrollPos(int pos) {
    PageView v = this.pageViews.get(this.viewStatus.currentPage);

    int height = 0;
    if (this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) {
      scrollToPage(this.viewStatus.currentPage, -Math.abs(v.getLeft()), -pos);
      post(new ScrollTask(this));

      return;
    }
    SparseArray<DocumentController.PageSizeInfo> sizes = this.docController.getPageSizes();

    float totallength = 0.0F;
    float temp = 0.0F;
    int i = 0;

    while (i < sizes.size()) {
      totallength += this.viewStatus.zoom * sizes.get(i).pageSize.y * getWidth() / sizes.get(i).pageSize.x + this.viewStatus.pageGap;
      if (totallength > pos) {
        height = (int)(pos - temp);
        break;
      }

      temp = totallength;

      i++;
    }
    scrollToPage(i, -Math.abs(v.getLeft()), -height);

    post(new ScrollTask(this));
  }

  /**
   * The current page's left edge negated; in single mode a page shifted right of the view edge
   * reports 0.
   */
  public int getHScrollPos() {
    PageView v = this.pageViews.get(this.viewStatus.currentPage);
    int rst = -v.getLeft();
    if ((this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) && (rst < 0)) {
      return 0;
    }
    return rst;
  }

  /**
   * In continuous mode the length of all earlier pages is added, making the result document-wide;
   * in single mode negatives are reported as 0.
   */
  public int getVScrollPos() {
    int vContinueLength = 0;
    if (this.viewStatus.layoutMode == PAGELAYOUTMODE_CONTINUOUS)
      vContinueLength = getVContinueLength(this.viewStatus.currentPage);
    PageView v = this.pageViews.get(this.viewStatus.currentPage);
    int rst = vContinueLength - v.getTop();
    if ((this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) && (rst < 0)) {
      return 0;
    }
    return rst;
  }

  /**
   * Sums scaled heights of the pages before currentPage with the same formula as setVScrollPos,
   * then one gap per earlier page. With width 1000, zoom 1, two earlier 500x700 pages and gap 10:
   * 1400+1400+20 = 2820. A page whose size is not yet known ends the sum early, but the full gap
   * count is still added.
   */
  private int getVContinueLength(int currentPage)
  {
    SparseArray<DocumentController.PageSizeInfo> sizes = this.docController.getPageSizes();
    float length = 0.0F;
    for (int i = 0; i < currentPage; i++)
    {
      if (sizes.get(i) == null) {
        Log.d("OFDViewCtrl", "getVContinueLength, the count of page size array is less than page index! please wait. ");

        break;
      }

      length += this.viewStatus.zoom * sizes.get(i).pageSize.y * getWidth() / sizes.get(i).pageSize.x;
    }
    length += currentPage * this.viewStatus.pageGap;

    return (int)length;
  }

  /**
   * Continuous: length up to pageCount minus one gap, since no gap follows the last page. Single:
   * the current page view's height.
   */
  public int getVScrollRange() {
    int per = 0;
    if (this.viewStatus.layoutMode == PAGELAYOUTMODE_CONTINUOUS)
      per = getVContinueLength(getPageCount()) - this.viewStatus.pageGap;
    else {
      per = this.pageViews.get(this.viewStatus.currentPage).getHeight();
    }
    return per;
  }

  public int getHScrollRange() {
    return this.pageViews.get(this.viewStatus.currentPage).getWidth();
  }

  /**
   * -1 when no document is open.
   */
  public int getCurrentPage()
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return -1;
    }
    return this.viewStatus.currentPage;
  }

  /**
   * Single mode always reports only currentPage, even when neighbour views exist. Continuous mode
   * collects pages whose bounds meet the view rectangle, in ascending index order, or returns null
   * if none does.
   */
  public int[] getVisiblePages()
  {
    int[] visiblePages = null;
    if ((this.docController == null) || (!isDocumentOpened()))
      return null;
    if (this.pageViews.size() == 0) {
      return null;
    }
    if (this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) {
      visiblePages = new int[] { this.viewStatus.currentPage };
    }
    else if (this.viewStatus.layoutMode == PAGELAYOUTMODE_CONTINUOUS) {
      int count = 0;
      int[] tempVisiblePages = new int[this.pageViews.size()];
      Rect screenRect = new Rect(0, 0, getWidth(), getHeight());
      for (int i = 0; i < this.pageViews.size(); i++) {
        PageView v = this.pageViews.valueAt(i);
        if ((Rect.intersects(v.bounds, screenRect)) || (v.bounds.contains(screenRect)) || (screenRect.contains(v.bounds))) {
          tempVisiblePages[count] = v.getPageIndex();
          count++;
        }
      }
      if (count == 0) return null;
      visiblePages = new int[count];
      for (int i = 0; i < count; i++)
        visiblePages[i] = tempVisiblePages[i];
    }
    return visiblePages;
  }

  /**
   * -1 when no document is open or the point falls between pages, e.g. in a gap.
   */
  public int getPageIndex(PointF screenPt)
  {
    if ((this.docController != null) && (isDocumentOpened())) {
      PageView pageView = getPageViewAtPoint(new Point((int)screenPt.x, (int)screenPt.y));
      if (pageView != null)
        return pageView.getPageIndex();
      return -1;
    }
    return -1;
  }

  /**
   * Scans in ascending key order and returns the first page view whose bounds contain the point.
   */
  protected PageView getPageViewAtPoint(Point pt) {
    for (int i = 0; i < this.pageViews.size(); i++) {
      PageView v = this.pageViews.valueAt(i);
      if (v.bounds.contains(pt.x, pt.y)) {
        return v;
      }
    }
    return null;
  }

  /**
   * 0 when the page has no view at the moment.
   */
  public int getPageViewWidth(int pageIndex) {
    PageView v = findPageView(pageIndex);
    if (v == null) {
      return 0;
    }
    return v.getWidth();
  }

  public int getPageViewHeight(int pageIndex) {
    PageView v = findPageView(pageIndex);
    if (v == null) {
      return 0;
    }
    return v.getHeight();
  }

  public int getDisplayViewWidth() {
    return getWidth();
  }

  public int getDisplayViewHeight() {
    return getHeight();
  }

  /**
   * Document notifications reach every listener; none can stop the others from being told.
   */
  private void notifyDocWillOpen()
  {
    for (IDocEventListener l : this.docEventListeners)
      l.onDocWillOpen();
  }

  private void notifyDocOpened(PDFDoc doc, int error) {
    for (IDocEventListener l : this.docEventListeners)
      l.onDocOpened(doc, error);
  }

  private void notifyDocWillClose(PDFDoc doc) {
    for (IDocEventListener l : this.docEventListeners)
      l.onDocWillClose(doc);
  }

  private void notifyDocClosed(PDFDoc doc, int error) {
    for (IDocEventListener l : this.docEventListeners)
      l.onDocClosed(doc, error);
  }

  private void notifyDocWillSave(PDFDoc doc) {
    for (IDocEventListener l : this.docEventListeners)
      l.onDocWillSave(doc);
  }

  private void notifyDocSaved(PDFDoc doc, int error) {
    for (IDocEventListener l : this.docEventListeners)
      l.onDocSaved(doc, error);
  }

  private void notifyPageVisible(int index)
  {
    for (IPageEventListener l : this.pageEventListeners)
      l.onPageVisible(index);
  }

  private void notifyPageInvisible(int index) {
    for (IPageEventListener l : this.pageEventListeners)
      l.onPageInvisible(index);
  }

  /**
   * Listeners hear nothing when the index did not change.
   */
  private void notifyPageChanged(int oldIndex, int newIndex) {
    if (oldIndex != newIndex)
      for (IPageEventListener l : this.pageEventListeners)
        l.onPageChanged(oldIndex, newIndex);
  }

  private void notifyPageJumped()
  {
    for (IPageEventListener l : this.pageEventListeners)
      l.onPageJumped();
  }

  protected void onWillRecover() {
    for (IRecoveryEventListener l : this.recoveryEventListeners)
      l.onWillRecover();
  }

  protected void onRecovered() {
    for (IRecoveryEventListener l : this.recoveryEventListeners)
      l.onRecovered();
  }

  protected void onDrawForControls(int pageIndex, Canvas canvas)
  {
    for (IDrawEventListener l : this.drawEventListeners)
      l.onDraw(pageIndex, canvas);
  }

  /**
   * Stops at the first listener that consumes the event; later listeners never see it.
   */
  private boolean notifyTouchEvent(MotionEvent event)
  {
    boolean result = false;
    for (ITouchEventListener l : this.touchEventListeners) {
      boolean ret = l.onTouchEvent(event);
      if (ret) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Same first-consumer rule; the result is that of the last listener asked.
   */
  private boolean notifySingleTapConfirmed(MotionEvent e)
  {
    boolean ret = false;
    for (IDoubleTapEventListener l : this.doubleTapEventListeners) {
      ret = l.onSingleTapConfirmed(e);
      if (ret) {
        break;
      }
    }
    return ret;
  }

  /**
   * When idle and the target page already has a view, it is initialised again with the
   * controller's size, or a default size when none is known. The jump goes to the page's top-left
   * corner (offsets 0,0) through gotoPage, which also records history.
   */
  private void gotoPageNow(int page_index)
  {
    if (this.operationMode == 0) {
      PageView v = this.pageViews.get(page_index);
      if (v != null) {
        PointF pageSize = this.docController.getPageSizeFor(page_index, v);
        if (pageSize != null)
          v.initPage(page_index, this.docController.getCachedPageSize(page_index), pageSize);
        else {
          if (pageSize == null) {
            pageSize = new PointF(ViewStatus.defaultOffsetX, ViewStatus.defaultOffsetY);
          }
          v.initPage(page_index, pageSize);
        }
      }
    }
    gotoPage(page_index, 0.0F, 0.0F);

    if (this.operationMode == 0)
      post(new ScrollTask(this));
  }

  /**
   * needsRelayout makes the next onLayoutPass put the page exactly at scrollX/scrollY instead of
   * moving it by pageOffset; the pass then runs at once.
   */
  private void scrollToPage(int pageIndex, float xPos, float yPos)
  {
    this.layoutStrategy.setPageAndOffset(pageIndex, (int)xPos, (int)yPos);
    this.viewStatus.needsRelayout = true;

    _layoutPages();
  }

  /**
   * An out-of-range index throws InvalidParameterException and the current page is a no-op. While
   * the first layout is pending the request is only stored and replayed by OperationTask.
   */
  public void gotoPage(int page_index) {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return;
    }
    if ((page_index < 0) || (page_index > getPageCount() - 1)) {
      throw new InvalidParameterException("The page index is invalid.");
    }
    if (page_index == this.viewStatus.currentPage)
      return;
    recoverIfLowMemory();
    if (this.operationMode == 0) {
      gotoPageNow(page_index);
      return;
    }
    this.operationMode = 2;
    this.operationTask.setTargetPage(page_index);
  }

  /**
   * Each wrapper returns early at the edge; gotoLastPage and gotoNextPage read the page count and
   * so need a document set.
   */
  public void gotoFirstPage()
  {
    if (this.viewStatus.currentPage == 0)
      return;
    gotoPage(0);
  }

  public void gotoLastPage() {
    if (this.viewStatus.currentPage == getPageCount() - 1)
      return;
    gotoPage(getPageCount() - 1);
  }

  public void gotoPrevPage() {
    if (this.viewStatus.currentPage == 0)
      return;
    gotoPage(this.viewStatus.currentPage - 1);
  }

  public void gotoNextPage() {
    if (this.viewStatus.currentPage == getPageCount() - 1)
      return;
    gotoPage(this.viewStatus.currentPage + 1);
  }

  /**
   * Fit scale from the view size, whole page in single mode and width only in continuous mode, but
   * an existing page view's own fit scale wins. View 1000x1600, page 500x1000: single gives min(2,
   * 1.6) = 1.6, continuous 2.
   */
  protected float getPageMatchScale(int pageIndex, float pageWidth, float pageHeight)
  {
    float scale = 1.0F;
    if (this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE)
      scale = Math.min(getWidth() / pageWidth, getHeight() / pageHeight);
    else if (this.viewStatus.layoutMode == PAGELAYOUTMODE_CONTINUOUS)
      scale = getWidth() / pageWidth;
    PageView v = this.pageViews.get(pageIndex);
    if (v != null)
      scale = v.getFitScale();

    return scale;
  }

  /**
   * The strategy decides: one global zoom in the base class, a per-page zoom in SinglePageLayout.
   */
  protected float getPageScale(int pageIndex) {
    return this.layoutStrategy.getPageZoom(pageIndex);
  }

  /**
   * A keyed lookup first, then a scan of all views in case a stored view's index differs from its
   * key.
   */
  private PageView findPageView(int pageIndex) {
    PageView pageView = this.pageViews.get(pageIndex);
    if ((pageView != null) && (pageView.getPageIndex() == pageIndex))
      return pageView;
    for (int i = 0; i < this.pageViews.size(); i++) {
      PageView v = this.pageViews.valueAt(i);
      if ((v != null) && (v.getPageIndex() == pageIndex))
        return v;
    }
    return null;
  }

  /**
   * History is cleared because saved positions belong to the old layout. A copy of the status with
   * the new mode passes through pageLayoutWillChange (recycles every view), applyViewStatus (new
   * strategy and rescaled zoom from the current page's PDF size) and a new layout pass.
   */
  private void applyPageLayoutMode(int mode)
  {
    clearViewStacks();
    PageView tempPageView = findPageView(this.viewStatus.currentPage);
    PointF pdfSize = null;
    if (tempPageView != null)
      pdfSize = tempPageView.getPdfSize();
    ViewStatus vs = new ViewStatus(this.viewStatus);
    vs.layoutMode = mode;
    pageLayoutWillChange(vs);
    applyViewStatus(vs, false, pdfSize);
    pageLayoutChanged(this.viewStatus);

    if (this.operationMode == 0)
      post(new ScrollTask(this));
  }

  /**
   * Unknown modes are ignored, and without an open document the mode is only stored in viewStatus
   * for the next first layout.
   */
  public void setPageLayoutMode(int mode)
  {
    if (mode == this.viewStatus.layoutMode)
      return;
    // Only the two layout constants continue; the empty statement lets them fall past the else.
    if ((mode == PAGELAYOUTMODE_SINGLE) || (mode == PAGELAYOUTMODE_CONTINUOUS));
    else {
      return;
    }
    if ((this.docController == null) || (!isDocumentOpened())) {
      this.viewStatus.layoutMode = mode;
      return;
    }

    if (this.operationMode == 0) {
      applyPageLayoutMode(mode);
      return;
    }
    this.operationMode = 3;
    this.operationTask.setTargetLayoutMode(mode);
  }

  public int getPageLayoutMode() {
    return this.viewStatus.layoutMode;
  }

  /**
   * The target zoom is clamped to 1..8 and applied around the view's top-left corner. Fit width on
   * a 1000 px view with a 500-unit page and base scale 1 gives zoom 2.
   */
  private void applyZoomMode(int mode) {
    this.viewStatus.zoomMode = mode;
    float zoom = computeZoomForMode(mode);
    if (zoom < 1.0F)
      zoom = 1.0F;
    else if (zoom > 8.0F) {
      zoom = 8.0F;
    }
    applyZoomAt(new Point(0, 0), zoom);
  }

  /**
   * Without an open document the zoom mode is forced to CUSTOMIZE and zoom to 1, whatever was
   * asked.
   */
  public void setZoomMode(int mode) {
    if (mode == this.viewStatus.zoomMode)
      return;
    if ((mode >= ZOOMMODE_CUSTOMIZE) && (mode <= ZOOMMODE_ACTUALSIZE));
    else {
      return;
    }
    if ((this.docController == null) || (!isDocumentOpened())) {
      this.viewStatus.zoomMode = ZOOMMODE_CUSTOMIZE;
      this.viewStatus.zoom = 1.0F;
      return;
    }
    if (this.operationMode == 0) {
      applyZoomMode(mode);

      return;
    }
    this.operationMode = 5;
    this.operationTask.setTargetZoomMode(mode);
  }

  /**
   * Opens the page only to read its size and closes it in finally; returns null when reading
   * fails, so callers must handle null.
   */
  protected PointF getPageSize(int pageIndex)
  {
    PDFPage page = null;
    PointF pointF = null;
    try {
      page = this.doc.getPage(pageIndex);
      pointF = new PointF(page.getWidth(), page.getHeight());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (page != null) {
        try {
          this.doc.closePage(pageIndex);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return pointF;
  }

  /**
   * Uses the controller's cached size, else reads the page. Zoom is relative to the page view's
   * base scale: fit width is viewWidth/pageWidth/baseScale, so 1080/540/1.5 = 1.33. Actual size
   * scales 72 units per inch to the screen density: 480 dpi with base scale 1 gives 6.67. Without
   * a current page view the result is 1.
   */
  private float computeZoomForMode(int mode) {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return 1.0F;
    }
    PointF pageSize = this.docController.getCachedPageSize(this.viewStatus.currentPage);
    if (pageSize == null)
      pageSize = getPageSize(this.viewStatus.currentPage);
    if (pageSize == null)
      return 1.0F;
    float zoom = 1.0F;
    PageView v = this.pageViews.get(this.viewStatus.currentPage);
    if (v == null) {
      return zoom;
    }
    float baseScale = v.getBaseScale();

    switch (mode) {
    case ZOOMMODE_FITWIDTH:
      zoom = getWidth() / pageSize.x / baseScale;
      break;
    case ZOOMMODE_FITHEIGHT:
      zoom = getHeight() / pageSize.y / baseScale;
      break;
    case ZOOMMODE_FITPAGE:
      zoom = Math.min(getWidth() / pageSize.x, getHeight() / pageSize.y) / baseScale;

      break;
    case ZOOMMODE_ACTUALSIZE:
      if (v != null)
        zoom = getDensityDpi() / 72.0F / v.getBaseScale();
      break;
    }
    return zoom;
  }

  /**
   * Keeps the point at fixed on screen: with the page's left edge at 0 and at.x = 300, going from
   * zoom 1 to 2 gives ratio 2, so pageOffsetX becomes 300 - 600 = -300 and the content under x =
   * 300 stays there. gestureState 12 is held during the pass so requestLayout starts no passes of
   * its own; afterwards every view is invalidated to render at the new zoom.
   */
  private void applyZoomAt(Point at, float zoom) {
    this.pageOffsetX = (this.pageOffsetY = 0);
    float startZoom = this.viewStatus.zoom;
    this.viewStatus.gestureState = 12;
    this.layoutStrategy.setZoomValue(zoom);
    float zoomRatio = this.viewStatus.zoom / startZoom;
    PageView currentPage = this.pageViews.get(this.viewStatus.currentPage);
    if (currentPage != null) {
      int dx = at.x - (currentPage.getLeft() + this.pageOffsetX);
      int dy = at.y - (currentPage.getTop() + this.pageOffsetY);
      this.pageOffsetX = ((int)(this.pageOffsetX + (dx - zoomRatio * dx)));
      this.pageOffsetY = ((int)(this.pageOffsetY + (dy - zoomRatio * dy)));
    }
    _layoutPages();
    this.viewStatus.gestureState = 0;
    refreshPageViews();
    this.docController.refreshLayout();

    if (this.operationMode == 0)
      post(new ScrollTask(this));
  }

  /**
   * The equality check runs before clamping, so asking for 10 at current zoom 8 is clamped to 8
   * and applied again. Without an open document only the clamped zoom is stored.
   */
  public void setZoom(Point at, float zoom)
  {
    if (zoom == this.viewStatus.zoom)
      return;
    if (zoom < 1.0F)
      zoom = 1.0F;
    else if (zoom > 8.0F) {
      zoom = 8.0F;
    }
    if ((this.docController == null) || (!isDocumentOpened())) {
      this.viewStatus.zoom = zoom;
      return;
    }
    // No strategy means no layout is possible, so the request is dropped.
    if (this.layoutStrategy == null) { return; }

    if (this.operationMode == 0) {
      applyZoomAt(at, zoom);
      return;
    }
    this.operationMode = 4;
    this.operationTask.setTargetZoom(zoom);
    this.operationTask.setTargetOffset(at);
  }

  public void setZoom(float zoom) {
    setZoom(new Point(0, 0), zoom);
  }

  public float getZoom() {
    return this.viewStatus.zoom;
  }

  /**
   * With no page view yet, the first layout is done here, which covers a night mode request stored
   * before opening finished; otherwise every view is released, and the posted ScrollTask starts
   * rendering the pages on screen again.
   */
  private void refreshAllPages() {
    if (this.pageViews.size() == 0)
      finishDocOpen();
    else if (this.layoutStrategy != null) {
      this.layoutStrategy.releaseAll();
    }
    if (this.operationMode == 0)
      post(new ScrollTask(this));
  }

  /**
   * Page colours are static RenderConfig values, so they change for every viewer at once, even
   * with no document open.
   */
  public void setNightMode(boolean nightMode) {
    if (nightMode == this.viewStatus.nightMode) {
      return;
    }
    recoverIfLowMemory();
    if (nightMode) {
      RenderConfig.pageBackgroundColor = Color.argb(255, 0, 0, 27);
      RenderConfig.pageForegroundColor = Color.argb(255, 93, 91, 113);
    } else {
      RenderConfig.pageBackgroundColor = Color.WHITE;
      RenderConfig.pageForegroundColor = Color.BLACK;
    }
    if ((this.docController == null) || (!isDocumentOpened())) {
      this.viewStatus.nightMode = nightMode;
      return;
    }

    this.viewStatus.nightMode = nightMode;
    if (this.operationMode == 0) {
      refreshAllPages();
      return;
    }
    this.operationMode = 6;
  }

  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
  }

  /**
   * Null when no document is open; otherwise the controller builds the matrix, passing the page
   * view that may be null.
   */
  public Matrix getDisplayMatrix(int pageIndex)
  {
    if ((this.docController != null) && (isDocumentOpened())) {
      PageView v = findPageView(pageIndex);
      return this.docController.getDisplayMatrix(v, pageIndex);
    }
    return null;
  }

  /**
   * Each convert method copies the input into the output and converts the output in place,
   * returning the result of that conversion; null arguments throw NullPointerException.
   */
  public boolean convertPageViewPtToPdfPt(PointF pageVPt, PointF pdfPt, int pageIndex)
  {
    if ((pageVPt == null) || (pdfPt == null)) {
      throw new NullPointerException();
    }
    pdfPt.set(pageVPt);
    boolean ret = pageViewPtToPdf(pageIndex, pdfPt);
    if (ret) return true;
    return false;
  }

  public boolean convertPdfPtToPageViewPt(PointF pdfPt, PointF pageVPt, int pageIndex)
  {
    if ((pageVPt == null) || (pdfPt == null)) {
      throw new NullPointerException();
    }
    pageVPt.set(pdfPt);
    boolean ret = pdfPtToPageView(pageIndex, pageVPt);
    if (ret) return true;
    return false;
  }

  public boolean convertPdfRectToPageViewRect(RectF pdfRect, RectF pageVRect, int pageIndex)
  {
    if ((pdfRect == null) || (pageVRect == null)) {
      throw new NullPointerException();
    }
    pageVRect.set(pdfRect);
    boolean ret = pdfRectToPageView(pageIndex, pageVRect);
    if (ret) return true;
    return false;
  }

  public boolean convertPageViewRectToPdfRect(RectF pageVRect, RectF pdfRect, int pageIndex)
  {
    if ((pdfRect == null) || (pageVRect == null)) {
      throw new NullPointerException();
    }
    pdfRect.set(pageVRect);
    boolean ret = pageViewRectToPdf(pageIndex, pdfRect);
    if (ret) return true;
    return false;
  }

  /**
   * Page-view and display conversions use the page view itself and return false when the page has
   * no view at the moment.
   */
  public boolean convertPageViewRectToDisplayViewRect(RectF pageVRect, RectF dispVRect, int pageIndex)
  {
    if ((dispVRect == null) || (pageVRect == null)) {
      throw new NullPointerException();
    }

    dispVRect.set(pageVRect);
    boolean ret = pageViewRectToDisplay(pageIndex, dispVRect);
    if (ret) return true;
    return false;
  }

  public boolean convertDisplayViewRectToPageViewRect(RectF dispVRect, RectF pageVRect, int pageIndex)
  {
    if ((dispVRect == null) || (pageVRect == null)) {
      throw new NullPointerException();
    }

    pageVRect.set(dispVRect);
    boolean ret = displayRectToPageView(pageIndex, pageVRect);
    if (ret) return true;
    return false;
  }

  public boolean convertPageViewPtToDisplayViewPt(PointF pageVPt, PointF dispVPt, int pageIndex)
  {
    if ((pageVPt == null) || (dispVPt == null)) {
      throw new NullPointerException();
    }

    dispVPt.set(pageVPt);
    boolean ret = pageViewPtToDisplay(pageIndex, dispVPt);
    if (ret) return true;
    return false;
  }

  public boolean convertDisplayViewPtToPageViewPt(PointF dispVPt, PointF pageVPt, int pageIndex)
  {
    if ((pageVPt == null) || (dispVPt == null)) {
      throw new NullPointerException();
    }

    pageVPt.set(dispVPt);
    boolean ret = displayPtToPageView(pageIndex, pageVPt);
    if (ret) return true;
    return false;
  }

  /**
   * Nothing happens when the page has no view; after rendering ends a ScrollTask is posted so
   * layout and drawing catch up.
   */
  public void refresh(int pageIndex, Rect limitRectNullable) {
    PageView v = findPageView(pageIndex);
    if (v == null) return;
    v.renderRegion(limitRectNullable, new RenderTask.RenderCallback()
    {
      @Override
      public void onRenderDone(RenderTask task, boolean success) {
        OFDViewCtrl.this.post(new OFDViewCtrl.ScrollTask(OFDViewCtrl.this.selfRef));
      }
    });
  }

  /**
   * PDF conversions go through the controller, which receives the page view even when it is null.
   */
  private boolean pageViewRectToPdf(int pageIndex, RectF pageVRect) {
    PageView v = findPageView(pageIndex);
    return this.docController.toPageRect(v, pageIndex, pageVRect);
  }

  private boolean pdfRectToPageView(int pageIndex, RectF pdfRect) {
    PageView v = findPageView(pageIndex);
    return this.docController.toDisplayRect(v, pageIndex, pdfRect);
  }

  private boolean pageViewPtToPdf(int pageIndex, PointF pageVPt) {
    PageView v = findPageView(pageIndex);
    return this.docController.toPagePoint(v, pageIndex, pageVPt);
  }

  private boolean pdfPtToPageView(int pageIndex, PointF pdfPt) {
    PageView v = findPageView(pageIndex);
    return this.docController.toDisplayPoint(v, pageIndex, pdfPt);
  }

  private boolean pageViewRectToDisplay(int pageIndex, RectF pageVRect) {
    PageView v = findPageView(pageIndex);
    if (v == null)
      return false;
    return v.toDisplayRect(pageVRect);
  }

  private boolean displayRectToPageView(int pageIndex, RectF dispVRect) {
    PageView v = findPageView(pageIndex);
    if (v == null)
      return false;
    return v.toPageRect(dispVRect);
  }

  private boolean displayPtToPageView(int pageIndex, PointF dispVPt) {
    PageView v = findPageView(pageIndex);
    if (v == null)
      return false;
    return v.toPagePoint(dispVPt);
  }

  private boolean pageViewPtToDisplay(int pageIndex, PointF pageVPt) {
    PageView v = findPageView(pageIndex);
    if (v == null)
      return false;
    return v.toDisplayPoint(pageVPt);
  }

  /**
   * A new jump clears the forward history.
   */
  private void pushViewEntry(ViewStackEntry e) {
    this.mPreViewStack.add(e);
    this.mNextViewStack.clear();
  }
  private void clearViewStacks() {
    this.mPreViewStack.clear();
    this.mNextViewStack.clear();
  }
  public boolean hasPrevView() {
    return this.mPreViewStack.size() > 0;
  }
  public boolean hasNextView() {
    return this.mNextViewStack.size() > 0;
  }
  /**
   * Before going back, the entry records where going forward should return: the current position
   * when the forward stack is empty, else the position saved by the newest forward entry.
   * Positions are in PDF coordinates so they hold across zoom changes; a failed conversion falls
   * back to the page origin.
   */
  public void gotoPrevView() {
    if (this.mPreViewStack.size() == 0)
      return;
    PointF pt = new PointF();

    ViewStackEntry vse = this.mPreViewStack.get(this.mPreViewStack.size() - 1);
    if (this.mNextViewStack.size() == 0) {
      pt.set(-this.viewStatus.scrollX, -this.viewStatus.scrollY);
      if (!pageViewPtToPdf(this.viewStatus.currentPage, pt)) {
        pt.x = (pt.y = 0.0F);
      }
      vse.setTarget(this.viewStatus.currentPage, pt.x, pt.y);
    } else {
      ViewStackEntry vse1 = this.mNextViewStack.get(this.mNextViewStack.size() - 1);
      vse.setTarget(vse1.savedPage, vse1.savedX, vse1.savedY);
    }
    pt.set(vse.savedX, vse.savedY);
    if (!pdfPtToPageView(vse.savedPage, pt)) {
      pt.x = (pt.y = 0.0F);
    }
    scrollToPage(vse.savedPage, -pt.x, -pt.y);
    this.mPreViewStack.remove(vse);
    this.mNextViewStack.add(vse);
  }
  /**
   * Scrolls to the target recorded when this entry left the back stack and moves the entry back
   * onto it.
   */
  public void gotoNextView() {
    if (this.mNextViewStack.size() == 0)
      return;
    PointF pt = new PointF();

    ViewStackEntry vse = this.mNextViewStack.get(this.mNextViewStack.size() - 1);
    pt.set(vse.targetX, vse.targetY);
    if (!pdfPtToPageView(vse.targetPage, pt)) {
      pt.x = (pt.y = 0.0F);
    }
    scrollToPage(vse.targetPage, -pt.x, -pt.y);
    this.mNextViewStack.remove(vse);
    this.mPreViewStack.add(vse);
  }
  /**
   * at is in PDF page coordinates; after conversion the page is scrolled so that point sits at the
   * view's top-left. Invalid indices are ignored, unlike gotoPage(int). History grows and
   * onPageJumped fires only if the page changed or the PDF position moved by at least 1 unit on
   * either axis.
   */
  public void gotoPage(int pageIndex, PointF at) {
    if ((pageIndex < 0) || (pageIndex >= getPageCount())) {
      return;
    }
    recoverIfLowMemory();
    PointF oldPos = new PointF(-this.viewStatus.scrollX, -this.viewStatus.scrollY);
    if (!pageViewPtToPdf(this.viewStatus.currentPage, oldPos)) {
      oldPos.x = (oldPos.y = 0.0F);
    }
    ViewStackEntry vse = new ViewStackEntry(this.viewStatus.currentPage, oldPos.x, oldPos.y);

    PointF pt = new PointF(at.x, at.y);
    if (!pdfPtToPageView(pageIndex, pt)) {
      pt.x = (pt.y = 0.0F);
    }
    scrollToPage(pageIndex, -pt.x, -pt.y);

    oldPos.set(-this.viewStatus.scrollX, -this.viewStatus.scrollY);
    pageViewPtToPdf(this.viewStatus.currentPage, oldPos);
    if ((vse.savedPage != this.viewStatus.currentPage) || (Math.abs(vse.savedX - oldPos.x) >= 1.0F) || (Math.abs(vse.savedY - oldPos.y) >= 1.0F)) {
      pushViewEntry(vse);
      this.selfRef.notifyPageJumped();
    }

    post(new ScrollTask(this));
  }
  /**
   * x and y are page view offsets already, so no conversion is made; the history rule is the same
   * as in the PointF overload.
   */
  public void gotoPage(int pageIndex, float x, float y) {
    if ((pageIndex < 0) || (pageIndex >= getPageCount())) {
      return;
    }
    recoverIfLowMemory();
    PointF oldPos = new PointF(-this.viewStatus.scrollX, -this.viewStatus.scrollY);
    if (!pageViewPtToPdf(this.viewStatus.currentPage, oldPos)) {
      oldPos.x = (oldPos.y = 0.0F);
    }
    ViewStackEntry vse = new ViewStackEntry(this.viewStatus.currentPage, oldPos.x, oldPos.y);
    scrollToPage(pageIndex, -x, -y);

    oldPos.set(-this.viewStatus.scrollX, -this.viewStatus.scrollY);
    pageViewPtToPdf(this.viewStatus.currentPage, oldPos);
    if ((vse.savedPage != this.viewStatus.currentPage) || (Math.abs(vse.savedX - oldPos.x) >= 1.0F) || (Math.abs(vse.savedY - oldPos.y) >= 1.0F)) {
      pushViewEntry(vse);
      this.selfRef.notifyPageJumped();
    }

    post(new ScrollTask(this));
  }

  /**
   * Only page views whose bounds meet the canvas clip are drawn, in ascending page order.
   */
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if ((this.docController == null) || (!isDocumentOpened())) {
      return;
    }
    Rect dirty = canvas.getClipBounds();
    for (int i = 0; i < this.pageViews.size(); i++) {
      PageView v = this.pageViews.valueAt(i);
      if (Rect.intersects(v.bounds, dirty))
        v.draw(canvas);
    }
  }

  /**
   * Sizes below 10 px in either direction are ignored. Otherwise every page view is refitted and
   * the next pass puts the current page back at its saved scroll position.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);

    if ((w < 10) || (h < 10) || (this.docController == null) || (!isDocumentOpened()) || (this.layoutStrategy == null))
    {
      return;
    }
    if ((w != oldw) || (h != oldh)) {
      this.layoutStrategy.relayoutAll(w, h, oldw, oldh);
      this.viewStatus.needsRelayout = true;

      _layoutPages();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Reads the application's display metrics on every call, unlike the displayMetrics cached in
   * initScreenMetrics.
   */
  protected Point getScreenSize()
  {
    DisplayMetrics dm = this.context.getApplicationContext().getResources().getDisplayMetrics();

    return new Point(dm.widthPixels, dm.heightPixels);
  }

  /**
   * Empty because this class adds no child views; the layout strategies place page views with
   * setBounds and onDraw paints them.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
  }

  /**
   * Live views are recycled, then the pool is emptied too, so later passes create new views.
   */
  private void recycleAllPageViews() {
    int size = this.pageViews.size();
    for (int i = 0; i < size; i++) {
      this.pageViews.valueAt(i).recycle();
    }
    this.pageViews.clear();
    this.recycledPageViews.clear();
  }

  /**
   * operationTask becomes null so setDoc creates a fresh one, and the cached count is cleared for
   * the next document.
   */
  private void resetDocument()
  {
    recycleAllPageViews();
    _setLayerType(View.LAYER_TYPE_SOFTWARE);
    this.operationMode = -1;
    this.operationTask = null;
    this.cachedPageCount = -1;
  }

  /**
   * Page sizes and positions differ between modes, so every view is dropped instead of reused.
   */
  protected void pageLayoutWillChange(ViewStatus vs)
  {
    if (this.viewStatus.layoutMode == vs.layoutMode)
      return;
    recycleAllPageViews();
  }

  protected void pageLayoutChanged(ViewStatus oldStatus)
  {
    _layoutPages();
  }

  /**
   * A new strategy is built when forced or when mode or variant changes, with pageGap 20 for
   * single and 10 for continuous. Switching mode at a zoom other than 1 rescales the zoom: view
   * 1000x1600, page 500x1000 gives fitPage 1.6 and fitWidth 2, so zoom 2 in continuous becomes
   * 2*2/1.6 = 2.5 in single, clamped to 1..8.
   */
  private void applyViewStatus(ViewStatus newStatus, boolean applyAll, PointF pdfSizeNullable)
  {
    float zoom = newStatus.zoom;
    if ((applyAll) || (this.viewStatus.layoutMode != newStatus.layoutMode) || (this.viewStatus.layoutVariant != newStatus.layoutVariant))
    {
      if (newStatus.layoutMode != PAGELAYOUTMODE_CONTINUOUS) {
        newStatus.pageViewKind = 1;
        this.layoutStrategy = new SinglePageLayout();
        newStatus.pageGap = 20;
      } else {
        newStatus.pageViewKind = 1;
        this.layoutStrategy = new ContinuousPageLayout();
        newStatus.pageGap = 10;
      }

      if (this.viewStatus.layoutMode != newStatus.layoutMode) {
        float fitWidthZoom = 1.0F;
        float fitPageZoom = 1.0F;
        if (pdfSizeNullable != null) {
          fitPageZoom = Math.min(getWidth() / pdfSizeNullable.x, getHeight() / pdfSizeNullable.y);

          fitWidthZoom = getWidth() / pdfSizeNullable.x;
        }
        if (this.viewStatus.zoom != 1.0F) {
          float fitCurrentZoom = 1.0F;
          if (newStatus.layoutMode == PAGELAYOUTMODE_SINGLE)
            fitCurrentZoom = fitWidthZoom / fitPageZoom;
          else if (newStatus.layoutMode == PAGELAYOUTMODE_CONTINUOUS) {
            fitCurrentZoom = fitPageZoom / fitWidthZoom;
          }

          zoom = Math.min(8.0F, Math.max(1.0F, this.viewStatus.zoom * fitCurrentZoom));
        }
      }
    }
    this.viewStatus = new ViewStatus(newStatus);
    this.viewStatus.zoom = zoom;
  }

  /**
   * True while an animation state is set or a zoom is being applied (gestureState 12).
   */
  protected boolean isAutoScrolling()
  {
    return (this.viewStatus.scrollState != 0) || (this.viewStatus.gestureState == 12);
  }

  /**
   * Every scroll, zoom and page change ends here: one strategy pass, then a redraw request.
   */
  protected void _layoutPages()
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return;
    }
    this.layoutStrategy.onLayoutPass();

    invalidate();
  }

  /**
   * Driven by ScrollTask posts. While the Scroller runs, each step adds the change since the last
   * step to pageOffsetX/Y, lays out and reposts. Once it has finished and no finger is down, it
   * either steps a double-tap zoom or settles: scroll state 0, software layer, controller refresh
   * and rendering for pages on screen.
   */
  private void updateScrollAnimation()
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return;
    }
    if (!this.scroller.isFinished()) {
      this.scroller.computeScrollOffset();
      int x = this.scroller.getCurrX();
      int y = this.scroller.getCurrY();
      this.pageOffsetX += x - this.mScrollLastX;
      this.pageOffsetY += y - this.mScrollLastY;
      this.mScrollLastX = x;
      this.mScrollLastY = y;
      if ((this.pageOffsetX != 0) || (this.pageOffsetY != 0))
        _layoutPages();
      post(new ScrollTask(this));
    } else {
      if (this.viewStatus.touchActive) {
        return;
      }
      // scroll states 4 and 5 animate a double-tap zoom in or out
      if ((this.viewStatus.scrollState == 4) || (this.viewStatus.scrollState == 5)) {
        PageView pv = this.pageViews.get(this.viewStatus.currentPage);
        if (pv != null) {
          float oldZoom = this.viewStatus.zoom;
          float newZoom = oldZoom;
          // Each step multiplies zoom by 1.3 or 0.7692308 around anchorPoint, limited to 1..4:
          // zoom in goes 1, 1.3, 1.69, 2.20, 2.86, 3.71, 4 and stops, since steps continue only
          // while zoom is strictly between 1 and 4. From above 4, one step in either direction
          // lands on 4.
          float fy = 1.3F;
          if (this.viewStatus.scrollState == 5)
            fy = 0.7692308F;
          newZoom = Math.min(4.0F, Math.max(1.0F, fy * oldZoom));
          if ((this.viewStatus.scrollState == 4) &&
            (oldZoom > 4.0F)) {
            newZoom = 4.0F;
          }

          this.layoutStrategy.setZoomValue(newZoom);
          float zoomRatio = this.viewStatus.zoom / oldZoom;
          int dx = (int)this.anchorPoint.x - (pv.getLeft() + this.pageOffsetX);
          int dy = (int)this.anchorPoint.y - (pv.getTop() + this.pageOffsetY);
          this.pageOffsetX = ((int)(this.pageOffsetX + (dx - zoomRatio * dx)));
          this.pageOffsetY = ((int)(this.pageOffsetY + (dy - zoomRatio * dy)));
          _layoutPages();
          if ((1.0F < this.viewStatus.zoom) && (this.viewStatus.zoom < 4.0F)) {
            post(new ScrollTask(this));
          } else
          {
            // The zoom has reached 1 or 4, so the animation ends and every view renders at the
            // final size.
            this.viewStatus.scrollState = 0;
            _setLayerType(View.LAYER_TYPE_SOFTWARE);
            this.docController.refreshLayout();
            refreshPageViews();
          }
        } else {
          this.viewStatus.scrollState = 0;
          _setLayerType(View.LAYER_TYPE_SOFTWARE);
          this.docController.refreshLayout();
        }
      }
      else
      {
        this.viewStatus.scrollState = 0;
        _setLayerType(View.LAYER_TYPE_SOFTWARE);
        this.docController.refreshLayout();
        _layoutPages();
        Rect screenBox = new Rect(0, 0, getWidth(), getHeight());
        // Pages on screen start rendering. In single mode without the legacy layout, off-screen
        // neighbours are set back to their page size and their content invalidated.
        for (int i = this.pageViews.size() - 1; i >= 0; i--) {
          PageView v = this.pageViews.valueAt(i);
          if (Rect.intersects(v.bounds, screenBox)) {
            v.startRender();
          }
          else if ((this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) && (!this.viewStatus.legacyLayout))
          {
            v.restoreSize(v.getPageSize().x, v.getPageSize().y);
            v.invalidateContent();
          }
        }
      }
    }
  }

  /**
   * True whenever the page has a view, which includes neighbours laid out off screen.
   */
  public boolean isPageVisible(int pageIndex) {
    return findPageView(pageIndex) != null;
  }

  /**
   * Built on first call with the controller as data source and reused until a new document is set.
   */
  public ThumbListView getThumbnailView() {
    if (this.thumbnailView == null) {
      this.thumbnailView = new ThumbListView(this.context);
      this.thumbnailView.setAdapter(new ThumbAdapter(this.context, this, this.docController));

      this.thumbnailView.setDivider(null);
      this.thumbnailView.setScrollbarFadingEnabled(true);
    }
    return this.thumbnailView;
  }

  /**
   * A tap that stopped a fling is consumed so it does nothing else, and multi-finger gestures are
   * ignored. The hooks go before the default page-flip zones.
   */
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e)
  {
    if (!isDocumentOpened()) {
      return false;
    }
    if (this.viewStatus.flingInterrupted)
      return true;
    if ((e.getPointerCount() != 1) || (this.viewStatus.multiTouch))
    {
      return false;
    }
    recoverIfLowMemory();
    if (onSingleTapForHooker(e))
      return true;
    if (onSingleTapForDefault(e)) {
      return true;
    }
    return false;
  }

  /**
   * Extensions manager, then listeners, then the strategy starts the animated zoom: in at zoom 1,
   * out otherwise.
   */
  @Override
  public boolean onDoubleTap(MotionEvent e)
  {
    if ((this.extensionsManager != null) &&
      (this.extensionsManager.onDoubleTap(e))) return true;

    boolean ret = false;
    for (IDoubleTapEventListener l : this.doubleTapEventListeners) {
      ret = l.onDoubleTap(e);
      if (ret) {
        break;
      }
    }
    if (ret) return ret;

    return this.layoutStrategy.beginTouchMode(e);
  }

  /**
   * Always consumed, whether or not a hook handled it.
   */
  @Override
  public boolean onDoubleTapEvent(MotionEvent e)
  {
    if ((this.extensionsManager != null) &&
      (this.extensionsManager.onDoubleTapEvent(e)))
      return true;
    boolean ret = false;
    for (IDoubleTapEventListener l : this.doubleTapEventListeners) {
      ret = l.onDoubleTapEvent(e);
      if (ret)
        break;
    }
    if (ret) return ret;
    return true;
  }

  /**
   * Default pinch zoom runs only after onScaleBegin set gestureState 12; if a hook consumed the
   * begin event the state stays 0 and the default zoom is skipped for the rest of the pinch.
   */
  @Override
  public boolean onScale(ScaleGestureDetector detector)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return true;
    }
    recoverIfLowMemory();
    if ((this.extensionsManager != null) && (this.extensionsManager.onScale(detector)))
      return true;
    boolean ret = false;
    for (IScaleGestureEventListener l : this.scaleGestureEventListeners) {
      ret = l.onScale(detector);
      if (ret) {
        break;
      }
    }
    if (ret) return ret;

    if (this.viewStatus.gestureState != 12) return false;

    if (this.layoutStrategy == null) { return false;
    }
    this.layoutStrategy.applyScaleGesture(detector);
    return true;
  }

  /**
   * Switches to custom zoom mode, drops pending offsets and uses a hardware layer during the
   * pinch. multiTouch blocks taps and long presses, and scaleStarted blocks default scroll and
   * fling, until the fingers lift.
   */
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return true;
    }
    recoverIfLowMemory();
    if ((this.extensionsManager != null) && (this.extensionsManager.onScaleBegin(detector)))
      return true;
    boolean ret = false;
    for (IScaleGestureEventListener l : this.scaleGestureEventListeners) {
      ret = l.onScaleBegin(detector);
      if (ret) {
        break;
      }
    }
    if (ret) return ret;

    this.viewStatus.zoomMode = ZOOMMODE_CUSTOMIZE;
    this.viewStatus.gestureState = 12;
    this.viewStatus.scaleStarted = true;
    this.pageOffsetY = (this.pageOffsetX = 0);
    this.viewStatus.multiTouch = true;
    _setLayerType(View.LAYER_TYPE_HARDWARE);

    return true;
  }

  /**
   * Every hook is told, and the default cleanup always runs: gesture state cleared, software layer
   * back, and re-rendering at the final zoom.
   */
  @Override
  public void onScaleEnd(ScaleGestureDetector detector)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return;
    }
    recoverIfLowMemory();
    if (this.extensionsManager != null)
      this.extensionsManager.onScaleEnd(detector);
    for (IScaleGestureEventListener l : this.scaleGestureEventListeners)
      l.onScaleEnd(detector);
    this.viewStatus.gestureState = 0;

    _setLayerType(View.LAYER_TYPE_SOFTWARE);
    refreshPageViews();
    this.docController.refreshLayout();
  }

  /**
   * Always returns true, also with no document open, so the view keeps receiving the whole
   * gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return true;
    }
    recoverIfLowMemory();
    if (onTouchEventForHooker(event)) {
      return true;
    }
    boolean ret = onTouchEventForDefault(event);
    if (ret) {
      return true;
    }
    return false;
  }

  /**
   * ACTION_DOWN decides who owns the gesture: the extensions manager if the touch is on a page and
   * it accepts, else the first touch listener that accepts. The owner gets every later event,
   * which is consumed here so default scrolling never sees it, until UP or CANCEL resets
   * touchState.
   */
  protected boolean onTouchEventForHooker(MotionEvent event) {
    int action = event.getActionMasked();
    touchPoint.set((int)event.getX(), (int)event.getY());
    touchPointF.set(event.getX(), event.getY());
    // without an extensions manager a second pointer cancels the hooked gesture
    if ((action == MotionEvent.ACTION_POINTER_DOWN) && (event.getPointerCount() == 2) && (this.extensionsManager == null))
    {
      action = MotionEvent.ACTION_CANCEL;
    }

    if (action == MotionEvent.ACTION_DOWN) {
      if (this.extensionsManager != null) {
        PageView pv = getPageViewAtPoint(touchPoint);
        if (pv != null) {
          scratchPointF.set(touchPointF);
          pv.toPagePoint(scratchPointF);
          if (this.extensionsManager.onTouchEvent(pv.getPageIndex(), event)) {
            this.touchState = 2;
            this.touchedPageView = pv;
            return true;
          }
        }
      }
      if (notifyTouchEvent(event)) {
        this.touchState = 1;
        return true;
      }
    }
    else if (this.touchState != 0) {
      // Listener ownership replays events without checking their results.
      if (this.touchState == 1)
        notifyTouchEvent(event);
      else if ((this.touchState == 2) && (this.touchedPageView != null)) {
        scratchPointF.set(touchPointF);
        this.touchedPageView.toPagePoint(scratchPointF);
        if (this.extensionsManager != null)
          this.extensionsManager.onTouchEvent(this.touchedPageView.getPageIndex(), event);
      }
      if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
        this.touchState = 0;
        this.touchedPageView = null;
      }
      return true;
    }
    return false;
  }

  /**
   * ACTION_DOWN stops any running animation (setting flingInterrupted when one was cut short),
   * ends a double-tap zoom by invalidating the views, and resets per-gesture flags. Every event
   * reaches the scale detector, but the gesture detector only outside a pinch, so a pinch never
   * also scrolls.
   */
  protected boolean onTouchEventForDefault(MotionEvent event)
  {
    int action = event.getActionMasked();

    if (action == MotionEvent.ACTION_DOWN) {
      if ((this.viewStatus.scrollState == 4) || (this.viewStatus.scrollState == 5))
      {
        refreshPageViews();
      }
      this.viewStatus.touchActive = true;
      this.viewStatus.scrollState = 0;
      this.viewStatus.gestureState = 0;
      this.viewStatus.multiTouch = (event.getPointerCount() > 1);

      if (!this.scroller.isFinished()) {
        this.scroller.forceFinished(true);
        this.viewStatus.flingInterrupted = true;
      } else {
        this.viewStatus.flingInterrupted = false;
      }
      this.viewStatus.touchDown = true;
      this.scrollDeltaX = (this.scrollDeltaY = 0);
    }

    this.scaleGestureDetector.onTouchEvent(event);
    if (this.viewStatus.gestureState != 12)
    {
      this.gestureDetector.onTouchEvent(event);
    }
    // On UP or CANCEL the strategy may start a settle animation first, and its resulting scroll
    // state decides what follows.
    if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
      if (this.layoutStrategy == null) return true;
      this.layoutStrategy.settleAfterScroll();

      // 0 or 11: nothing is animating, so one post finishes layout and rendering. 4, 5 and 2
      // (double-tap zoom and fling) need a ScrollTask to step; 1 and 3 were already posted by
      // settleAfterScroll and slideViewOntoScreen.
      if ((this.viewStatus.scrollState == 0) || (this.viewStatus.scrollState == 11))
      {
        this.viewStatus.scrollState = 0;
        post(new ScrollTask(this));
      } else if ((this.viewStatus.scrollState == 4) || (this.viewStatus.scrollState == 5) || (this.viewStatus.scrollState == 2))
      {
        _setLayerType(View.LAYER_TYPE_HARDWARE);
        post(new ScrollTask(this));
      } else if (this.viewStatus.scrollState == 1) {
        _setLayerType(View.LAYER_TYPE_HARDWARE);
      }
      else if (this.viewStatus.scrollState == 3) {
        _setLayerType(View.LAYER_TYPE_HARDWARE);
      }
      this.viewStatus.touchActive = false;
      this.viewStatus.gestureState = 0;
      this.viewStatus.scaleStarted = false;
      this.viewStatus.multiTouch = false;
      this.viewStatus.flingInterrupted = false;
    }
    return true;
  }

  /**
   * Tells the extensions manager about a long press on a page but returns false, so the gesture
   * listeners are also notified.
   */
  protected boolean onLongPressForHooker(MotionEvent e)
  {
    touchPoint.set((int)e.getX(), (int)e.getY());
    touchPointF.set(e.getX(), e.getY());
    if ((this.extensionsManager != null) &&
      (getPageViewAtPoint(touchPoint) != null)) {
      this.extensionsManager.onLongPress(e);
    }

    return false;
  }

  /**
   * Every gesture listener is told; none can consume it.
   */
  protected boolean onLongPressForDefault(MotionEvent e)
  {
    for (IGestureEventListener l : this.gestureEventListeners)
      l.onLongPress(e);
    return true;
  }

  /**
   * Also fills touchPoint, which onSingleTapForDefault reads right after.
   */
  protected boolean onSingleTapForHooker(MotionEvent e)
  {
    touchPoint.set((int)e.getX(), (int)e.getY());
    touchPointF.set(e.getX(), e.getY());
    if ((this.extensionsManager != null) && (getPageViewAtPoint(touchPoint) != null) &&
      this.extensionsManager.onSingleTapConfirmed(e))
    {
      return true;
    }
    if (notifySingleTapConfirmed(e)) {
      return true;
    }
    return false;
  }

  /**
   * Tap zones: the left 20% of the width slides the previous page into view and the right 20% the
   * next; with width 1000 that is x < 200 or x > 800. The middle is consumed but does nothing, and
   * nothing happens while the Scroller runs or the neighbour has no view.
   */
  protected boolean onSingleTapForDefault(MotionEvent e)
  {
    float left = getWidth() * 0.2F;
    float right = getWidth() * 0.8F;
    if (touchPoint.x < left) {
      if ((this.viewStatus.currentPage > 0) && (this.scroller.isFinished())) {
        PageView v = this.pageViews.get(this.viewStatus.currentPage - 1);
        if (v != null) {
          slideViewOntoScreen(v);
        }
      }
    }
    else if (touchPoint.x > right) {
      if ((this.viewStatus.currentPage < getPageCount() - 1) && (this.scroller.isFinished())) {
        PageView v = this.pageViews.get(this.viewStatus.currentPage + 1);
        if (v != null) {
          slideViewOntoScreen(v);
        }
      }
    }
    return true;
  }

  /**
   * Returns true so the detector keeps tracking the gesture and can report scrolls and flings.
   */
  @Override
  public boolean onDown(MotionEvent e)
  {
    if ((this.extensionsManager != null) &&
      (this.extensionsManager.onDown(e))) {
      return true;
    }

    boolean ret = false;
    for (IGestureEventListener l : this.gestureEventListeners) {
      ret = l.onDown(e);
      if (ret) {
        break;
      }
    }
    if (ret) return ret;

    return true;
  }

  /**
   * Every hook is told; the press cannot be consumed.
   */
  @Override
  public void onShowPress(MotionEvent e) {
    if (this.extensionsManager != null)
      this.extensionsManager.onShowPress(e);
    for (IGestureEventListener l : this.gestureEventListeners)
      l.onShowPress(e);
  }

  /**
   * The default does not consume it; tap actions happen in onSingleTapConfirmed.
   */
  @Override
  public boolean onSingleTapUp(MotionEvent e)
  {
    if ((this.extensionsManager != null) &&
      (this.extensionsManager.onSingleTapUp(e))) {
      return true;
    }

    boolean ret = false;
    for (IGestureEventListener l : this.gestureEventListeners) {
      ret = l.onSingleTapUp(e);
      if (ret) {
        break;
      }
    }
    if (ret) return ret;

    return false;
  }

  /**
   * distanceX/Y are previous minus current finger position, so subtracting them moves pages with
   * the finger. Vertical movement always applies; horizontal only after touchDown has been
   * cleared. The strategy then limits the offsets, a pass runs if anything moved, and gestureState
   * 11 marks a scroll in progress.
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return true;
    }
    recoverIfLowMemory();
    if ((this.extensionsManager != null) && (this.extensionsManager.onScroll(e1, e2, distanceX, distanceY)))
      return true;
    boolean ret = false;
    for (IGestureEventListener l : this.gestureEventListeners) {
      ret = l.onScroll(e1, e2, distanceX, distanceY);
      if (ret) {
        ret = true;
        break;
      }
    }
    if (ret) return ret;

    if (this.viewStatus.scaleStarted) {
      return true;
    }
    if ((distanceX != 0.0F) || (distanceY != 0.0F)) {
      this.scrollDeltaX = ((int)(this.scrollDeltaX - distanceX));
      this.scrollDeltaY = ((int)(this.scrollDeltaY - distanceY));
      this.pageOffsetY = ((int)(this.pageOffsetY - distanceY));
      if (!this.viewStatus.touchDown)
      {
        this.pageOffsetX = ((int)(this.pageOffsetX - distanceX));
      } else {
        // horizontal scrolling stays locked until the gesture leaves the vertical axis
        switch (getSwipeDirection(this.scrollDeltaX, this.scrollDeltaY)) {
        case MOVING_UP:
        case MOVING_DOWN:
          break;
        default:
          this.viewStatus.touchDown = false;
        }
      }
      if (this.layoutStrategy == null) { return false;
      }
      this.layoutStrategy.limitScroll(distanceX, distanceY);

      if ((this.pageOffsetX != 0) || (this.pageOffsetY != 0)) {
        _layoutPages();
      }
    }
    this.viewStatus.gestureState = 11;
    return true;
  }

  /**
   * Ignored for multi-finger gestures and for a press that stopped a fling.
   */
  @Override
  public void onLongPress(MotionEvent e)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return;
    }
    if ((e.getPointerCount() != 1) || (this.viewStatus.multiTouch))
    {
      return;
    }
    if (this.viewStatus.flingInterrupted) {
      return;
    }
    if (onLongPressForHooker(e)) {
      return;
    }
    onLongPressForDefault(e);
  }

  /**
   * The strategy either starts a Scroller fling, after which the step counters reset to 0, or
   * slides to a neighbour page. The ScrollTask for the fling is posted when UP is handled in
   * onTouchEventForDefault.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if ((this.docController == null) || (!isDocumentOpened())) {
      return true;
    }
    recoverIfLowMemory();
    if ((this.extensionsManager != null) && (this.extensionsManager.onFling(e1, e2, velocityX, velocityY)))
      return true;
    boolean ret = false;
    for (IGestureEventListener l : this.gestureEventListeners) {
      ret = l.onFling(e1, e2, velocityX, velocityY);
      if (ret) {
        ret = true;
        break;
      }
    }
    if (ret) return ret;

    if (this.viewStatus.scaleStarted) {
      return true;
    }
    if (this.layoutStrategy == null) { return false;
    }
    if (this.layoutStrategy.flingPages(velocityX, velocityY)) {
      this.mScrollLastX = (this.mScrollLastY = 0);
    }
    return true;
  }
  /**
   * Physical size per API range: getRealWidth through reflection on 13, getRawWidth through
   * reflection on 14 to 16, getRealMetrics from 17, falling back to window metrics. From 17
   * displayMetrics itself becomes the real metrics, so getScreenWidth/Height match the raw size.
   * The diagonal in pixels over dpi gives inches: 1080x1920 at 480 dpi is about 4.6, not a pad.
   */
  private void initScreenMetrics() {
    this.displayMetrics = new DisplayMetrics();
    this.displayMetrics.setTo(this.context.getResources().getDisplayMetrics());
    // "window" is the WindowManager service name.
    WindowManager wm = (WindowManager)this.context.getSystemService("window");

    Display display = wm.getDefaultDisplay();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
      this.rawScreenWidth = this.displayMetrics.widthPixels;
      this.rawScreenHeight = this.displayMetrics.heightPixels;
    }
    else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
      try {
        Method getWidth = Display.class.getMethod("getRealWidth", new Class[0]);
        Method getHeight = Display.class.getMethod("getRealHeight", new Class[0]);
        this.rawScreenWidth = ((Integer)getWidth.invoke(display, new Object[0])).intValue();
        this.rawScreenHeight = ((Integer)getHeight.invoke(display, new Object[0])).intValue();
      } catch (Exception e) {
        this.rawScreenWidth = this.displayMetrics.widthPixels;
        this.rawScreenHeight = this.displayMetrics.heightPixels;
      }
    } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      try {
        Method getWidth = Display.class.getMethod("getRawWidth", new Class[0]);
        Method getHeight = Display.class.getMethod("getRawHeight", new Class[0]);
        this.rawScreenWidth = ((Integer)getWidth.invoke(display, new Object[0])).intValue();
        this.rawScreenHeight = ((Integer)getHeight.invoke(display, new Object[0])).intValue();
      } catch (Exception e) {
        this.rawScreenWidth = this.displayMetrics.widthPixels;
        this.rawScreenHeight = this.displayMetrics.heightPixels;
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(this.displayMetrics);
      this.rawScreenWidth = this.displayMetrics.widthPixels;
      this.rawScreenHeight = this.displayMetrics.heightPixels;
    }

    float physicalInches = (float)Math.sqrt(Math.pow(getRawScreenWidth(), 2.0D) + Math.pow(getRawScreenHeight(), 2.0D)) / this.displayMetrics.densityDpi;

    // Under 7 inches is a phone; 7 to 8 inches below 160 dpi also counts as a phone; everything
    // else is a pad.
    if (physicalInches < 7.0F) {
      this.padScreen = false;
    } else if ((physicalInches >= 7.0F) && (physicalInches < 8.0F) && (this.displayMetrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM))
      this.padScreen = false;
    else
      this.padScreen = true;
  }

  protected int getDensityDpi()
  {
    return this.displayMetrics.densityDpi;
  }

  protected int getScreenWidth() {
    return this.displayMetrics.widthPixels;
  }

  protected int getScreenHeight() {
    return this.displayMetrics.heightPixels;
  }

  /**
   * Strict comparison, so a square screen counts as portrait.
   */
  protected boolean isLandscape() {
    return getScreenWidth() > getScreenHeight();
  }

  /**
   * Returns the longer stored side in landscape and the shorter in portrait, so the raw width
   * follows the current orientation.
   */
  protected int getRawScreenWidth() {
    if (isLandscape()) {
      return Math.max(this.rawScreenWidth, this.rawScreenHeight);
    }
    return Math.min(this.rawScreenWidth, this.rawScreenHeight);
  }

  protected int getRawScreenHeight() {
    if (isLandscape()) {
      return Math.min(this.rawScreenWidth, this.rawScreenHeight);
    }
    return Math.max(this.rawScreenWidth, this.rawScreenHeight);
  }

  protected boolean isPad() {
    return this.padScreen;
  }

  /**
   * Treating r as the allowed range of shifts, picks the smallest one per axis: 0 when allowed,
   * else the nearer end. Range 30..50 gives 30, -50..20 gives 0, -80..-10 gives -10.
   */
  private Point clampPointToRect(Rect r)
  {
    return new Point(Math.min(Math.max(0, r.left), r.right), Math.min(Math.max(0, r.top), r.bottom));
  }

  protected int bottomGap(PageView v)
  {
    int pageIndex = v.getPageIndex();
    return getPageGap(pageIndex);
  }

  /**
   * 0 after the last page and in single mode; otherwise viewStatus.pageGap, which applyViewStatus
   * sets to 10 for continuous.
   */
  int getPageGap(int pageIndex)
  {
    if (pageIndex == getPageCount() - 1) {
      return 0;
    }
    if (this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) {
      return 0;
    }
    return this.viewStatus.pageGap + 0;
  }

  /**
   * Animates over 400 ms the smallest shift that brings the page fully into view, or centres it on
   * an axis where it is smaller than the view. In single mode a page taller than the view with
   * both gaps includes its bottom gap. scrollState 3 marks this slide.
   */
  protected void slideViewOntoScreen(PageView view) {
    boolean fullScan = false;
    if ((this.viewStatus.layoutMode == PAGELAYOUTMODE_SINGLE) && (view.getHeight() + 2 * bottomGap(view) > getHeight())) {
      fullScan = true;
    }
    Rect r = computePageRect(view.getLeft() + this.pageOffsetX, view.getTop() + this.pageOffsetY, view.getRight() + this.pageOffsetX, view.getBottom() + this.pageOffsetY + (fullScan ? bottomGap(view) : 0));

    Point corr = clampPointToRect(r);
    if ((corr.x != 0) || (corr.y != 0)) {
      this.mScrollLastX = (this.mScrollLastY = 0);
      this.scroller.startScroll(0, 0, corr.x, corr.y, 400);

      this.viewStatus.scrollState = 3;
      post(new ScrollTask(this));
    }
  }

  /**
   * No-op when the neighbour has no view; slideToNextPage behaves the same.
   */
  protected void slideToPreviousPage() {
    PageView prev = this.pageViews.get(this.viewStatus.currentPage - 1);

    if (prev != null)
      slideViewOntoScreen(prev);
  }

  protected void slideToNextPage()
  {
    PageView next = this.pageViews.get(this.viewStatus.currentPage + 1);

    if (next != null)
      slideViewOntoScreen(next);
  }

  /**
   * An axis wins only when it is more than twice the other: (30, 10) is right, (-5, -12) is up,
   * (20, 15) is diagonal. Positive y points down, as in view coordinates.
   */
  private int getSwipeDirection(float dx, float dy) {
    if (Math.abs(dx) > 2.0F * Math.abs(dy)) {
      if (dx > 0.0F) {
        return MOVING_RIGHT;
      }
      return MOVING_LEFT;
    }
    if (Math.abs(dy) > 2.0F * Math.abs(dx)) {
      if (dy > 0.0F) {
        return MOVING_DOWN;
      }
      return MOVING_UP;
    }

    return MOVING_DIAGONALLY;
  }
  /**
   * With r from computePageRect, checks that there is room to shift pages in the fling direction,
   * e.g. a left fling needs a negative shift to be allowed.
   */
  private boolean canFlingFromEdge(Rect pBounds, float velocityX, float velocityY) {
    switch (getSwipeDirection(velocityX, velocityY)) {
    case MOVING_LEFT:
      return pBounds.left <= 0;
    case MOVING_RIGHT:
      return pBounds.right >= 0;
    case MOVING_DIAGONALLY:
      return pBounds.contains(0, 0);
    case MOVING_UP:
      return pBounds.top <= 0;
    case MOVING_DOWN:
      return pBounds.bottom >= 0;
    }
    return false;
  }

  /**
   * Lowest left and top that still cover the view, or the centring margin for smaller pages: view
   * 1000 with page 1500 gives min(-500, -250) = -500; page 600 gives min(400, 200) = 200.
   */
  private Point minPageOffset(PageView page)
  {
    return new Point(Math.min(getWidth() - page.getWidth(), (getWidth() - page.getWidth()) / 2), Math.min(getHeight() - page.getHeight(), (getHeight() - page.getHeight()) / 2));
  }

  /**
   * Margin that centres a smaller page, 0 when the page is at least as large: view 1000 with page
   * 600 gives 200, with page 1500 gives 0.
   */
  private Point centeredPageOffset(PageView page)
  {
    return new Point(Math.max((getWidth() - page.getWidth()) / 2, 0), Math.max((getHeight() - page.getHeight()) / 2, 0));
  }

  /**
   * Takes the oldest pooled view first; null when the pool is empty.
   */
  private PageView getRecycled()
  {
    if (this.recycledPageViews.size() > 0) {
      return this.recycledPageViews.removeFirst();
    }
    return null;
  }

  /**
   * Reuses the stored view for the index; otherwise a pooled or new view is initialised, stored
   * and sized by the strategy.
   */
  private PageView obtainPageView(int pageIndex)
  {
    PageView v = this.pageViews.get(pageIndex);
    if (v == null) {
      v = initPageView(pageIndex, getRecycled());
      registerPageView(pageIndex, v);
    }
    return v;
  }

  /**
   * SparseArray.append keeps keys ordered for any index; sizing needs the view stored first, since
   * fitPage compares it with the current page's view.
   */
  private void registerPageView(int pageIndex, PageView v) {
    this.pageViews.append(pageIndex, v);
    this.layoutStrategy.fitPage(v);
  }

  /**
   * The controller's size is used when it has one; otherwise the size is read from the document,
   * which may be null if reading fails.
   */
  private PageView initPageView(int pageIndex, PageView v) {
    if (v == null) {
      v = createPageView();
    }
    v.setPageIndex(pageIndex);
    v.pageIndex = pageIndex;
    PointF pageSize = this.docController.getPageSizeFor(pageIndex, v);
    if (pageSize != null)
      v.initPage(pageIndex, this.docController.getCachedPageSize(pageIndex), pageSize);
    else {
      v.initPage(pageIndex, pageSize == null ? getPageSize(pageIndex) : pageSize);
    }
    return v;
  }

  /**
   * Only kind 1 creates a view; applyViewStatus always sets kind 1.
   */
  private PageView createPageView()
  {
    if (this.viewStatus.pageViewKind != 1)
      return null;
    return new DefaultPageView(this, this.docController);
  }

  /**
   * Records the current page's PDF and page sizes in viewStatus once it has loaded; other pages
   * leave them unchanged.
   */
  protected void onPageLoaded(int pageIndex)
  {
    if (pageIndex == this.viewStatus.currentPage) {
      PageView v = this.pageViews.get(this.viewStatus.currentPage);
      if (v != null) {
        this.viewStatus.pageAnchorX = v.getPdfSize().x;
        this.viewStatus.pageAnchorY = v.getPdfSize().y;
        this.viewStatus.pageOriginX = v.getPageSize().x;
        this.viewStatus.pageOriginY = v.getPageSize().y;
      }
    }
  }

  /**
   * Refits the view; only if its pixel size changed is its content invalidated, and a pass runs
   * only outside gestures and zooms (gestureState 0) and while it is still stored under its index.
   */
  protected void requestLayout(PageView v)
  {
    int oldWidth = v.getWidth();
    int oldHeight = v.getHeight();
    this.layoutStrategy.fitPage(v);
    if ((v.getWidth() != oldWidth) || (v.getHeight() != oldHeight)) {
      v.invalidateContent();
      if ((this.viewStatus.gestureState == 0) && (this.pageViews.get(v.getPageIndex()) != null)) {
        _layoutPages();
      }
    }
  }

  /**
   * Requests recovery when available memory is below 1.5 times the system low-memory threshold; a
   * 200 MB threshold triggers below 300 MB.
   */
  private void recoverIfLowMemory() {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager)this.context.getSystemService("activity");
    activityManager.getMemoryInfo(mi);
    if (mi.availMem < mi.threshold * 1.5D)
      recoverForOOM();
  }

  /**
   * Returns the range of shifts that keep the page covering the view: x from viewWidth - right to
   * -left. For a narrower page the range collapses to its midpoint, the shift that centres it:
   * view 1000 and page 100..700 give 300 and -100, both become 100, moving the page to 200..800.
   */
  private Rect computePageRect(int left, int top, int right, int bottom)
  {
    int x1 = getWidth() - right;
    int x2 = -left;
    int y1 = getHeight() - bottom;
    int y2 = -top;
    if (x1 > x2) {
      x1 = (x1 + x2) / 2;
      x2 = x1;
    }
    if (y1 > y2) {
      y1 = (y1 + y2) / 2;
      y2 = y1;
    }
    return new Rect(x1, y1, x2, y2);
  }

  private void refreshPageViews()
  {
    int size = this.pageViews.size();
    for (int i = 0; i < size; i++)
      this.pageViews.valueAt(i).invalidateContent();
  }

  /**
   * Same range as computePageRect, with the pending offset included.
   */
  private Rect pageRectWithOffset(PageView v)
  {
    return computePageRect(v.getLeft() + this.pageOffsetX, v.getTop() + this.pageOffsetY, v.getRight() + this.pageOffsetX, v.getBottom() + this.pageOffsetY);
  }

  /**
   * One page at a time, with neighbours laid out side by side so a drag can bring them in; each
   * page keeps its own zoom unless legacyLayout sends calls to the base class.
   */
  class SinglePageLayout extends OFDViewCtrl.PageLayout { SinglePageLayout() { super(); }
    /**
     * On a page change the zoom comes from the new page's view, or 1 when it has none, so zoom
     * does not carry across pages.
     */
    @Override
    protected void setPageAndOffset(int pageIndex, int x, int y) {
      if (OFDViewCtrl.this.viewStatus.legacyLayout) {
        super.setPageAndOffset(pageIndex, x, y);
        return;
      }
      if ((OFDViewCtrl.this.viewStatus.currentPage == pageIndex) && (OFDViewCtrl.this.viewStatus.scrollX == x) && (OFDViewCtrl.this.viewStatus.scrollY == y))
      {
        return;
      }
      if (OFDViewCtrl.this.viewStatus.currentPage != pageIndex) {
        int oldPage = OFDViewCtrl.this.viewStatus.currentPage;
        OFDViewCtrl.this.viewStatus.currentPage = pageIndex;
        OFDViewCtrl.this.selfRef.notifyPageChanged(oldPage, OFDViewCtrl.this.viewStatus.currentPage);

        PageView v = OFDViewCtrl.this.pageViews.get(pageIndex);
        if (v != null)
          setZoomValue(v.getZoom());
        else
          setZoomValue(1.0F);
      }
      OFDViewCtrl.this.viewStatus.scrollX = x;
      OFDViewCtrl.this.viewStatus.scrollY = y;
    }
    @Override
    protected void setZoomValue(float newZoomValue) {
      if (OFDViewCtrl.this.viewStatus.legacyLayout) {
        super.setZoomValue(newZoomValue);
        return;
      }
      OFDViewCtrl.this.viewStatus.zoom = newZoomValue;
      PageView v = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (v != null)
        fitPage(v);
    }
    @Override
    protected float getPageZoom(int pageIndex) {
      if (OFDViewCtrl.this.viewStatus.legacyLayout) {
        return super.getPageZoom(pageIndex);
      }
      PageView v = OFDViewCtrl.this.pageViews.get(pageIndex);
      if (v != null) {
        return v.getZoom();
      }
      return 1.0F;
    }

    /**
     * Only when no animation is running is the current page slid back into view.
     */
    @Override
    protected void settleAfterScroll() {
      if (!OFDViewCtrl.this.scroller.isFinished()) {
        return;
      }
      PageView pv = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (pv != null)
        OFDViewCtrl.this.slideViewOntoScreen(pv);
    }

    /**
     * Stops the first page's left edge passing the view's middle and the last page's right edge
     * falling short of it, and keeps the current page over the vertical middle. View width 1000,
     * left 0 and pageOffsetX 600: 600 > 500, so the offset drops by 100 to 500.
     */
    @Override
    protected void limitScroll(float distanceX, float distanceY) {
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (currentPage != null) {
        if ((OFDViewCtrl.this.viewStatus.currentPage == 0) && (currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX > OFDViewCtrl.this.selfRef.getWidth() / 2))
        {
          OFDViewCtrl.this.pageOffsetX -= currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX - OFDViewCtrl.this.selfRef.getWidth() / 2;
        }
        if ((OFDViewCtrl.this.viewStatus.currentPage == OFDViewCtrl.this.getPageCount() - 1) && (currentPage.getRight() + OFDViewCtrl.this.pageOffsetX < OFDViewCtrl.this.selfRef.getWidth() / 2))
        {
          OFDViewCtrl.this.pageOffsetX += OFDViewCtrl.this.selfRef.getWidth() / 2 - (currentPage.getRight() + OFDViewCtrl.this.pageOffsetX);
        }
        if (currentPage.getTop() + OFDViewCtrl.this.pageOffsetY > OFDViewCtrl.this.selfRef.getHeight() / 2)
        {
          OFDViewCtrl.this.pageOffsetY -= currentPage.getTop() + OFDViewCtrl.this.pageOffsetY - OFDViewCtrl.this.selfRef.getHeight() / 2;
        }
        if (currentPage.getBottom() + OFDViewCtrl.this.pageOffsetY < OFDViewCtrl.this.selfRef.getHeight() / 2)
        {
          OFDViewCtrl.this.pageOffsetY += OFDViewCtrl.this.selfRef.getHeight() / 2 - (currentPage.getBottom() + OFDViewCtrl.this.pageOffsetY);
        }
      }
    }

    /**
     * A left fling with the page's right edge already at or inside the view (r.left >= 0) slides
     * to the next page, a right fling at the left edge to the previous; diagonal flings need the
     * edge pulled in by pageGap. Otherwise the Scroller flings within r, only with room in that
     * direction and the page no more than 100 px outside its range. True only when a fling
     * started.
     */
    @Override
    protected boolean flingPages(float velocityX, float velocityY) {
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (currentPage != null) {
        Rect r = OFDViewCtrl.this.computePageRect(currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX, currentPage.getTop() + OFDViewCtrl.this.pageOffsetY, currentPage.getRight() + OFDViewCtrl.this.pageOffsetX, currentPage.getBottom() + OFDViewCtrl.this.pageOffsetY + OFDViewCtrl.this.bottomGap(currentPage));

        switch (OFDViewCtrl.this.getSwipeDirection(velocityX, velocityY)) {
        case MOVING_LEFT:
          if (r.left >= 0) {
            PageView next = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage + 1);
            if (next != null) {
              OFDViewCtrl.this.slideViewOntoScreen(next);
              // The slide runs instead of a fling, so false keeps onFling from resetting the step
              // counters.
              return false;
            }
          }
          break;
        case MOVING_RIGHT:
          if (r.right <= 0) {
            PageView prev = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage - 1);
            if (prev != null) {
              OFDViewCtrl.this.slideViewOntoScreen(prev);
              return false;
            }
          }
          break;
        default:
          if ((velocityX < 0.0F) && (r.left >= OFDViewCtrl.this.viewStatus.pageGap)) {
            PageView next = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage + 1);
            if (next != null) {
              OFDViewCtrl.this.slideViewOntoScreen(next);
              return false;
            }
            break;
          }
          if ((velocityX > 0.0F) && (r.right <= -OFDViewCtrl.this.viewStatus.pageGap)) {
            PageView prev = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage - 1);
            if (prev != null) {
              OFDViewCtrl.this.slideViewOntoScreen(prev);
              return false;
            }
          }
          break;
        }
        OFDViewCtrl.this.mScrollLastX = (OFDViewCtrl.this.mScrollLastY = 0);
        Rect flingGrid = new Rect(r);
        flingGrid.inset(-100, -100);

        if ((OFDViewCtrl.this.canFlingFromEdge(r, velocityX, velocityY)) && (flingGrid.contains(0, 0)))
        {
          // touchDown still set means the drag never left the vertical axis, so horizontal
          // velocity is dropped.
          OFDViewCtrl.this.scroller.fling(0, 0, OFDViewCtrl.this.viewStatus.touchDown ? 0 : (int)velocityX, (int)velocityY, r.left, r.right, r.top, r.bottom);

          OFDViewCtrl.this.viewStatus.scrollState = 2;
          return true;
        }
      }
      return false;
    }
    /**
     * Non-current pages use their own zoom, and no page is sized below fit-to-view. View
     * 1000x1600, page 500x1000: fit 1.6, so zoom 1.2 gives 800x1600, zoom 2 gives 1000x2000.
     */
    @Override
    protected void fitPage(PageView v) {
      if (OFDViewCtrl.this.viewStatus.legacyLayout) {
        super.fitPage(v);
        return;
      }
      float fit = Math.min((float)OFDViewCtrl.this.getWidth() / v.getPageSize().x, (float)OFDViewCtrl.this.getHeight() / v.getPageSize().y);
      float zoom = v == OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage) ? OFDViewCtrl.this.viewStatus.zoom : v.getZoom();
      int w;
      int h;
      if ((zoom != 1.0F) && (!(zoom < fit))) {
        w = (int)(v.getPageSize().x * zoom);
        h = (int)(v.getPageSize().y * zoom);
      } else {
        w = (int)(v.getPageSize().x * fit);
        h = (int)(v.getPageSize().y * fit);
      }
      v.setSize(w, h);
    }

    /**
     * After a jump the current page goes to scrollX/scrollY. Otherwise a neighbour becomes current
     * once the page is dragged past the middle. A new view is clamped between minPageOffset and
     * centeredPageOffset, an existing one moves by the pending offset, which is then cleared,
     * before snapping, neighbours and recycling.
     */
    @Override
    protected void onLayoutPass() {
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);

      if (OFDViewCtrl.this.viewStatus.needsRelayout)
      {
        OFDViewCtrl.this.viewStatus.needsRelayout = false;

        if (currentPage != null) {
          currentPage.setBounds(OFDViewCtrl.this.viewStatus.scrollX, OFDViewCtrl.this.viewStatus.scrollY, OFDViewCtrl.this.viewStatus.scrollX + currentPage.getWidth(), OFDViewCtrl.this.viewStatus.scrollY + currentPage.getHeight());
        }

      }
      else if (currentPage != null) {
        Point curPageOffset = OFDViewCtrl.this.centeredPageOffset(currentPage);

        // switch to the neighbour page once the current page has moved past the middle of the view
        if ((currentPage.getRight() + curPageOffset.x + OFDViewCtrl.this.viewStatus.pageGap / 2 + OFDViewCtrl.this.pageOffsetX <= OFDViewCtrl.this.getWidth() / 2)
          && (OFDViewCtrl.this.viewStatus.currentPage < OFDViewCtrl.this.getPageCount() - 1))
        {
          currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage + 1);
          if (currentPage != null)
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage + 1, currentPage.getLeft(), currentPage.getTop());
          else {
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage + 1, 0, 0);
          }
        }

        if ((currentPage.getLeft() - curPageOffset.x - OFDViewCtrl.this.viewStatus.pageGap / 2 + OFDViewCtrl.this.pageOffsetX > OFDViewCtrl.this.getWidth() / 2)
          && (OFDViewCtrl.this.viewStatus.currentPage > 0))
        {
          PageView prev = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage - 1);
          if (prev != null)
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage - 1, prev.getLeft(), prev.getTop());
          else
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage - 1, 0, 0);
        }
      }
      // Read before obtainPageView creates the view, since new and existing views are positioned
      // differently.
      boolean isNew = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage) == null;
      currentPage = OFDViewCtrl.this.obtainPageView(OFDViewCtrl.this.viewStatus.currentPage);

      Point offset = OFDViewCtrl.this.centeredPageOffset(currentPage);
      int left;
      int top;
      if (isNew) {
        Point min = OFDViewCtrl.this.minPageOffset(currentPage);
        // View 1000, page 1500, scrollX -800: min is -500, so left = min(0, max(-500, -800)) =
        // -500.
        left = Math.min(offset.x, Math.max(min.x, OFDViewCtrl.this.viewStatus.scrollX));

        top = Math.min(offset.y, Math.max(min.y, OFDViewCtrl.this.viewStatus.scrollY));
      }
      else
      {
        left = OFDViewCtrl.this.pageOffsetX + currentPage.getLeft();
        top = currentPage.getTop() + OFDViewCtrl.this.pageOffsetY;
      }
      OFDViewCtrl.this.pageOffsetX = (OFDViewCtrl.this.pageOffsetY = 0);
      int right = currentPage.getWidth() + left;
      int bottom = currentPage.getHeight() + top;

      // Idle: the page moves by the least amount to cover the view or to centre; a page taller
      // than the view also leaves room for its bottom gap. During a touch or animation only short
      // pages are centred, and only vertically.
      if ((!OFDViewCtrl.this.viewStatus.touchActive) && (OFDViewCtrl.this.scroller.isFinished()))
      {
        Point corr;
        if (currentPage.getHeight() + 2 * OFDViewCtrl.this.bottomGap(currentPage) <= OFDViewCtrl.this.getHeight()) {
          corr = OFDViewCtrl.this.clampPointToRect(OFDViewCtrl.this.computePageRect(left, top, right, bottom));
        } else {
          corr = OFDViewCtrl.this.clampPointToRect(OFDViewCtrl.this.computePageRect(left, top, right, OFDViewCtrl.this.bottomGap(currentPage) + bottom));
        }
        left += corr.x;
        right += corr.x;
        top += corr.y;
        bottom += corr.y;
      } else if (currentPage.getHeight() + 2 * OFDViewCtrl.this.bottomGap(currentPage) <= OFDViewCtrl.this.getHeight()) {
        Point corr = OFDViewCtrl.this.clampPointToRect(OFDViewCtrl.this.computePageRect(left, top, right, bottom));

        top += corr.y;
        bottom += corr.y;
      }
      currentPage.setBounds(left, top, right, bottom);

      // Stores the final position so history, scroll queries and the next jump use it.
      setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage, left, top);

      if (OFDViewCtrl.this.viewStatus.legacyLayout) {
        layoutNeighborsCentered(offset, left, top, right, bottom);
      } else {
        layoutNeighbors(offset, left, top, right, bottom);
      }
      // Only current ± 1 keep views; the current page is marked visible and its neighbours
      // invisible.
      updateVisiblePages(OFDViewCtrl.this.viewStatus.currentPage - 1, OFDViewCtrl.this.viewStatus.currentPage + 1);
    }

    /**
     * Previous page to the left, next to the right, separated by pageGap plus both centring
     * margins: current left 0 with margin 0, previous margin 100 and gap 20 put the previous right
     * edge at -120. An existing neighbour taller than the view keeps its vertical position; others
     * are centred.
     */
    private void layoutNeighbors(Point curPageOffset, int curPageLeft, int curPageTop, int curPageRight, int curPageBottom)
    {
      if (OFDViewCtrl.this.viewStatus.currentPage > 0) {
        boolean isNew = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage - 1) == null;
        PageView prev = OFDViewCtrl.this.obtainPageView(OFDViewCtrl.this.viewStatus.currentPage - 1);
        Point prevOffset = OFDViewCtrl.this.centeredPageOffset(prev);
        int top;
        int bottom;
        if ((!isNew) && (prev.getHeight() > OFDViewCtrl.this.getHeight())) {
          top = prev.getTop();
          bottom = prev.getBottom();
        } else {
          top = prevOffset.y;
          bottom = prev.getHeight() + top;
        }
        int right = curPageLeft - (prevOffset.x + OFDViewCtrl.this.viewStatus.pageGap + curPageOffset.x);

        prev.setBounds(right - prev.getWidth(), top, right, bottom);
      }
      if (OFDViewCtrl.this.viewStatus.currentPage < OFDViewCtrl.this.getPageCount() - 1) {
        boolean isNew = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage + 1) == null;
        PageView next = OFDViewCtrl.this.obtainPageView(OFDViewCtrl.this.viewStatus.currentPage + 1);
        Point nextOffset = OFDViewCtrl.this.centeredPageOffset(next);
        int top;
        int bottom;
        if ((!isNew) && (next.getHeight() >= OFDViewCtrl.this.getHeight())) {
          top = next.getTop();
          bottom = next.getBottom();
        } else {
          top = nextOffset.y;
          bottom = next.getHeight() + top;
        }
        int left = curPageRight + (curPageOffset.x + OFDViewCtrl.this.viewStatus.pageGap + nextOffset.x);

        next.setBounds(left, top, next.getWidth() + left, bottom);
      }
    }

    /**
     * Legacy variant: neighbours are centred on the current page's vertical middle rather than the
     * view's.
     */
    private void layoutNeighborsCentered(Point curPageOffset, int curPageLeft, int curPageTop, int curPageRight, int curPageBottom)
    {
      if (OFDViewCtrl.this.viewStatus.currentPage > 0) {
        PageView prev = OFDViewCtrl.this.obtainPageView(OFDViewCtrl.this.viewStatus.currentPage - 1);
        Point prevOffset = OFDViewCtrl.this.centeredPageOffset(prev);
        int centerY = (curPageTop + curPageBottom) / 2;
        int top = centerY - prev.getHeight() / 2;
        int bottom = centerY + prev.getHeight() / 2;
        int right = curPageLeft - (prevOffset.x + OFDViewCtrl.this.viewStatus.pageGap + curPageOffset.x);

        prev.setBounds(right - prev.getWidth(), top, right, bottom);
      }
      if (OFDViewCtrl.this.viewStatus.currentPage < OFDViewCtrl.this.getPageCount() - 1) {
        PageView next = OFDViewCtrl.this.obtainPageView(OFDViewCtrl.this.viewStatus.currentPage + 1);
        Point nextOffset = OFDViewCtrl.this.centeredPageOffset(next);
        int centerY = (curPageTop + curPageBottom) / 2;
        int top = centerY - next.getHeight() / 2;
        int bottom = centerY + next.getHeight() / 2;
        int left = curPageRight + (curPageOffset.x + OFDViewCtrl.this.viewStatus.pageGap + nextOffset.x);

        next.setBounds(left, top, next.getWidth() + left, bottom);
      }
    }
  }

  /**
   * Pages stacked vertically with gaps between them, each centred on its neighbour; the current
   * page is the one over the view's vertical middle.
   */
  class ContinuousPageLayout extends OFDViewCtrl.PageLayout
  {
    ContinuousPageLayout()
    {
      super();
    }

    /**
     * After a jump the current page goes to the saved position, shifted so it still covers the
     * middle: scrollY 1000 in a 1600 px view shifts by 800 - 1000 = -200.
     */
    @Override
    protected void onLayoutPass() {
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (OFDViewCtrl.this.viewStatus.needsRelayout) {
        OFDViewCtrl.this.viewStatus.needsRelayout = false;
        if (currentPage != null) {
          int halfHeight = OFDViewCtrl.this.getHeight() / 2;
          int shift;
          if (OFDViewCtrl.this.viewStatus.scrollY > halfHeight) {
            shift = halfHeight - OFDViewCtrl.this.viewStatus.scrollY;
          } else if (OFDViewCtrl.this.viewStatus.scrollY + currentPage.getHeight() < halfHeight) {
            shift = halfHeight - OFDViewCtrl.this.viewStatus.scrollY - currentPage.getHeight();
          } else {
            shift = 0;
          }
          currentPage.setBounds(OFDViewCtrl.this.viewStatus.scrollX, OFDViewCtrl.this.viewStatus.scrollY + shift, OFDViewCtrl.this.viewStatus.scrollX + currentPage.getWidth(), OFDViewCtrl.this.viewStatus.scrollY + shift + currentPage.getHeight());
        }
      } else {
        // move the current page forward or backward until it covers the middle of the view
        while ((currentPage != null) && (currentPage.getBottom() + OFDViewCtrl.this.bottomGap(currentPage) / 2 + OFDViewCtrl.this.pageOffsetY < OFDViewCtrl.this.getHeight() / 2)
          && (OFDViewCtrl.this.viewStatus.currentPage < OFDViewCtrl.this.getPageCount() - 1)) {
          currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage + 1);
          if (currentPage != null)
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage + 1, currentPage.getLeft(), currentPage.getTop());
          else
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage + 1, 0, 0);
        }
        while ((currentPage != null) && (currentPage.getTop() - OFDViewCtrl.this.getPageGap(currentPage.getPageIndex() - 1) / 2 + OFDViewCtrl.this.pageOffsetY > OFDViewCtrl.this.getHeight() / 2)
          && (OFDViewCtrl.this.viewStatus.currentPage > 0)) {
          currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage - 1);
          if (currentPage != null)
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage - 1, currentPage.getLeft(), currentPage.getTop());
          else
            setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage - 1, 0, 0);
        }
      }
      // A new view starts at the saved scroll position; an existing one moves by the pending
      // offset.
      boolean isNew = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage) == null;
      currentPage = OFDViewCtrl.this.obtainPageView(OFDViewCtrl.this.viewStatus.currentPage);
      int left;
      int top;
      if (isNew) {
        left = OFDViewCtrl.this.viewStatus.scrollX;
        top = OFDViewCtrl.this.viewStatus.scrollY;
      } else {
        left = currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX;
        top = currentPage.getTop() + OFDViewCtrl.this.pageOffsetY;
      }
      OFDViewCtrl.this.pageOffsetX = (OFDViewCtrl.this.pageOffsetY = 0);
      int right = currentPage.getWidth() + left;
      int bottom = currentPage.getHeight() + top;
      // Only horizontal snapping happens here; vertical limits come from the loop below. During a
      // touch, pages no wider than the view stay centred; when idle or flinging, any page is
      // snapped.
      if (!OFDViewCtrl.this.viewStatus.touchActive) {
        if ((OFDViewCtrl.this.scroller.isFinished()) || (OFDViewCtrl.this.viewStatus.scrollState == 2)) {
          Point corr = OFDViewCtrl.this.clampPointToRect(OFDViewCtrl.this.computePageRect(left, top, right, bottom));
          left += corr.x;
          right += corr.x;
        }
      } else if (currentPage.getWidth() <= OFDViewCtrl.this.getWidth()) {
        Point corr = OFDViewCtrl.this.clampPointToRect(OFDViewCtrl.this.computePageRect(left, top, right, bottom));
        left += corr.x;
        right += corr.x;
      }
      currentPage.setBounds(left, top, right, bottom);
      setPageAndOffset(OFDViewCtrl.this.viewStatus.currentPage, left, top);
      // Each loop round stacks pages above and below the current one, then, if they leave empty
      // space, shifts them all, picks a new current page and repeats while pages could still fill
      // the space.
      this.visibleRect.set(0, 0, OFDViewCtrl.this.getWidth(), OFDViewCtrl.this.getHeight());
      int first;
      int last;
      PageView lastPage;
      int firstTop;
      int lastBottom;
      do {
        PageView anchor = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
        int prevLeft = anchor.getLeft();
        int prevTop = anchor.getTop();
        int prevRight = anchor.getRight();
        anchor.getBottom();
        first = OFDViewCtrl.this.viewStatus.currentPage;
        // stack the previous pages above the anchor until they leave the view
        while (first > 0) {
          first--;
          PageView v = OFDViewCtrl.this.obtainPageView(first);
          int sum = prevLeft + prevRight;
          // The page above keeps its own bottomGap as the space to the page below and is centred
          // on it: left = (prevLeft + prevRight - width) / 2.
          this.tmpRect.set((sum - v.getWidth()) / 2, prevTop - OFDViewCtrl.this.bottomGap(v) - v.getHeight(), (sum + v.getWidth()) / 2,
            prevTop - OFDViewCtrl.this.bottomGap(v));
          v.setBounds(this.tmpRect.left, this.tmpRect.top, this.tmpRect.right, this.tmpRect.bottom);
          prevLeft = this.tmpRect.left;
          prevTop = this.tmpRect.top;
          prevRight = this.tmpRect.right;
          if ((!Rect.intersects(this.tmpRect, this.visibleRect)) && (this.tmpRect.bottom <= 0)) {
            break;
          }
        }
        int nextLeft = anchor.getLeft();
        anchor.getTop();
        int nextRight = anchor.getRight();
        int nextBottom = anchor.getBottom();
        last = OFDViewCtrl.this.viewStatus.currentPage;
        // stack the following pages below the anchor until they leave the view
        while (last < OFDViewCtrl.this.getPageCount() - 1) {
          last++;
          PageView v = OFDViewCtrl.this.obtainPageView(last);
          int sum = nextLeft + nextRight;
          // The space above each placed page is the bottomGap of the page placed before it.
          this.tmpRect.set((sum - v.getWidth()) / 2, OFDViewCtrl.this.bottomGap(anchor) + nextBottom, (sum + v.getWidth()) / 2,
            nextBottom + OFDViewCtrl.this.bottomGap(anchor) + v.getHeight());
          v.setBounds(this.tmpRect.left, this.tmpRect.top, this.tmpRect.right, this.tmpRect.bottom);
          nextLeft = this.tmpRect.left;
          nextRight = this.tmpRect.right;
          nextBottom = this.tmpRect.bottom;
          if ((!Rect.intersects(this.tmpRect, this.visibleRect)) && (this.tmpRect.top >= this.visibleRect.bottom)) {
            break;
          }
          anchor = v;
        }
        PageView firstPage = OFDViewCtrl.this.pageViews.get(first);
        lastPage = OFDViewCtrl.this.pageViews.get(last);
        // During a touch, or when the pages already cover the view from top to bottom (the last
        // gap included), no shift is needed.
        if ((OFDViewCtrl.this.viewStatus.touchActive)
          || ((firstPage.getTop() <= 0) && (lastPage.getBottom() + OFDViewCtrl.this.bottomGap(lastPage) >= OFDViewCtrl.this.getHeight()))) {
          break;
        }
        // A running animation other than a fling or slide is left alone; a fling or slide is
        // stopped so the shift below takes over.
        if (!OFDViewCtrl.this.scroller.isFinished()) {
          if ((OFDViewCtrl.this.viewStatus.scrollState != 2) && (OFDViewCtrl.this.viewStatus.scrollState != 3)) {
            break;
          }
          OFDViewCtrl.this.scroller.forceFinished(true);
        }
        firstTop = firstPage.getTop();
        lastBottom = lastPage.getBottom();
        // the laid out pages leave a gap at the top or bottom: shift all of them
        int shift;
        // Content shorter than the view is centred: view 1600, first top 100, last bottom 1100,
        // gap 0 gives (1600 + 100 - 1100) / 2 - 100 = 200, so 300..1300. Otherwise a gap at the
        // top is closed first, else a gap at the bottom.
        if (OFDViewCtrl.this.bottomGap(lastPage) + lastBottom - firstTop <= OFDViewCtrl.this.getHeight())
          shift = (OFDViewCtrl.this.getHeight() + firstTop - lastBottom - OFDViewCtrl.this.bottomGap(lastPage)) / 2 - firstTop;
        else if (firstTop > 0)
          shift = -firstTop;
        else if (OFDViewCtrl.this.bottomGap(lastPage) + lastBottom < OFDViewCtrl.this.getHeight())
          shift = OFDViewCtrl.this.getHeight() - OFDViewCtrl.this.bottomGap(lastPage) - lastBottom;
        else
          shift = 0;
        // Every live view moves, including ones outside first..last, so relative positions stay
        // intact.
        for (int i = 0; i < OFDViewCtrl.this.pageViews.size(); i++) {
          PageView v = OFDViewCtrl.this.pageViews.valueAt(i);
          this.tmpRect.set(v.bounds);
          this.tmpRect.offset(0, shift);
          v.setBounds(this.tmpRect.left, this.tmpRect.top, this.tmpRect.right, this.tmpRect.bottom);
        }
        // The new current page is the first covering the middle, or the first starting below it.
        int middle = OFDViewCtrl.this.getHeight() / 2;
        for (int i = first; i <= last; i++) {
          PageView v = OFDViewCtrl.this.pageViews.get(i);
          if ((v.getTop() <= middle) && (middle <= v.getBottom())) {
            setPageAndOffset(i, v.getLeft(), v.getTop());
            break;
          }
          if (v.getTop() > middle) {
            setPageAndOffset(i, v.getLeft(), v.getTop());
            break;
          }
        }
      } while ((lastBottom + OFDViewCtrl.this.bottomGap(lastPage) - firstTop < OFDViewCtrl.this.getHeight())
        && ((first > 0) || (last < OFDViewCtrl.this.getPageCount() - 1)));
      // Views outside first..last are recycled; inside, only the current page is flagged visible.
      updateVisiblePages(first, last);
    }
  }

  /**
   * Shared behaviour: one global zoom for every page, vertical scroll limits from the first and
   * last pages, and a fling bounded horizontally by the current page. The subclasses supply
   * onLayoutPass, which does nothing here.
   */
  class PageLayout
  {
    /**
     * Rectangles reused on every pass so layout allocates none.
     */
    Rect visibleRect = new Rect();
    Rect tmpRect = new Rect();
    PageLayout() {
    }
    /**
     * onPageChanged fires only on an index change; a new position alone is stored silently.
     */
    protected void setPageAndOffset(int pageIndex, int x, int y) {
      if ((OFDViewCtrl.this.viewStatus.currentPage == pageIndex) && (OFDViewCtrl.this.viewStatus.scrollX == x) && (OFDViewCtrl.this.viewStatus.scrollY == y))
      {
        return;
      }
      if (OFDViewCtrl.this.viewStatus.currentPage != pageIndex) {
        int oldPage = OFDViewCtrl.this.viewStatus.currentPage;
        OFDViewCtrl.this.viewStatus.currentPage = pageIndex;
        OFDViewCtrl.this.selfRef.notifyPageChanged(oldPage, OFDViewCtrl.this.viewStatus.currentPage);
      }
      OFDViewCtrl.this.viewStatus.scrollX = x;
      OFDViewCtrl.this.viewStatus.scrollY = y;
    }
    /**
     * Refits every live view to the new global zoom; an unchanged zoom is skipped.
     */
    protected void setZoomValue(float newZoomValue) {
      if (OFDViewCtrl.this.viewStatus.zoom == newZoomValue)
        return;
      OFDViewCtrl.this.viewStatus.zoom = newZoomValue;
      for (int i = OFDViewCtrl.this.pageViews.size() - 1; i >= 0; i--)
        fitPage(OFDViewCtrl.this.pageViews.valueAt(i));
    }
    protected float getPageZoom(int pageIndex) {
      return OFDViewCtrl.this.viewStatus.zoom;
    }
    /**
     * On a view resize all bounds are cleared, the current page's zoom is applied again, and every
     * view is refitted and invalidated; without a current page view nothing is refitted.
     */
    protected void relayoutAll(int width, int height, int oldWidth, int oldHeight)
    {
      for (int i = OFDViewCtrl.this.pageViews.size() - 1; i >= 0; i--) {
        OFDViewCtrl.this.pageViews.valueAt(i).clearBounds();
      }
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (currentPage != null) {
        setZoomValue(currentPage.getZoom());

        for (int i = OFDViewCtrl.this.pageViews.size() - 1; i >= 0; i--) {
          PageView v = OFDViewCtrl.this.pageViews.valueAt(i);
          fitPage(v);
          v.invalidateContent();
        }
      }
    }
    /**
     * Every live view is released but stays stored under its index.
     */
    protected void releaseAll() {
      for (int i = OFDViewCtrl.this.pageViews.size() - 1; i >= 0; i--)
        OFDViewCtrl.this.pageViews.valueAt(i).release();
    }

    protected void onLayoutPass()
    {
    }

    /**
     * Keeps the current page over the horizontal middle, the first page's top no lower than the
     * vertical middle, and the last page's bottom no higher; the last two checks apply only while
     * those pages have views. View 1600 high, first top 0, pageOffsetY 900: 900 > 800, so the
     * offset drops by 100.
     */
    protected void limitScroll(float distanceX, float distanceY) {
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (currentPage != null) {
        if (currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX > OFDViewCtrl.this.selfRef.getWidth() / 2)
        {
          OFDViewCtrl.this.pageOffsetX -= currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX - OFDViewCtrl.this.selfRef.getWidth() / 2;
        }

        if (currentPage.getLeft() + currentPage.getWidth() + OFDViewCtrl.this.pageOffsetX < OFDViewCtrl.this.selfRef.getWidth() / 2)
        {
          OFDViewCtrl.this.pageOffsetX += OFDViewCtrl.this.selfRef.getWidth() / 2 - (currentPage.getLeft() + currentPage.getWidth() + OFDViewCtrl.this.pageOffsetX);
        }

      }

      PageView firstPage = OFDViewCtrl.this.pageViews.get(0);
      if ((firstPage != null) && (firstPage.getTop() + OFDViewCtrl.this.pageOffsetY > OFDViewCtrl.this.selfRef.getHeight() / 2))
      {
        OFDViewCtrl.this.pageOffsetY -= firstPage.getTop() + OFDViewCtrl.this.pageOffsetY - OFDViewCtrl.this.selfRef.getHeight() / 2;
      }

      PageView lastPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.getPageCount() - 1);
      if ((lastPage != null) && (lastPage.getTop() + lastPage.getHeight() + OFDViewCtrl.this.pageOffsetY < OFDViewCtrl.this.selfRef.getHeight() / 2))
      {
        OFDViewCtrl.this.pageOffsetY += OFDViewCtrl.this.selfRef.getHeight() / 2 - (lastPage.getTop() + lastPage.getHeight() + OFDViewCtrl.this.pageOffsetY);
      }
    }

    /**
     * Horizontal correction snaps the current page. Vertically a gap above the first page is
     * closed, and if that opens one below the last page the move is reduced by half of it; a gap
     * below the last page alone is closed, reduced by half of any resulting top gap; with gaps at
     * both ends before moving, y stays 0. Animates over 400 ms with scroll state 1.
     */
    protected void settleAfterScroll() {
      if (!OFDViewCtrl.this.scroller.isFinished()) {
        return;
      }
      Point corr = new Point(0, 0);
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (currentPage != null) {
        corr.x = OFDViewCtrl.this.clampPointToRect(OFDViewCtrl.this.pageRectWithOffset(currentPage)).x;
      }
      PageView firstPage = OFDViewCtrl.this.pageViews.get(0);
      if ((firstPage != null) && (firstPage.getTop() + OFDViewCtrl.this.pageOffsetY > 0)) {
        corr.y = (-(firstPage.getTop() + OFDViewCtrl.this.pageOffsetY));

        PageView lastPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.getPageCount() - 1);
        if ((lastPage != null) && (lastPage.getBottom() + OFDViewCtrl.this.bottomGap(lastPage) + corr.y < OFDViewCtrl.this.selfRef.getHeight()))
        {
          corr.y += (OFDViewCtrl.this.selfRef.getHeight() - (lastPage.getBottom() + OFDViewCtrl.this.bottomGap(lastPage) + corr.y)) / 2;
        }

      }

      PageView lastPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.getPageCount() - 1);
      if ((lastPage != null) && (lastPage.getBottom() + OFDViewCtrl.this.bottomGap(lastPage) + OFDViewCtrl.this.pageOffsetY < OFDViewCtrl.this.selfRef.getHeight()))
      {
        if (corr.y != 0) {
          corr.y = 0;
        } else {
          corr.y = (OFDViewCtrl.this.selfRef.getHeight() - (lastPage.getBottom() + OFDViewCtrl.this.bottomGap(lastPage) + OFDViewCtrl.this.pageOffsetY));

          firstPage = OFDViewCtrl.this.pageViews.get(0);
          if ((firstPage != null) && (firstPage.getTop() + corr.y > 0)) {
            corr.y -= (firstPage.getTop() + corr.y) / 2;
          }
        }
      }

      // A vertical move of 1 px or less with no horizontal move is not animated.
      if ((corr.x != 0) || (Math.abs(corr.y) > 1)) {
        OFDViewCtrl.this.mScrollLastX = (OFDViewCtrl.this.mScrollLastY = 0);
        OFDViewCtrl.this.scroller.startScroll(0, 0, corr.x, corr.y, 400);

        OFDViewCtrl.this.viewStatus.scrollState = 1;
        OFDViewCtrl.this.post(new OFDViewCtrl.ScrollTask(OFDViewCtrl.this.selfRef));
      }
    }

    /**
     * No fling when pulling down with the first page's top already at or below the view top, or up
     * with the last page's bottom at or above the view bottom. Otherwise the fling is bounded
     * horizontally by the current page's allowed range and vertically by 10000 px either way.
     */
    protected boolean flingPages(float velocityX, float velocityY) {
      if (velocityY > 0.0F) {
        PageView firstPage = OFDViewCtrl.this.pageViews.get(0);
        if ((firstPage != null) && (firstPage.getTop() + OFDViewCtrl.this.pageOffsetY >= 0))
          return false;
      } else {
        PageView lastPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.getPageCount() - 1);
        if ((lastPage != null) && (lastPage.getBottom() + OFDViewCtrl.this.pageOffsetY <= OFDViewCtrl.this.selfRef.getHeight()))
          return false;
      }
      PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
      if (currentPage != null) {
        Rect r = OFDViewCtrl.this.pageRectWithOffset(currentPage);
        r.inset(0, -10000);

        OFDViewCtrl.this.scroller.fling(0, 0, OFDViewCtrl.this.viewStatus.touchDown ? 0 : (int)velocityX, (int)velocityY, r.left, r.right, r.top, r.bottom);

        OFDViewCtrl.this.viewStatus.scrollState = 2;
        return true;
      }

      return false;
    }
    /**
     * Multiplies zoom by the detector's factor, clamped to 1..8, and shifts offsets so the pinch
     * focus stays still, as in applyZoomAt. An unchanged result, e.g. pinching out at 8, does
     * nothing.
     */
    protected void applyScaleGesture(ScaleGestureDetector detector) {
      float startZoom = OFDViewCtrl.this.viewStatus.zoom;
      float newZoom = Math.min(8.0F, Math.max(1.0F, detector.getScaleFactor() * startZoom));
      float zoomRatio = newZoom / startZoom;
      if (zoomRatio != 1.0F) {
        setZoomValue(newZoom);
        PageView currentPage = OFDViewCtrl.this.pageViews.get(OFDViewCtrl.this.viewStatus.currentPage);
        if (currentPage != null) {
          int dx = (int)detector.getFocusX() - (currentPage.getLeft() + OFDViewCtrl.this.pageOffsetX);
          int dy = (int)detector.getFocusY() - (currentPage.getTop() + OFDViewCtrl.this.pageOffsetY);
          OFDViewCtrl.this.pageOffsetX = ((int)(OFDViewCtrl.this.pageOffsetX + (dx - zoomRatio * dx)));
          OFDViewCtrl.this.pageOffsetY = ((int)(OFDViewCtrl.this.pageOffsetY + (dy - zoomRatio * dy)));
        }
        OFDViewCtrl.this._layoutPages();
      }
    }
    /**
     * Zoom exactly 1 zooms in (state 4), anything else zooms out (state 5); the steps start once
     * UP is handled.
     */
    protected boolean beginTouchMode(MotionEvent e) {
      if (OFDViewCtrl.this.viewStatus.zoom == 1.0F)
        OFDViewCtrl.this.viewStatus.scrollState = 4;
      else {
        OFDViewCtrl.this.viewStatus.scrollState = 5;
      }
      OFDViewCtrl.this.anchorPoint = new PointF(e.getX(), e.getY());
      return true;
    }
    /**
     * Size is page size times the global zoom, truncated: 595.3 x 2 gives 1190.
     */
    protected void fitPage(PageView v) {
      v.setSize((int)(v.getPageSize().x * OFDViewCtrl.this.viewStatus.zoom), (int)(v.getPageSize().y * OFDViewCtrl.this.viewStatus.zoom));
    }

    /**
     * Walks keys backwards so removing one does not shift the entries still to visit. Inside
     * first..last only the current page is visible and the others are marked invisible with a
     * notification; outside, views are notified if visible, recycled, pooled and removed.
     */
    protected void updateVisiblePages(int first, int last) {
      for (int i = OFDViewCtrl.this.pageViews.size() - 1; i >= 0; i--) {
        int key = OFDViewCtrl.this.pageViews.keyAt(i);
        PageView v;
        if ((key >= first) && (key <= last)) {
          v = OFDViewCtrl.this.pageViews.get(key);
          if (v.getPageIndex() == OFDViewCtrl.this.viewStatus.currentPage) {
            if (!v.isVisible()) {
              v.setVisible(true);
              OFDViewCtrl.this.selfRef.notifyPageVisible(v.getPageIndex());
            }
          } else if (v.isVisible()) {
            v.setVisible(false);
            OFDViewCtrl.this.selfRef.notifyPageInvisible(v.getPageIndex());
          }
        } else {
          v = OFDViewCtrl.this.pageViews.get(key);
          if (v.isVisible())
            OFDViewCtrl.this.selfRef.notifyPageInvisible(v.getPageIndex());
          v.recycle();
          OFDViewCtrl.this.recycledPageViews.add(v);
          OFDViewCtrl.this.pageViews.remove(key);
        }
      }
    }
  }

  /**
   * Returning true consumes the event: later listeners are not asked, and onDoubleTap and
   * onSingleTapConfirmed then skip the built-in behaviour.
   */
  public static abstract interface IDoubleTapEventListener
  {
    public abstract boolean onDoubleTap(MotionEvent event);

    public abstract boolean onDoubleTapEvent(MotionEvent event);

    public abstract boolean onSingleTapConfirmed(MotionEvent event);
  }

  /**
   * True from onScale or onScaleBegin stops later listeners and the built-in zoom; onScaleEnd
   * reaches every listener.
   */
  public static abstract interface IScaleGestureEventListener
  {
    public abstract boolean onScale(ScaleGestureDetector detector);

    public abstract boolean onScaleBegin(ScaleGestureDetector detector);

    public abstract void onScaleEnd(ScaleGestureDetector detector);
  }

  /**
   * onDown, onScroll, onFling and onSingleTapUp consume on true; onShowPress and onLongPress reach
   * every listener.
   */
  public static abstract interface IGestureEventListener
  {
    public abstract boolean onDown(MotionEvent event);

    public abstract boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY);

    public abstract void onLongPress(MotionEvent event);

    public abstract boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY);

    public abstract void onShowPress(MotionEvent event);

    public abstract boolean onSingleTapUp(MotionEvent event);
  }

  /**
   * True on ACTION_DOWN makes the listener the owner of every later event of that gesture.
   */
  public static abstract interface ITouchEventListener
  {
    public abstract boolean onTouchEvent(MotionEvent event);
  }

  /**
   * Called through onDrawForControls with the page index and canvas.
   */
  public static abstract interface IDrawEventListener
  {
    public abstract void onDraw(int pageIndex, Canvas canvas);
  }

  public static abstract interface IRecoveryEventListener
  {
    public abstract void onWillRecover();

    public abstract void onRecovered();
  }

  /**
   * onPageChanged comes only with a real index change; onPageJumped only when gotoPage moved the
   * page or position.
   */
  public static abstract interface IPageEventListener
  {
    public abstract void onPageVisible(int pageIndex);

    public abstract void onPageInvisible(int pageIndex);

    public abstract void onPageChanged(int oldPageIndex, int curPageIndex);

    public abstract void onPageJumped();
  }

  /**
   * After a successful open, onDocOpened comes from finishDocOpen once the first layout has run;
   * failures are reported directly from the open callback.
   */
  public static abstract interface IDocEventListener
  {
    public abstract void onDocWillOpen();

    public abstract void onDocOpened(PDFDoc document, int errCode);

    public abstract void onDocWillClose(PDFDoc document);

    public abstract void onDocClosed(PDFDoc document, int errCode);

    public abstract void onDocWillSave(PDFDoc document);

    public abstract void onDocSaved(PDFDoc document, int errCode);
  }

  /**
   * Receives every hook ahead of the registered listeners, and its onTouchEvent gets the index of
   * the page under the finger. A non-null getFocusAnnot forces software layers in _setLayerType.
   */
  public static abstract interface UIExtensionsManager extends OFDViewCtrl.IDoubleTapEventListener, OFDViewCtrl.IDrawEventListener, OFDViewCtrl.IGestureEventListener, OFDViewCtrl.IScaleGestureEventListener
  {
    public abstract Annot getFocusAnnot();
    public abstract boolean shouldViewCtrlDraw(Annot annot);
    public abstract boolean onTouchEvent(int pageIndex, MotionEvent event);
  }

  /**
   * Holds the view weakly and does nothing if it has been collected before the post runs.
   */
  private static class RecoverTask
    implements Runnable
  {
    private final WeakReference<OFDViewCtrl> ctrlRef;

    public RecoverTask(OFDViewCtrl ctrl)
    {
      this.ctrlRef = new WeakReference(ctrl);
    }
    @Override
    public void run() {
      OFDViewCtrl ctrl = this.ctrlRef.get();
      if (ctrl != null)
        ctrl.recoverDocument();
    }
  }

  /**
   * One animation step; updateScrollAnimation repeats by posting a new ScrollTask.
   */
  private static class ScrollTask
    implements Runnable
  {
    private final WeakReference<OFDViewCtrl> ctrlRef;

    public ScrollTask(OFDViewCtrl ctrl)
    {
      this.ctrlRef = new WeakReference(ctrl);
    }
    @Override
    public void run() {
      OFDViewCtrl ctrl = this.ctrlRef.get();
      if (ctrl != null)
        ctrl.updateScrollAnimation();
    }
  }

  /**
   * Posted by setDoc. It replays the last request stored while the document was opening, after
   * clamping the current page and ensuring the first layout has run; operationMode 0 afterwards
   * makes later requests run at once.
   */
  private static class OperationTask
    implements Runnable
  {
    /**
     * Each target keeps its last value, but only the one matching operationMode is used.
     */
    private int targetPage = 0;

    private int targetLayoutMode = 1;

    private float targetZoom = 1.0F;

    private Point targetOffset = new Point(0, 0);

    private int targetZoomMode = 1;

    private final WeakReference<OFDViewCtrl> ctrlRef;

    protected OperationTask(OFDViewCtrl ctrl)
    {
      this.ctrlRef = new WeakReference(ctrl);
    }
    protected void setTargetPage(int targetPage) {
      this.targetPage = targetPage;
    }
    protected void setTargetLayoutMode(int targetLayoutMode) {
      this.targetLayoutMode = targetLayoutMode;
    }
    protected void setTargetZoom(float targetZoom) {
      this.targetZoom = targetZoom;
    }
    protected void setTargetOffset(Point targetOffset) {
      // Keeps the caller's Point object itself.
      this.targetOffset = targetOffset;
    }
    protected void setTargetZoomMode(int targetZoomMode) {
      this.targetZoomMode = targetZoomMode;
    }
    @Override
    public void run() {
      OFDViewCtrl ctrl = this.ctrlRef.get();
      if (ctrl == null)
        return;
      // Clamps the page and builds the layout strategy before any pass runs.
      ctrl.normalizeCurrentPage();
      // A request that replaced the opening mode still needs the first layout done; refreshAllPages
      // (mode 6) does it itself when no page view exists yet.
      if (ctrl.operationMode > 1 && ctrl.operationMode != 6)
        ctrl.finishDocOpen();
      // 1 does the first layout, 2 to 6 replay the stored request, and any other mode does nothing
      // more.
      switch (ctrl.operationMode) {
      case 1:
        ctrl.finishDocOpen();
        break;
      case 2:
        ctrl.gotoPageNow(this.targetPage);
        break;
      case 3:
        ctrl.applyPageLayoutMode(this.targetLayoutMode);
        break;
      case 4:
        ctrl.applyZoomAt(this.targetOffset, this.targetZoom);
        break;
      case 5:
        ctrl.applyZoomMode(this.targetZoomMode);
        break;
      case 6:
        ctrl.refreshAllPages();
        break;
      default:
        break;
      }
      // From here on requests are applied immediately.
      ctrl.setOperationMode(0);
    }
  }

  /**
   * History entry in PDF coordinates: saved is the position going back returns to, target the
   * position going forward returns to, set when the entry leaves the back stack.
   */
  class ViewStackEntry
  {
    protected int targetPage;
    protected float targetX;
    protected float targetY;
    protected int savedPage;
    protected float savedX;
    protected float savedY;

    protected ViewStackEntry(int page, float x, float y)
    {
      this.savedPage = page;
      this.savedX = x;
      this.savedY = y;
    }
    protected void setTarget(int targetPage, float targetX, float targetY) {
      this.targetPage = targetPage;
      this.targetX = targetX;
      this.targetY = targetY;
    }
  }
}
