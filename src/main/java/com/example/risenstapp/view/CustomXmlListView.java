/*
 * Builds a form from configuration and submits what the user enters. setAdapter walks the
 * configured components, records each one's type, id, label and rules in mapType, and builds a row
 * for it through getContentView or GetCustomItemView, tagging each row with the component id.
 * Toolbar, form and header buttons later find rows by that tag, read and check their values, fill
 * the "[this.x]" placeholders of their action strings and dispatch them through ActionUtil.
 * Receivers registered in initView write picker, scan and upload results back into peopleMapText
 * and peopleMapValue, and download receivers open finished files. The attachment counters, the WPS
 * service binding and the file observer are static, so every instance shares them.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;
import com.lorvinia.util.CrameUtils;
import com.example.basiclibery.util.LogUtil;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ShowImagActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.AttachFile;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.model.PopBean;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.UploadFile;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AudioRecoderUtils;
import com.example.risenstapp.util.PackageUtil;
import com.example.risenstapp.util.StringToListMap;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.htmlimg.URLImageGetter;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.example.risenstapp.wps.SettingPreference;
import com.example.risenstapp.wps.WPSUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.zxinglibrary.TCMipcaActivityCapture;
import android.util.Log;
import com.lorvinia.util.TimeUtile;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.RegularExpressionUtil;
import android.graphics.drawable.BitmapDrawable;
import android.widget.PopupWindow;
import com.example.risenstapp.util.GetCustomItemView;
import com.example.risenstapp.util.NetworkAvailable;
import android.content.DialogInterface;
import android.provider.MediaStore;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.FileUtils;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.dialog.BaseDialog;
import com.example.risenstapp.dialog.NormalDialog;
import com.example.risenstapp.util.IntentUtil;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import android.os.RemoteException;
import com.example.risenstapp.model.SpeechBean;
import com.example.risenstapp.util.JsonToParser;
import com.example.risenstapp.util.PopUtil;
import com.google.gson.Gson;
import android.view.ViewGroup;
import com.example.pdfviewerdemo.ScanPDFActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * A vertical form built from configured components, one row per field. It also takes the activity
 * callbacks for photos, header clicks and data changes.
 */
/**
 * 列表表生成器
 */
/**
 * Renders a form from a ConfigModel into llContent, plus an optional logo header, voice button and
 * bottom toolbar. It also builds submit URLs from the values typed into that form.
 */
public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath,
    PushFromActivity.PhotoPath, XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal,
    FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData,
    FromActivity.HeadBarBackOnClick {

    /**
     * Holds one row per component, each tagged with its component id.
     */
  public LinearLayout llContent;
  /**
   * Attachment list of the last uploadFile row built. submmitPic adds its file rows here, and when
   * no such row has been built yet it inflates a list of its own so the rows still have a parent
   * to go into.
   */
  LinearLayout llUploadFile;
  /**
   * Root inflated from view_customxmllistview and added to this layout in initView. getContentView
   * declares a local with the same name, so the rows built there never read or replace this field.
   */
  View view;
  /**
   * Outer RelativeLayout of the inflated root. initView gives it an explicit height taken from
   * wmUtil.getAppclitionHeight for the activity, and a width that matches the parent.
   */
  RelativeLayout rlXmlList;
  LinearLayout llUploadVoice;
  /**
   * The people row whose multi-person selector was opened last. Both people pickers set it just
   * before they start SelectMuchActivity.
   */
  TextView tvJsr;
  /**
   * Assigned only by the tagTextarea branch, so it refers to the last such row built. changeData
   * writes into it and does nothing while it is still null.
   */
  private TextView tvContent;
  /**
   * The ids half of an inputSelectPeople value. For "A&&&id1" it holds "id1". It starts empty and
   * keeps the value from the last row that parsed one.
   */
  String strJsrId = "";
  AudioRecoderUtils mAudioRecoderUtils;
  /**
   * The hosting activity. initView casts the constructor's context to Activity, and many calls
   * cast it on to CommonActivitySupport for toasts, so the view must be created inside such an
   * activity.
   */
  Activity mContext;
  /**
   * Static, so it holds the context of the most recently built instance. initView registers the
   * "com.jsr" receiver through it, while later calls go through mContext.
   */
  private static Context myContext;
  /**
   * One player shared by every voice item of this view. The play buttons create it when it is null
   * and release it otherwise, so only one clip plays at a time.
   */
  MediaPlayer mMediaPlayer;
  /**
   * Content of the recording dialog adVolume. ivVolume inside it shows the level images while the
   * user holds the record button.
   */
  View dlVolume;
  ImageView ivVolume;
  AlertDialog adVolume;
  /**
   * Target TextView for the next QR scan. The inputQRCode row sets it before starting the scanner,
   * and ReceiveBroadCast fills it from the "FromQRCode" extra.
   */
  TextView textView;
  // 储存文件
  File voiceFile;
  /**
   * Output file of the last camera shot. camera() sets it before starting the capture and
   * getPhotopath uploads from it, so the two must run in that order.
   */
  public File saveFile;
  CrameUtils crameUtils;
  /**
   * Parses attachment and message strings into lists of key-value maps for the attachFile,
   * attachVoiceFile and MassageAlert rows.
   */
  StringToListMap listMap;

    /**
     * Display text of each field by mFrom, filled by getContentView.
     */
  Map<String, String> layoutMap = new HashMap<String, String>();
  /**
   * Starts downloads, picks an icon for a file name and opens local files. The receivers
   * registered for "com.download" handle progress and completion.
   */
  DownLoadFile downLoadFile;
  /**
   * Starts uploads. Its time field is the folder prefix of the "time/name" keys kept in
   * MyApplication.filePath and MyApplication.voicePath, which the delete handlers rebuild.
   */
  UploadFile uploadFile;
  /**
   * Dispatches configured actions. initView registers this view as its ChangeActivityData
   * listener, so changeData calls arrive here.
   */
  ActionUtil actionUtil;
  // 用来储存音量View和对应的音量文件
    /**
     * Maps each voice item view to the file recorded for it.
     */
  Map<View, File> voices;
  /**
   * Volume level drawables. onUpdate picks one by the level it computes from the recorder's
   * decibel value.
   */
  int[] vImages = new int[] { R.mipmap.volume1, R.mipmap.volume2,
      R.mipmap.volume3, };
  int[] volumePics = new int[] {};
  /**
   * Progress dialog used by the attachment submit and by showProgressDialog. ReceiveBroadCast
   * dismisses it when "com.submitLC" arrives, so it must exist by then.
   */
  private ProgressDialog dialog;

  /**
   * Converts dp to pixels and reports window width and app height for the row, button, popup and
   * progress-bar sizes.
   */
  WindowsManagerUtil wmUtil;
  /**
   * Working strings rebuilt by the attachFile, MassageAlert and attachVoiceFile branches. They are
   * fields, so each row overwrites what the previous one left and has to reset them first.
   */
  String attatfile = "", attatvoice = "";

  /**
   * Progress bar and its container. The download receivers set the bar's width to the completed
   * fraction of the window width, and handler hides llPro two seconds after completion.
   */
  TextView tvProgress;
  LinearLayout llPro;
  /**
   * Shown TextView of each picker row keyed by field tag. ReceiveBroadCast looks rows up here to
   * display a returned value, so a row missing from this map cannot show one.
   */
  public Map<String, TextView> peopleMapText;
    /**
     * Values chosen through pickers, keyed by field tag.
     */
  public Map<String, String> peopleMapValue;
    //保存反射赋值类
    /**
     * Keyed by component id. setAdapter adds to it without clearing, so entries from earlier calls
     * stay, and a repeated id keeps the last component.
     */
  public Map<String, FromSubmitConfigModel> mapType;
  /**
   * Created and registered the first time a row with an empty downloadType is tapped, then reused
   * by later taps on any such row.
   */
  public DownLoadPDFReceiveBroadCast pdfReceiveBroadCast;
  /**
   * Bottom toolbar. It stays hidden until getButtonView or setAdapter's overflow button makes it
   * visible.
   */
  LinearLayout llFootView;
  private RelativeLayout rlLogo;
  private ImageView ivLogo;
  private TextView tvLogoTitle;
  /**
   * Options of the picture source popup, built from the picture_option array with ids "0", "1" and
   * so on by position.
   */
  private List<PopBean> popBeanList;
  /**
   * Local paths of the pictures shown in the flow layout, indexed like its children, so the index
   * from onSingleClick or deletePicture addresses both.
   */
  private ArrayList<String> pictureList;
  /**
   * Flow layout of the last uploadPicture row. Picture items are inserted in front of its trailing
   * add item.
   */
  private XCFlowLayout xcflowLayout;
  private TextView tv_address;
  private TextView tv_latitude;
  private TextView tv_longitude;
  /**
   * Voice input button. setAdapter shows it and wires the recognizer only when isSpeech is "true".
   */
  private ImageView xfYunVoice;
  private ScrollView scrollView;
  /**
   * Static status text of the most recently queued picture. isDelete reads it to tell whether that
   * upload has reached a final state.
   */
  private static TextView tvUploadSize;
  Animation translateAnimationShow;
  Animation translateAnimationHide;
  /**
   * Flags for LoadDocThread. NEW_DOCUMENT creates a document at the path; OPEN_DOCUMENT opens the
   * file already there.
   */
  private static final int NEW_DOCUMENT = 0;
  private static final int OPEN_DOCUMENT = 1;
    /**
     * Target of a submit held back until its attachments are uploaded.
     */
  private String itemId_lc = "";
    /**
     * Edit-capable attachments (download or edit type "4") in build order, shared by every
     * attachment row of this view.
     */
  private ArrayList<AttachFile> attachFiles;
  /**
   * Province, city and district parsed from the last inputArea value built. The area picker opens
   * on them.
   */
  String province;
  String city;
    String district;//区
  /**
   * Value sent for inputArea fields: "name#id" pieces joined by "*". It is set from the row's
   * content when built and replaced on each picker selection.
   */
  private StringBuilder areaStringBuilder;

  /**
   * Created on the thread that builds the view, so it runs there. Any message it receives hides
   * the download progress bar; hideProgress sends it one after a delay.
   */
  Handler handler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      llPro.setVisibility(View.GONE);
    }
  };
    /**
     * Static, so the setting is shared by every instance.
     */
    private static boolean lc_submit = false;
    /**
     * Static counters shared by all instances; both start at 0.
     */
    /**
     * These are static, so every instance shares one pair of counters. setAdapter and an accepted
     * submit reset both.
     */
    public static int attachment = 0;
    public static int attachmentALL = 0;
  /**
   * Values of uploadType. UPLOADTYPE_PICTURE sends picked images to the flow layout; any other
   * value, null included, sends them to the attachment list.
   */
  private static String UPLOADTYPE_FILE = "uploadtype_file";
  private static String UPLOADTYPE_PICTURE = "uploadtype_picture";
  /**
   * Which download kind is pending. The attachment click handlers clear both and set at most one
   * before a download starts; DownLoadReceiveBroadCast reads them at completion to choose how to
   * open the file.
   */
  private String downloadType, uploadType, editDownloadType;

  /**
   * Handles picker, selector, scan and "com.submitLC" results. Registered in initView for
   * "com.jsr" and registered again before each selector or scanner opens.
   */
  public ReceiveBroadCast receiveBroadCast;
  /**
   * Receives picked file paths. It is registered only when the file option of the upload popup is
   * first used.
   */
  public uploadFileBroadCast uploadFileBroadCast;
  /**
   * Receives saved WPS files and their upload results. initView registers it for
   * "com.uploadWPSFile".
   */
  public uploadWPSFileBroadCast uploadWPSFileBroadCast;
    /**
     * Set once a download receiver is registered, so later downloads reuse it.
     */
  private boolean hasDownLoadReceiveBroadCast = false;
  /**
   * Set when uploadFileBroadCast is registered, so later taps on the file option do not register
   * it a second time.
   */
  private boolean hasUploadFileBroadCast = false;
  /**
   * The attachment row whose download for the PDF receiver is running. It stays disabled until
   * DownLoadPDFReceiveBroadCast enables it again at completion.
   */
  private View clickingView = null;

  // 语音识别交互UI
    // 讯飞语音听写对话框
  public static RecognizerDialog mIatDialog;

  /**
   * 存储听写结果
   */
    // 听写结果，按句序号保存
  private Map<Integer, String> mIatResults = new LinkedHashMap<Integer, String>();
  /**
   * Engine type that setParam passes to the recognizer.
   */
  private String mEngineType = "cloud";
  /**
   * Text flag rather than a boolean. Only the exact value "true" turns speech input on in
   * setAdapter.
   */
  private String isSpeech = "false";

  /**
   * 当前讯飞语音对应布局所打Tag
   */
  private String xfYunTag;

  /**
   * 语音识别初始化监听
   */
  private InitListener mInitListener = new InitListener() {
    @Override
    public void onInit(int code) {
      LogUtil.e("mInitListener", "SpeechRecognizer init() code = " + code);
      // A non-zero init code means the recognizer failed to start; the toast message ends with
      // that code so it can be looked up.
      if (code != 0) {
        ((CommonActivitySupport) mContext)
            .toast("\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + code);
      }
    }
  };

  /**
   * 听写结果插入到带Tag布局中的输入框光标处
   */
  private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
    @Override
    public void onResult(RecognizerResult result, boolean isLast) {
      // printResult runs on every partial result so mIatResults collects each sentence. The joined
      // text is inserted only when isLast arrives, which avoids inserting fragments twice.
      String text = printResult(result);
      // The row tagged xfYunTag must be a RelativeLayout whose second child is the EditText, as
      // the inputTextarea layout provides. xfYunTag is set when such an EditText gains focus.
      EditText editText = (EditText) ((RelativeLayout) llContent
          .findViewWithTag(xfYunTag)).getChildAt(1);
      if (isLast) {
        int selectionStart = editText.getSelectionStart();
        // Inserts at the cursor instead of replacing. With the cursor at 3 in "abcdef" and the
        // result "X", the field becomes "abcXdef".
        editText.getText().insert(selectionStart, text);
        editText.requestFocus();
        // Closing the dialog here ends the session once the final text has been placed.
        mIatDialog.cancel();
      }
    }

    // Recognition errors change nothing in the form; the field keeps its text.
    @Override
    public void onError(SpeechError error) {
    }
  };

  // WPS文件查看的属性
    public static boolean isBound = false;
  /**
   * Index into attachFiles of the attachment opened for editing. uploadWPSFileBroadCast stores the
   * saved path and the upload name on that entry.
   */
  private int wpsIndex;
    /**
     * Open handle per document kind. The loader threads set them after the viewer starts;
     * stopService or a failed remote call sets them back to null.
     */
    public static PDFReader mPdfReader = null;
    public static Workbook mWorkBook = null;
    public static Presentation mPresentation = null;
    public static Document mDoc = null;
    /**
     * Static, so all instances share one WPS service connection and one open handle per document
     * type.
     */
    public static OfficeService officeService = null;
  /**
   * Static observer shared by all instances. initView stops and drops any observer still running,
   * and getButtonView stops it before an attachment submit.
   */
  public static FileObserver mFileObserver;

  /**
   * Static. getButtonView uploads this path when it takes the lc_submit path, so it must name the
   * file to send by then.
   */
  public static String FILEPATH = "";
    /**
     * Reset to false each time bindOfficeService binds.
     */
    public static boolean isChangedFlag = false;
  /**
   * Submit target kept while the attachment upload runs. ReceiveBroadCast sends it when
   * "com.submitLC" arrives, together with itemId_lc.
   */
  private String strAction_lc = "", url_lc = "";
  final int RESULT_LOAD_IMAGE = 1000;
  final int RESULT_LOAD_PHOTOGRAPH = 1001;
  final int RESUT_LOAD_FILE = 1002;
  /**
   * Maps icon keys from the config to drawable resource ids through getMapV.
   */
  private IndexDictionaries dictionaries;

  /**
   * Static connection shared by every instance, so one bind serves the loader threads of all
   * forms.
   */
  public static ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // Wraps the binder in the office service interface. The loader threads test officeService
      // for null to decide whether to bind first.
      officeService = OfficeService.Stub.asInterface(iBinder);
      isBound = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Clearing the handle makes the next file open bind again.
      officeService = null;
      isBound = false;
    }
  };

  /* 初始化控件 **/
  private void initView(Context context) {
    // 防止某个文件还在监听没关闭则无法在此进行监听操作，则关闭上次没关闭的监听
    if (CustomXmlListView.mFileObserver != null) {
      // A leftover observer belongs to an earlier form. lc_submit is cleared with it, so this form
      // starts with no pending file modification.
      lc_submit = false;
      CustomXmlListView.mFileObserver.stopWatching();
      CustomXmlListView.mFileObserver = null;
    }
    // The cast throws ClassCastException if the view is inflated with a context that is not an
    // Activity.
    mContext = (Activity) context;
    myContext = context;
    // 注册广播
    receiveBroadCast = new ReceiveBroadCast();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.jsr");
    // This first registration is what lets the row click handlers unregister and register the same
    // receiver again later. Unregistering a receiver that was never registered throws
    // IllegalArgumentException.
    myContext.registerReceiver(receiveBroadCast, intentFilter);

    // TranslateAnimation takes its from and to deltas for X and then for Y, in pixels.
    translateAnimationShow = new TranslateAnimation(0.0f, 2.0f, 1.0f, 2.0f);

    translateAnimationHide = new TranslateAnimation(1.0f, 0.0f, 1.0f, 0.0f);

    // Per-instance maps: field text views, picked values and component configs start empty for
    // each view.
    peopleMapText = new HashMap<String, TextView>();
    peopleMapValue = new HashMap<String, String>();
    mapType = new HashMap<String, FromSubmitConfigModel>();
    listMap = new StringToListMap();
    crameUtils = new CrameUtils();
    downLoadFile = new DownLoadFile(myContext);
    voices = new HashMap<View, File>();
    mAudioRecoderUtils = new AudioRecoderUtils(mContext);
    // The recorder reports volume during recording and the finished file at stop through the
    // listener below.
    mAudioRecoderUtils
        .setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
          @Override
          public void onUpdate(double db, long time) {
            // Level is (db − 60) / 10, truncated toward zero and then clamped. For example 85 dB
            // gives 2.5, cut to 2, and 55 dB gives −0.5, cut to 0.
            int volume2 = (int) ((db - 60) / 10);
            if (volume2 < 0) {
              volume2 = 0;
            }
            if (volume2 > 3) {
              volume2 = 3;
            }
            ivVolume.setBackgroundResource(vImages[volume2]);
          }

          @Override
          public void onStop(String filePath) {
            // voiceFile is cleared on ACTION_DOWN and set here. The ACTION_UP handler uploads and
            // shows an item only when this callback has run first.
            voiceFile = new File(filePath);
          }
        });
    actionUtil = new ActionUtil(mContext);
    // Lets ActionUtil push text back into the form through changeData.
    actionUtil.setChangeActivityData(this);
    wmUtil = new WindowsManagerUtil(context);
    // Inflated without a parent, so the layout root's own parameters are dropped; rlXmlList gets
    // its size set explicitly below.
    view = LayoutInflater.from(context).inflate(R.layout.view_customxmllistview,
        null);
    addView(view);
    dlVolume = LayoutInflater.from(context).inflate(R.layout.pop_volume, null);
    // The recording dialog is built once here, then shown and dismissed on every press of the
    // record button.
    adVolume = new AlertDialog.Builder(context).setView(dlVolume).create();
    ivVolume = (ImageView) dlVolume.findViewById(R.id.ivVolume);
    rlXmlList = (RelativeLayout) view.findViewById(R.id.rlXmlList);
    llContent = (LinearLayout) view.findViewById(R.id.llContent);
    // Looked up on this view rather than the inflated root. Both find it, since the root was added
    // above.
    xfYunVoice = (ImageView) findViewById(R.id.xfyun_voice);
    llPro = (LinearLayout) view.findViewById(R.id.llPro);
    tvProgress = (TextView) view.findViewById(R.id.tvProgress);
    llFootView = (LinearLayout) view.findViewById(R.id.llFootView);
    rlLogo = (RelativeLayout) view.findViewById(R.id.rl_logo);
    ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
    tvLogoTitle = (TextView) view.findViewById(R.id.tv_logo_title);

    // 固定XmlListView高度为App可见区域高度
    FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, wmUtil.getAppclitionHeight(mContext));
    rlXmlList.setLayoutParams(rlParams);

    // The upload receiver is created here but registered later, when the file option is first
    // chosen.
    uploadFile = new UploadFile(context);
    uploadFileBroadCast = new uploadFileBroadCast();

    uploadWPSFileBroadCast = new uploadWPSFileBroadCast();
    // Registered for "com.uploadWPSFile" for the life of the view; onDetachedFromWindow
    // unregisters it.
    IntentFilter uploadWPSFileFilter = new IntentFilter("com.uploadWPSFile");
    mContext.registerReceiver(uploadWPSFileBroadCast,
        uploadWPSFileFilter);
    dictionaries = new IndexDictionaries();
    pictureList = new ArrayList<String>();
    popBeanList = new ArrayList<PopBean>();
    initPopData();
    // Static registration, so the last built view receives deletePicture calls from the image
    // viewer.
    ShowImagActivity.setPictureListener(this);
    attachFiles = new ArrayList<>();
    // Binding runs on a worker thread because bindOfficeService waits and sleeps. It starts only
    // with the WPS switch on and the office app installed.
    if (MyApplication.isEnabledWps) {
      if (PackageUtil.isApkInstalled(myContext, "com.kingsoft.moffice_pro")) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            bindOfficeService();
          }
        }).start();
      }
    }

  }
  /**
   * Turns each string of the picture_option array into a PopBean whose id is its position. The
   * first option gets "0" and the second "1", the two ids showPopWindow acts on.
   */
  private void initPopData() {
    String[] options = getResources().getStringArray(R.array.picture_option);
    for (int i = 0 ;i<options.length;i++){
      PopBean popBean = new PopBean();
      popBean.id = String.valueOf(i);
      popBean.name = options[i];
      popBeanList.add(popBean);
    }
  }

  /**
   * Every constructor runs initView, which registers receivers with the activity;
   * onDetachedFromWindow releases them.
   */
  public CustomXmlListView(Context context) {
    super(context);
    initView(context);
  }

  public CustomXmlListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  @SuppressLint("NewApi")
  public CustomXmlListView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
    initView(context);
  }

  /** The receivers that initView and the file row register go with the view. */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      mContext.unregisterReceiver(receiveBroadCast);
      mContext.unregisterReceiver(uploadWPSFileBroadCast);
      mContext.unregisterReceiver(uploadFileBroadCast);
    } catch (IllegalArgumentException e) {
      // released already by the host's onDestroy, or the file row was never tapped
    }
  }

  /** 接收文件路径广播并提交 **/
    public class uploadFileBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filesPath = "";
            if (intent.getStringExtra("filesPath") == null) {
                filesPath = "";
            } else {
                filesPath = intent.getStringExtra("filesPath");
            }
            // A missing extra counts as empty, and then nothing is uploaded.
            if ("".equals(filesPath)) {
                return;
            }
            //上传图片
            submmitPic(filesPath);
        }

    }

    /**
     * Builds one form row chosen by inputType, or by components.component when no inputType branch
     * matches. String flags are compared as text: "false" disables, and "1" selects the
     * alternative behaviours.
     */
    private View getContentView(int position, String inputType, final String mFrom, String mFromContent, String mTitle, String pEnabled, final String items, final String pLines, final String uid, String gravity, final String parameter, String defaultAction, final String pictureURL, final String fontColor, final String hint, final String pInputType, final ConfigModel.ViewDesign.Body.FormView.Components components) {
        // layoutMap keeps the display text of every field by mFrom: "无" for null content,
        // otherwise the content with HTML stripped.
        if (mFromContent == null)
            layoutMap.put(mFrom, "无");
        else
            layoutMap.put(mFrom, Html.fromHtml(mFromContent).toString());
        // The fixed 50dp height is applied only to the picker-style rows that call
        // setLayoutParams(params).
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, wmUtil.dip2px(50));
        // A local that shadows the view field.
        View view = null;
        // Final copies so the click and focus listeners below can read these parameters.
        final String enabled = pEnabled;
        final String lines = pLines;
        final String inputTypeValue = pInputType;
        // Branches are tried on inputType first. The components.component branches further down
        // are reached only when no inputType branch matched.
        if ("inputDateTime".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvTitle.setText(Html.fromHtml(mTitle));
            // String.valueOf(null) is "null", so this skips both null content and the literal text
            // "null".
            if (!"null".equals(String.valueOf(mFromContent))) {
                tvContent.setText(mFromContent);
            }
            // The tag is the Spanned returned by Html.fromHtml, not the String mFrom. Only the
            // outer row view gets the plain String tag, at the end.
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);
            // A disabled row gets grey text, a hidden arrow and no click listener, so its picker
            // can never open.
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two-argument timeSelected picks date and time and parses the current
                        // text as "yyyy-MM-dd HH:mm"; an empty row starts at the current time.
                        timeSelected(tvContent, tvContent.getText().toString());
                    }
                });
            }

        } else if ("inputDate".equals(inputType)) {
            //日期只日期
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent))) {
                tvContent.setText(mFromContent);
            }
            // doView runs after the content is set, so its gravity and margin changes apply to the
            // filled TextView.
            doView(components, view, ivNext, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // YMD mode picks a date with no time part.
                        timeSelected(tvContent, tvContent.getText().toString(), TimeSelector.MODE.YMD);
                    }
                });
            }
        } else if ("inputArea".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent))) {
                // Area content is '*'-separated pieces, each holding a name before '#'. Example
                // "A#1*B#2*C#3" shows "ABC" and sets province "A", city "B", district "C". Every
                // piece must contain '#', and there must be at least three pieces, or the
                // substring and index calls below throw.
                if (mFromContent.contains("*") && mFromContent.contains("#")) {
                    String[] content = mFromContent.split("\\*");
                    StringBuilder contentBuilder = new StringBuilder();
                    for (int p = 0; p < content.length; p++) {
                        content[p] = content[p].substring(0, content[p].indexOf("#"));
                        contentBuilder.append(content[p]);
                    }
                    province = content[0];
                    city = content[1];
                    district = content[2];
                    tvContent.setText(contentBuilder.toString());
                    areaStringBuilder = new StringBuilder(mFromContent);
                }
            }
            doView(components, view, ivNext, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker starts from the province, city and district last parsed. They
                        // are instance fields, so every area row in this view shares them.
                        areaSelect(tvContent, province, city, district);
                    }
                });
            }
        } else if ("inputDialog".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setHint("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvTitle.setText(Html.fromHtml(mTitle));
            // String.valueOf turns null into "null", which is not empty. Content "key=label" shows
            // the label and plain text shows as is. A '=' must be followed by text, or ss[1] is
            // out of range.
            if (!StringUtil.isEmpty(String.valueOf(mFromContent))) {
                if (mFromContent.contains("=")) {
                    String[] ss = mFromContent.split("=");
                    tvContent.setText(ss[1]);
                } else {
                    tvContent.setText(mFromContent);
                }
                // Keeps the shown text per field in peopleMapValue. Empty content removes the
                // field's entry.
                peopleMapValue.put(mFrom, tvContent.getText().toString().trim());
            } else {
                // Dropping the entry makes an empty dialog row count as unfilled for the required
                // check in getButtonView, which tests peopleMapValue.containsKey.
                peopleMapValue.remove(mFrom);
            }
            doView(components, view, ivNext, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            view.setLayoutParams(params);

            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.valueOf(items) turns null into "null", so null and empty items
                        // both toast and return before any parsing.
                        if ("null".equals(String.valueOf(items)) | "".equals(String.valueOf(items))) {
                            ((CommonActivitySupport) mContext).toast("无数据源");
                            return;
                        }
                        // items is "key=label" pairs joined by commas. Example "1=Yes,0=No" gives
                        // labels {Yes, No} and keys {1, 0}. An entry without '=' only toasts and
                        // leaves null at its index in both arrays.
                        String[] s = items.split(",");
                        String[] strlay = new String[s.length];
                        String[] strlayKey = new String[s.length];

                        for (int i = 0; i < s.length; i++) {
                            if (s[i].indexOf("=") == -1) {
                                ((CommonActivitySupport) mContext).toast("数据源格式有误");
                                continue;
                            }
                            // Each entry keeps only the text between its first and second '='.
                            // "1=a=b" gives the key "1" and the label "a".
                            strlay[i] = s[i].split("=")[1];
                            strlayKey[i] = s[i].split("=")[0];
                        }
                        // Both half-width and full-width colons are stripped from the title for
                        // the dialog heading.
                        alertDialog("请选择"
                                + mTitle.replace(":", "").replace("：", ""), tvContent, strlay, mFrom, strlayKey);
                    }
                });
            }

        } else if ("inputTextarea".equals(inputType)) {
            // The inputTextarea layout places the EditText as the row's second child.
            // getButtonView and the speech listener read it by that position.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_edtview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            EditText tvContent = (EditText) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            tvContent.setHint("请输入");
            // fontColor tints the title. It must be text Color.parseColor accepts, such as
            // "#333333".
            if (!TextUtils.isEmpty(fontColor)) {
                tvTitle.setTextColor(Color.parseColor(fontColor));
            }
            // lableFontColor is applied after fontColor, so it wins when both are set.
            // Color.parseColor throws on text it cannot parse.
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            if (!TextUtils.isEmpty(hint)) {
                tvContent.setHint(hint);
            }
            if (!TextUtils.isEmpty(inputTypeValue)) {
                if ("number".equals(inputTypeValue)) {
                    // Only "number" changes the keyboard; any other inputType value keeps the
                    // layout's default.
                    tvContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
            if (!TextUtils.isEmpty(mFromContent)) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            if (!TextUtils.isEmpty(lines)) {
                // lines must be integer text, or Integer.valueOf throws NumberFormatException.
                tvContent.setMinLines(Integer.valueOf(lines));
            }
            if (gravity != null) {
                // gravity values other than top, center and bottom leave the layout's own gravity
                // in place.
                if ("top".equals(gravity)) {
                    tvContent.setGravity(Gravity.TOP);
                } else if ("center".equals(gravity)) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if ("bottom".equals(gravity)) {
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            }
            // The EditText is tagged with the plain String mFrom, unlike the Spanned tags on the
            // picker rows.
            tvContent.setTag(mFrom);
            tvContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // xfYunTag records the mFrom of the last textarea to gain focus. Losing focus
                    // does not clear it.
                    if (b == true) {
                        xfYunTag = mFrom;
                    }
                }
            });
        } else if ("inputWebView".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_webview, null);
            WebView webView = (WebView) view.findViewById(R.id.web);
            // Loads mFromContent as the page address.
            webView.loadUrl(mFromContent);
            // Returning true after loadUrl keeps followed links inside this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setTag(mFrom);
        } else if ("inputText".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            // The text can be selected and copied but not edited.
            tvContent.setTextIsSelectable(true);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            // The title is set as plain text here, so HTML markup in it shows literally.
            tvTitle.setText(mTitle);
            // For these two config codes the content hint is blanked.
            if (MyApplication.CONFIGCODE == 10002 || MyApplication.CONFIGCODE == 10061) {
                tvContent.setHint("");
            }
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!TextUtils.isEmpty(mFromContent)) {
                // From API 24, the overload with a mode flag is used. Both paths let
                // URLImageGetter fetch <img> sources into tvContent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvContent.setText(Html.fromHtml(mFromContent, Html.FROM_HTML_MODE_LEGACY, new URLImageGetter(tvContent), null));
                } else {
                    tvContent.setText(Html.fromHtml(mFromContent, new URLImageGetter(tvContent), null));
                }
            }
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            // Disabled here keeps the normal colour and only hides the arrow, unlike the picker
            // rows.
            if ("false".equals(StringUtil.getString(enabled))) {
                tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                ivNext.setVisibility(View.INVISIBLE);
            }
            // These checks run in order and each overwrites the text, so "position" wins over
            // "latitude", which wins over "longitude".
            if (mFromContent != null && mFromContent.contains("longitude")) {
                tvContent.setText(MyApplication.LONGITUDE);
            }
            if (mFromContent != null && mFromContent.contains("latitude")) {
                tvContent.setText(MyApplication.LATITUDE);
            }
            if (mFromContent != null && mFromContent.contains("position")) {
                tvContent.setText(MyApplication.ADDRESS);
            }

            tvContent.setTag(Html.fromHtml(mFrom));

        } else if ("labelText".equals(inputType)) {
            // Shows only the title; the row holds no value to submit.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_labeltext, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(Html.fromHtml(mTitle));
        } else if ("inputTextHeadView".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_head_view, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            if (!TextUtils.isEmpty(components.lable)) {
                tv_content.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tv_content.setText(components.value);
            }
            // iconType "1" loads iconUrl with ImageLoader. Any other type looks iconUrl up in
            // dictionaries as a resource key. Both values must be non-empty.
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, iv_icon, MyApplication.options);
                } else {
                    // getMapV turns the icon key into a drawable resource id.
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
        } else if ("attachFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile, null);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            // attchFileLabelHide "1" removes the title from the layout.
            if ("1".equals(components.attchFileLabelHide)) {
                tvTitle.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            LinearLayout llArrachFile = (LinearLayout) view.findViewById(R.id.llArrachFile);
            // Reset per attachFile row, because the field still carries the value left by earlier
            // rows.
            attatfile = "";
            if (mFromContent != null) {
                // Values may themselves contain commas, so a piece without '=' is taken as part of
                // the piece before it. It is rejoined with a full-width comma. Example
                // "fileName=a,b,fileUrl=u" becomes "fileName=a，b,fileUrl=u". A first piece with no
                // '=' is dropped.
                String[] str = mFromContent.split(",");
                ArrayList<String> newStr = new ArrayList<>();
                for (int i = 0; i < str.length; i++) {
                    if (!str[i].contains("=")) {
                        if (i >= 1) {
                            str[i - 1] += ("，" + str[i]);
                            newStr.remove(newStr.size() - 1);
                            newStr.add(str[i - 1]);
                        }
                    } else {
                        newStr.add(str[i]);
                    }
                }
                for (int i = 0; i < newStr.size(); i++) {
                    if (i == newStr.size() - 1) {
                        attatfile += newStr.get(i);
                    } else {
                        attatfile += newStr.get(i) + ",";
                    }
                }
            }
            // Both "" and "[]" mean no attachments. attachFileNullShow "1" hides the list;
            // otherwise a grey "无" placeholder is shown.
            if ("".equals(attatfile) | "[]".equals(attatfile)) {
                if ("1".equals(components.attachFileNullShow)) {
                    llArrachFile.setVisibility(GONE);
                } else {
                    TextView textView = new TextView(mContext);
                    textView.setText("无");
                    textView.setTextColor(Color.parseColor("#979797"));
                    textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // The placeholder is a plain TextView, so the list then has one child and no
                    // attachment rows.
                    llArrachFile.addView(textView);
                }
            } else {
                LogUtil.i("CustomXmlListView", "defaltAction==" + defaultAction);
                // getListMap turns the rejoined string into one map per attachment; the code below
                // reads keys such as fileName, fileSize, fileUrl and downloadType from each.
                List<Map<String, String>> mapList = listMap.getListMap(attatfile);
                for (int i = 0; i < mapList.size(); i++) {
                    final View rlAttachFile = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile_item, null);
                    final Map map = mapList.get(i);
                    final TextView tvAttachFileName = (TextView) rlAttachFile.findViewById(R.id.tvAttachFileName);
                    final TextView tvAttachFileSize = (TextView) rlAttachFile.findViewById(R.id.tvAttachFileSize);
                    TextView tv_edit = (TextView) rlAttachFile.findViewById(R.id.tv_edit);
                    ImageView ivIcon = (ImageView) rlAttachFile.findViewById(R.id.ivIcon);
                    ImageView ivfgx = (ImageView) rlAttachFile.findViewById(R.id.ivfgx);
                    // getMIMEType picks an icon resource from the file name's type.
                    ivIcon.setImageResource(downLoadFile.getMIMEType((String) map.get("fileName")));
                    if (map.containsKey("fileName")) {
                        tvAttachFileName.setText(Html.fromHtml((String) map.get("fileName")).toString());
                    }
                    if (map.containsKey("fileSize")) {
                        tvAttachFileSize.setText((String) map.get("fileSize"));
                    }
                    // The separator under the last attachment is hidden.
                    if (i == mapList.size() - 1) {
                        ivfgx.setVisibility(View.INVISIBLE);
                    }
                    // attachFiles only gets entries whose downloadType or editDownloadType is "4",
                    // so this row's entry, if any, is at the list's size before the add below.
                    final int fileIndex = attachFiles.size();
                    // A blue, underlined 15 sp name marks the row as tappable.
                    tvAttachFileName.setTextColor(Color.BLUE);
                    tvAttachFileName.setTextSize(15.0f);
                    tvAttachFileName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvAttachFileName.getPaint().setAntiAlias(true);
                    // The edit button appears only when isShowEditModelButton is "1"; buttonTitle,
                    // if present, replaces its text.
                    if (map.containsKey("isShowEditModelButton") && "1".equals((String) map.get("isShowEditModelButton"))) {
                        tv_edit.setVisibility(View.VISIBLE);
                        if (map.containsKey("buttonTitle")) {
                            tv_edit.setText(((String) map.get("buttonTitle")).toString());
                        }
                    }
                    llArrachFile.addView(rlAttachFile);
                    // Only download or edit type "4" entries are kept for editing. localFilePath
                    // is left unset, so the first open of each goes through a download.
                    if ((map.containsKey("downloadType") || map.containsKey("editDownloadType")) && ("4".equals(map.get("downloadType")) || "4".equals(map.get("editDownloadType")))) {
                        AttachFile attachFile = new AttachFile();
                        attachFile.fileName = (String) map.get("fileName");
                        attachFile.fileUrl = (String) map.get("fileUrl");
                        attachFile.isEdit = false;
                        attachFiles.add(attachFile);
                    }

                    tv_edit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both type fields are cleared on every click, so the download that
                            // starts sees only the type set by this click.
                            downloadType = "";
                            editDownloadType = "";
                            if (map.containsKey("editDownloadType") && "4".equals((String) map.get("editDownloadType"))) {
                                boolean wpsExist = PackageUtil.isApkInstalled(mContext, "com.kingsoft.moffice_pro");
                                if (!wpsExist) {
                                    ((CommonActivitySupport) mContext).toast("暂未安装wps编辑软件");
                                } else {
                                    AttachFile attachFile = attachFiles.get(fileIndex);
                                    wpsIndex = fileIndex;
                                    // wpsIndex records which attachFiles entry is being edited.
                                    // isWpsSave is reset before each open.
                                    Constants.isWpsSave = false;
                                    isBound = true;
                                    if (isBound) {
                                        SettingPreference settingPreference = new SettingPreference(mContext);
                                        // User name and edit mode are written to the settings
                                        // before the file is opened.
                                        settingPreference.setSettingParam("UserName",MyApplication.getName());
                                        settingPreference.setSettingParam("OpenMode", "EditMode");
                                    }
                                    if (attachFile.localFilePath == null) {
                                        // With no local copy yet, this downloads the edit version:
                                        // openEditUrl and editFileSize, not fileUrl and fileSize.
                                        editDownloadType = (String) map.get("editDownloadType");
                                        // The flag keeps this instance to a single download
                                        // receiver however many rows or clicks trigger a download.
                                        if (!hasDownLoadReceiveBroadCast) {
                                            hasDownLoadReceiveBroadCast = true;
                                            DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction("com.download");
                                            DownLoadFile.registerReceiver(mContext, downLoadReceiveBroadCast, filter);
                                        }
                                        downLoadFile.donwloadFile((String) map.get("openEditUrl"), (String) map.get("fileName"), String.valueOf(map.get("editFileSize")));
                                        llPro.setVisibility(View.VISIBLE);
                                    } else {
                                        // With a local copy present, the open call is chosen by
                                        // file kind. A file WPSUtil does not accept does nothing.
                                        if (WPSUtil.IsWPSFile(new File(attachFile.localFilePath))) {
                                            if (WPSUtil.isPDFFile(attachFile.localFilePath)) {
                                                openPDFDoc(attachFile.localFilePath);
                                            } else if (WPSUtil.isPptFile(attachFile.localFilePath)) {
                                                openPresentation(attachFile.localFilePath);
                                            } else if (WPSUtil.isExcelFile(attachFile.localFilePath)) {
                                                openWorkBook(attachFile.localFilePath);
                                            } else {
                                                openDocument(attachFile.localFilePath);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    rlAttachFile.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadType = "";
                            editDownloadType = "";
                            if (map.containsKey("downloadType")) {
                                // An empty downloadType downloads the file and hands it to
                                // pdfReceiveBroadCast. The tapped row stays disabled through
                                // clickingView so it cannot start a second download.
                                if (TextUtils.isEmpty((String) map.get("downloadType"))) {
                                    if (pdfReceiveBroadCast == null) {
                                        pdfReceiveBroadCast = new DownLoadPDFReceiveBroadCast();
                                        IntentFilter filter1 = new IntentFilter();
                                        filter1.addAction("com.download");
                                        DownLoadFile.registerReceiver(mContext, pdfReceiveBroadCast, filter1);
                                    }
                                    // fileSize goes through String.valueOf, so a missing size
                                    // arrives as "null".
                                    downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                    llPro.setVisibility(View.VISIBLE);
                                    clickingView = rlAttachFile;
                                    clickingView.setEnabled(false);
                                } else if ("1".equals(map.get("downloadType"))) {//图片在线展示
                                    Intent intent = new Intent(mContext, ScanPicActivity.class);
                                    // With no configured pictureURL, the attachment's own fileUrl
                                    // is shown.
                                    if (pictureURL == null) {
                                        intent.putExtra("pictureURL", (String) map.get("fileUrl"));
                                        if ("1".equals(components.attachFileType)) {
                                            // attachFileType "1" also passes temp and the
                                            // configured orientation to the viewer.
                                            intent.putExtra("temp", "1");
                                            intent.putExtra("orientation", components.orientation);
                                        }
                                        intent.putExtra("inputTag", mFrom);
                                    } else {
                                        intent.putExtra("pictureURL", pictureURL);
                                        intent.putExtra("inputTag", mFrom);
                                    }
                                    // Request code 666 is the one the selector screens use too.
                                    mContext.startActivityForResult(intent, 666);
                                } else if ("0".equals(map.get("downloadType"))) {
                                    // A row with no edit copy (editDownloadType not "4") downloads plainly.
                                    if ("4".equals(map.get("editDownloadType"))) {
                                        AttachFile attachFile = attachFiles.get(fileIndex);
                                        if (attachFile.localFilePath != null) {
                                            // A local copy from an earlier edit download opens
                                            // directly without a new download.
                                            downLoadFile.openDonwload(attachFile.localFilePath);
                                        } else {
                                            if (!hasDownLoadReceiveBroadCast) {
                                                hasDownLoadReceiveBroadCast = true;
                                                DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                                IntentFilter filter = new IntentFilter();
                                                filter.addAction("com.download");
                                                DownLoadFile.registerReceiver(mContext, downLoadReceiveBroadCast, filter);
                                            }
                                            downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                            llPro.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (!hasDownLoadReceiveBroadCast) {
                                            hasDownLoadReceiveBroadCast = true;
                                            DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction("com.download");
                                            DownLoadFile.registerReceiver(mContext, downLoadReceiveBroadCast, filter);
                                        }
                                        downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                        llPro.setVisibility(View.VISIBLE);
                                    }
                                } else if ("2".equals(map.get("downloadType"))) {
                                    // Type "2" shows the file as a web page titled with its name.
                                    Intent intent = new Intent(mContext, WebViewActivity.class);
                                    intent.putExtra("title", (String) map.get("fileName"));
                                    intent.putExtra("url", (String) map.get("fileUrl"));
                                    mContext.startActivity(intent);
                                } else if ("4".equals(map.get("downloadType"))) {
                                    boolean wpsExist = PackageUtil.isApkInstalled(mContext, "com.kingsoft.moffice_pro");
                                    if (!wpsExist) {
                                        ((CommonActivitySupport) mContext).toast("暂未安装wps编辑软件");
                                    } else {
                                        AttachFile attachFile = attachFiles.get(fileIndex);
                                        wpsIndex = fileIndex;
                                        Constants.isWpsSave = false;
                                        isBound = true;
                                        if (isBound) {
                                            SettingPreference settingPreference = new SettingPreference(mContext);
                                            settingPreference.setSettingParam("UserName",MyApplication.getName());
                                            settingPreference.setSettingParam("OpenMode", "EditMode");
                                        }
                                        if (attachFile.localFilePath == null) {
                                            downloadType = (String) map.get("downloadType");
                                            if (!hasDownLoadReceiveBroadCast) {
                                                hasDownLoadReceiveBroadCast = true;
                                                DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                                IntentFilter filter = new IntentFilter();
                                                filter.addAction("com.download");
                                                DownLoadFile.registerReceiver(mContext, downLoadReceiveBroadCast, filter);
                                            }
                                            downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                            llPro.setVisibility(View.VISIBLE);
                                            LogUtil.e("attachFile", "TEst");
                                        } else {
                                            if (WPSUtil.IsWPSFile(new File(attachFile.localFilePath))) {
                                                if (WPSUtil.isPDFFile(attachFile.localFilePath)) {
                                                    openPDFDoc(attachFile.localFilePath);
                                                } else if (WPSUtil.isPptFile(attachFile.localFilePath)) {
                                                    openPresentation(attachFile.localFilePath);
                                                } else if (WPSUtil.isExcelFile(attachFile.localFilePath)) {
                                                    openWorkBook(attachFile.localFilePath);
                                                } else {
                                                    openDocument(attachFile.localFilePath);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A map with no downloadType key downloads the file and opens it
                                // the generic way, since both type fields were just cleared.
                                if (!hasDownLoadReceiveBroadCast) {
                                    hasDownLoadReceiveBroadCast = true;
                                    DownLoadReceiveBroadCast downLoadReceiveBroadCast = new DownLoadReceiveBroadCast();
                                    IntentFilter filter = new IntentFilter();
                                    filter.addAction("com.download");
                                    DownLoadFile.registerReceiver(mContext, downLoadReceiveBroadCast, filter);
                                }
                                downLoadFile.donwloadFile((String) map.get("fileUrl"), (String) map.get("fileName"), String.valueOf(map.get("fileSize")));
                                llPro.setVisibility(View.VISIBLE);
                                LogUtil.e("attachFile", "TEst");
                            }
                        }
                    });
                    // When attachFileType is "1", the first attachment opens while the form is
                    // still being built. This must stay after setOnClickListener, or performClick
                    // finds no listener.
                    if ("1".equals(components.attachFileType) && i == 0) {
                        LogUtil.e("CustomXmlListView", "attachFileType==" + components.attachFileType);
                        rlAttachFile.performClick();
                    }
                }
            }
            // The title is set from mTitle as plain text after the list is built.
            tvTitle.setText(mTitle);
            // The attachment list carries the field tag; the row itself is retagged at the end of
            // this method.
            llArrachFile.setTag(mFrom);
        } else if ("MassageAlert".equals(inputType)) {
            // Built in code rather than inflated: a vertical list holding one item per message.
            view = new LinearLayout(mContext);
            LinearLayout llMessages = (LinearLayout) view;
            llMessages.setOrientation(VERTICAL);
            List<Map<String, String>> mapList2 = null;
            attatfile = "";
            // Null or "[]" content builds no items.
            if (mFromContent != null && !"[]".equals(mFromContent)) {
                String[] strArr = mFromContent.split(",");
                ArrayList<String> strList = new ArrayList<>();
                ArrayList<Integer> connectStrIndex = new ArrayList<>();
                // Same rejoining as for attachFile, but with an ASCII comma. Example
                // "head=a,b,value=v" gives the entries "head=a,b" and "value=v". A piece at index
                // 0 without '=' has no earlier piece to join to.
                for (int i = 0; i < strArr.length; i++) {
                    if (!strArr[i].contains("=")) {
                        connectStrIndex.add(i);
                        if (i >= 1) {
                            // find the start of the current run of consecutive pieces without "="
                            int start = -1;
                            // Walks back through the recorded indexes. The run starts at the first
                            // index whose predecessor is not exactly one less.
                            for (int j = connectStrIndex.size() - 1; j >= 0; j--) {
                                if (j == 0) {
                                    start = connectStrIndex.get(j);
                                    break;
                                } else if (connectStrIndex.get(j) - connectStrIndex.get(j - 1) != 1) {
                                    start = connectStrIndex.get(j);
                                    break;
                                }
                            }
                            // For "head=a,b,c,value=v", index 1 gives "head=a,b". At index 2 the
                            // run still starts at 1, so "c" joins the same first piece, giving
                            // "head=a,b,c".
                            strArr[start - 1] += ("," + strArr[i]);
                            strList.remove(strList.size() - 1);
                            strList.add(strArr[start - 1]);
                        }
                    } else {
                        strList.add(strArr[i]);
                    }
                }
                for (int i = 0; i < strList.size(); i++) {
                    if (i == strList.size() - 1) {
                        attatfile += strList.get(i);
                    } else {
                        attatfile += strList.get(i) + ",";
                    }
                }
            } else if ("[]".equals(mFromContent)) {
                // "[]" hides the whole block.
                view.setVisibility(GONE);
            }
            // With null content attatfile stays "" and getMapList2 receives the empty string.
            mapList2 = listMap.getMapList2(attatfile);
            for (int i = 0; i < mapList2.size(); i++) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.item_messagealert, null);
                final ImageView iconLeft = (ImageView) item.findViewById(R.id.iv_left);
                TextView tvRight = (TextView) item.findViewById(R.id.tv_right);
                TextView tvTop = (TextView) item.findViewById(R.id.tv_top);
                TextView tvBottom = (TextView) item.findViewById(R.id.tv_bottom);
                View lineBottom = item.findViewById(R.id.line_bottom);
                final ImageView tagImage = (ImageView) item.findViewById(R.id.iv_tag);
                final Map map = mapList2.get(i);
                // Keys map as value to the bottom text, head to the top, defaultValue to the
                // right, and lable to the left icon URL.
                if (map.containsKey("value")) {
                    tvBottom.setText(String.valueOf(map.get("value")));
                }
                if (map.containsKey("head")) {
                    tvTop.setText(String.valueOf(map.get("head")));
                }
                if (map.containsKey("defaultValue")) {
                    tvRight.setText(String.valueOf(map.get("defaultValue")));
                }
                if (map.containsKey("lable")) {
                    ImageLoader.getInstance().displayImage(String.valueOf(map.get("lable")), iconLeft, MyApplication.options);
                }
                if (i == mapList2.size() - 1) {
                    // The divider under the last message is removed.
                    lineBottom.setVisibility(GONE);
                }
                llMessages.addView(item);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item without an onClick key does nothing when tapped.
                        if (map.containsKey("onClick")) {
                            // The one-argument setOnclick runs the item's configured action.
                            actionUtil.setOnclick(String.valueOf(map.get("onClick")));
                        }
                    }
                });
            }
        } else if ("radio".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_rdogroup, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            RadioGroup rgGroup = (RadioGroup) view.findViewById(R.id.rdoGp);
            rgGroup.setTag(mFrom);
            // Both tests always run (non-short-circuit &). Null items become "null" and are
            // skipped like empty ones.
            if (!"null".equals(String.valueOf(items)) & !"".equals(String.valueOf(items))) {
                String[] s = items.split(",");
                for (int i = 0; i < s.length; i++) {
                    RadioButton rdo = new RadioButton(mContext);
                    String a = s[i];
                    // Each item must contain '=': the label is shown and the key becomes the
                    // button's tag, which getButtonView submits.
                    rdo.setText(a.split("=")[1]);
                    rdo.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    rdo.setTag(a.split("=")[0]);
                    rgGroup.addView(rdo);
                    if (i == 0) {
                        // check() uses the id RadioGroup gives a button when it is added. So this
                        // must come after addView, and it makes the first option the default.
                        rgGroup.check(rdo.getId());
                    }
                }
            }
        } else if ("check".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_checkbox, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            LinearLayout llGroup = (LinearLayout) view.findViewById(R.id.layout_check);
            llGroup.setTag(mFrom);
            if (!"null".equals(String.valueOf(items)) & !"".equals(String.valueOf(items))) {
                String[] s = items.split(",");
                for (int i = 0; i < s.length; i++) {
                    CheckBox ckb = new CheckBox(mContext);
                    String a = s[i];
                    ckb.setText(a.split("=")[1]);
                    ckb.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    // The checkbox tag is the option key; getButtonView joins the tags of checked
                    // boxes with "@".
                    ckb.setTag(a.split("=")[0]);
                    llGroup.addView(ckb);
                }
                // Content is a comma-separated list of option keys to tick. Each key must match an
                // option tag, or findViewWithTag returns null.
                if (!StringUtil.isEmpty(String.valueOf(mFromContent))) {
                    String[] ss = mFromContent.split(",");
                    for (int i = 0; i < ss.length; i++) {
                        CheckBox ckb = (CheckBox) llGroup.findViewWithTag(ss[i]);
                        ckb.setChecked(true);
                    }
                }
            } else {
                // With no items, the row gets a single pre-ticked box tagged with the field name.
                CheckBox ckb = new CheckBox(mContext);
                ckb.setTag(mFrom);
                ckb.setChecked(true);
                llGroup.addView(ckb);
            }
        } else if ("inputSelectPeople".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!StringUtil.isEmpty(components.lableFontColor)) {
                tvTitle.setTextColor(Color.parseColor(components.lableFontColor));
            }
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            // Content of the form "names&&&ids" shows the names part, keeps the ids part in
            // strJsrId and stores the full string in peopleMapValue. Example "A&&&id1" shows "A"
            // and sets strJsrId to "id1". Without "&&&", or with an empty names part, only the
            // hint is set.
            if (mFromContent == null || mFromContent.indexOf("&&&") == -1) {
                tvContent.setHint("请选择"
                        + mTitle.replace(":", "").replace("：", ""));
            } else if ("".equals(mFromContent.split("&&&")[0])) {
                tvContent.setHint("请选择"
                        + mTitle.replace(":", "").replace("：", ""));
            } else {
                tvContent.setText(mFromContent.split("&&&")[0]);
                // Only the text after the first "&&&" and before any second one is kept as ids.
                strJsrId = mFromContent.split("&&&")[1];
                peopleMapValue.put(mFrom, mFromContent);
            }
            // Registering the shown TextView lets ReceiveBroadCast display the picked names in
            // this row.
            peopleMapText.put(mFrom, tvContent);
            tvContent.setTag(Html.fromHtml(mFrom));
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                // The click handler is attached only while FromActivity.inputSelectPeopleID is
                // empty. Otherwise the row never opens a selector.
                if ("".equals(FromActivity.inputSelectPeopleID)) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // parameter is comma-separated key=value pairs, and each value runs up
                            // to the next comma. Example "addressBook=1,addressTop=0" yields
                            // addressBook "1" and addressTop "0"; absent keys are sent as "".
                            if (parameter != null && !"".equals(parameter)) {
                                try {
                                    Intent intent = new Intent(mContext, SelectActivity.class);
                                    String addressBook = "";
                                    String addressSelect = "";
                                    String addressTop = "";
                                    String addressUnique = "";
                                    if (parameter.contains("addressBook=")) {
                                        addressBook = parameter.split("addressBook=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressSelect=")) {
                                        addressSelect = parameter.split("addressSelect=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressTop=")) {
                                        addressTop = parameter.split("addressTop=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressUnique=")) {
                                        addressUnique = parameter.split("addressUnique=")[1].split(",")[0];
                                    }
                                    if (parameter.contains("addressUnique=")) {
                                        addressUnique = parameter.split("addressUnique=")[1].split(",")[0];
                                    }
                                    // The ownerUuid extra is sent only when its key appears in
                                    // parameter.
                                    if (parameter.contains("strMap.ownerUuid=")) {
                                        String ownerUuid = parameter.split("strMap.ownerUuid=")[1].split(",")[0];
                                        // ownerUuid is forwarded with its key prefix kept, e.g.
                                        // "strMap.ownerUuid=x".
                                        intent.putExtra("strMap.ownerUuid", "strMap.ownerUuid=" + ownerUuid);
                                    }
                                    intent.putExtra("addressBook", addressBook);
                                    intent.putExtra("addressSelect", addressSelect);
                                    intent.putExtra("addressTop", addressTop);
                                    intent.putExtra("addressUnique", addressUnique);
                                    // Passes the stored "names&&&ids" string for this field, or
                                    // null if none was recorded.
                                    intent.putExtra("actAndOrgInfo", peopleMapValue.get(mFrom));
                                    intent.putExtra("inputTag", mFrom);
                                    intent.putExtra("onClickUrl", components.onClick);
                                    mContext.startActivityForResult(intent, 666);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //选择人
                                tvJsr = tvContent;
                                // Unregistering and registering again keeps exactly one
                                // registration for "com.jsr"; it relies on initView having
                                // registered the receiver first.
                                mContext.unregisterReceiver(receiveBroadCast);
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.jsr");
                                mContext.registerReceiver(receiveBroadCast, filter);
                                Intent intent = new Intent(mContext, SelectMuchActivity.class);
                                intent.putExtra("selectpart", "onlyPerson");
                                intent.putExtra("selecttype", "check");
                                // uid is FromActivity.orgUuid, which setAdapter passes in.
                                intent.putExtra("orgId", uid);
                                // This path hands the selector the raw content to preselect, while
                                // the parameter path hands it the stored peopleMapValue entry.
                                intent.putExtra("actAndOrgInfo", mFromContent);
                                intent.putExtra("inputTag", mFrom);
                                intent.putExtra("onClickUrl", components.onClick);
                                mContext.startActivityForResult(intent, 666);
                            }

                        }
                    });
                }
            }
        } else if ("inputSeniorSelectPeople".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            // Unlike inputSelectPeople, the prompt goes in as text rather than a hint, and the
            // incoming content is never shown.
            tvContent.setText("请选择"
                    + mTitle.replace(":", "").replace("：", ""));
            tvContent.setTag(Html.fromHtml(mFrom));
            // Registered so ReceiveBroadCast can show the picked names here.
            peopleMapText.put(mFrom, tvContent);
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvJsr = tvContent;
                        mContext.unregisterReceiver(receiveBroadCast);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.jsr");
                        mContext.registerReceiver(receiveBroadCast, filter);
                        Intent intent = new Intent(mContext, SelectMuchActivity.class);
                        intent.putExtra("selectpart", "onlyPerson");
                        intent.putExtra("selecttype", "check");
                        if (parameter != null && !"".equals(parameter)) {
                            if (parameter.contains("addressUnique=")) {
                                // addressUnique=0 switches the selector to single choice; any
                                // other value keeps multiple choice.
                                if ("0".equals(parameter.split("addressUnique=")[1].split(",")[0])) {
                                    intent.putExtra("selecttype", "radio");
                                }
                            }
                        }
                        // The raw content goes to the selector under seniorSelectPeople, not under
                        // actAndOrgInfo.
                        intent.putExtra("seniorSelectPeople", mFromContent);
                        intent.putExtra("inputTag", mFrom);
                        mContext.startActivityForResult(intent, 666);
                    }
                });
            }
        } else if (inputType.contains("inputFileHandle")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_filehandle, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            tvContent.setTag(Html.fromHtml(mFrom));
        } else if ("inputNowlink".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_nowlink, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            tvContent.setTag(Html.fromHtml(mFrom));
        } else if ("uploadFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_uploadfile, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvAddAttachFile = (TextView) view.findViewById(R.id.tvAddAttachFile);
            tvAddAttachFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvAddAttachFile.setTextColor(Color.BLUE);
            tvTitle.setText(mTitle);
            // Kept in the field so submmitPic adds uploaded files under this row.
            llUploadFile = (LinearLayout) view.findViewById(R.id.llArrachFile);
            tvAddAttachFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uploadType has to be set before setUploadFileView runs.
                    uploadType = UPLOADTYPE_FILE;
                    setUploadFileView();
                }
            });
        } else if ("voiceFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_voiceupload, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final TextView tvAddAttachVoice = (TextView) view.findViewById(R.id.tvAddAttachVoice);
            tvAddAttachVoice.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(mTitle);
            llUploadVoice = (LinearLayout) view.findViewById(R.id.llArrachVoice);
            // Press and hold to record. DOWN shows the half-transparent 500x500 dialog and starts
            // recording; UP stops, saves and adds an item. Returning true consumes DOWN, so this
            // listener also gets the matching UP.
            tvAddAttachVoice.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            adVolume.show();
                            Window window = adVolume.getWindow(); //得到对话框的窗口．
                            WindowManager.LayoutParams wl = window.getAttributes();
                            wl.alpha = 0.5f; //这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
                            window.setAttributes(wl);
                            adVolume.getWindow().setLayout(500, 500);
                            // The label shows the release prompt while the finger is down.
                            tvAddAttachVoice.setText("松开上传");
                            voiceFile = null;
                            // Starts the recorder; onUpdate then drives the level image and onStop
                            // fills voiceFile.
                            mAudioRecoderUtils.startRecord();
                            break;
                        case MotionEvent.ACTION_UP:
                            adVolume.dismiss();
                            tvAddAttachVoice.setText("按住录音");
                            // 结束录音（保存录音文件）
                            int length = (int) (mAudioRecoderUtils.stopRecord() / 1000);
                            if (length == 0) {
                                length = 1;
                            }
                            final View llAttachVoiceItem = LayoutInflater.from(mContext).inflate(R.layout.view_attachvoice_item, null);
                            // The item is keyed to the file in voices, so its play and delete
                            // buttons find the right recording.
                            voices.put(llAttachVoiceItem, voiceFile);
                            RelativeLayout rlContent = (RelativeLayout) llAttachVoiceItem.findViewById(R.id.rlContent);
                            // The item's content spans the window width.
                            rlContent.setLayoutParams(new LayoutParams(wmUtil.getWindowsWidth(), LayoutParams.MATCH_PARENT));
                            TextView tvAttachVoiceName = (TextView) llAttachVoiceItem.findViewById(R.id.tvAttachVoiceName);
                            TextView tvLength = (TextView) llAttachVoiceItem.findViewById(R.id.tvLength);
                            tvLength.setText(length + "″");
                            final Button bPlay = (Button) llAttachVoiceItem.findViewById(R.id.bPlay);
                            bPlay.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A single MediaPlayer is shared by every voice item in
                                        // this view. Tapping play while anything is playing
                                        // releases it instead, so the button toggles. A new player
                                        // is created only when the field is null.
                                        if (mMediaPlayer == null) {
                                            mMediaPlayer = new MediaPlayer();
                                            // The recording mapped to this item is the data
                                            // source.
                                            mMediaPlayer.setDataSource(voices.get(llAttachVoiceItem).getPath());
                                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    // Releasing on completion and nulling the field is
                                                    // what lets the next tap on play create a fresh
                                                    // player.
                                                    mMediaPlayer.release();
                                                    mMediaPlayer = null;
                                                    bPlay.setBackgroundResource(R.mipmap.voice_play);
                                                }
                                            });
                                            mMediaPlayer.prepare();// 准备
                                            mMediaPlayer.start();// 开始播放
                                            // The pause icon shows while playing; completion or a
                                            // second tap sets the play icon back.
                                            bPlay.setBackgroundResource(R.mipmap.voice_pause);
                                        } else {
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            bPlay.setBackgroundResource(R.mipmap.voice_play);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Button bStop = (Button) llAttachVoiceItem.findViewById(R.id.bStop);
                            // Stop releases the shared player; the next tap on play then starts
                            // again from the beginning.
                            bStop.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                            });
                            Button bDelete = (Button) llAttachVoiceItem.findViewById(R.id.bDelete);
                            bDelete.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // MyApplication.voicePath holds "time/name" entries joined by
                                    // "@@@". Deleting drops the entry for this item's file.
                                    // Example: "t/a@@@t/b" with "t/b" removed becomes "t/a".
                                    if (MyApplication.voicePath.contains(uploadFile.time + "/" + voices.get(llAttachVoiceItem).getName())) {
                                        String str = uploadFile.time + "/" + voices.get(llAttachVoiceItem).getName();
                                        String[] strs = MyApplication.voicePath.split("@@@");
                                        String strNew = "";
                                        for (int i = 0; i < strs.length; i++) {
                                            if (str.equals(strs[i]))
                                                continue;
                                            if (i == 0) {
                                                strNew += strs[i];
                                            } else {
                                                strNew += ("@@@" + strs[i]);
                                            }
                                        }
                                        MyApplication.voicePath = strNew;
                                    }
                                    // The item is removed from the list whether or not a key was
                                    // found.
                                    llUploadVoice.removeView(llAttachVoiceItem);
                                }
                            });
                            TextView tvNouse = (TextView) llAttachVoiceItem.findViewById(R.id.tvNouse);
                            // The item is uploaded and shown only if a recording file exists. The
                            // voices entry above is stored either way.
                            if (voiceFile != null) {
                                tvAttachVoiceName.setText(voiceFile.getName());
                                // tvNouse receives the upload status text.
                                uploadFile.uploadFile(voiceFile.getPath(), MyApplication.UPLOADFILE, tvNouse);
                                llUploadVoice.addView(llAttachVoiceItem);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } else if ("attachVoiceFile".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_voiceupload, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            final TextView tvAddAttachVoice = (TextView) view.findViewById(R.id.tvAddAttachVoice);
            tvAddAttachVoice.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvAddAttachVoice.setVisibility(View.GONE);
            tvTitle.setText(mTitle);
            llUploadVoice = (LinearLayout) view.findViewById(R.id.llArrachVoice);
            attatvoice = "";
            if (mFromContent != null) {
                // Each ASCII comma becomes full-width before getListMap parses the string.
                attatvoice = mFromContent.replace(",", "，");
            }
            // Both "" and "[]" show the grey placeholder; this row has no setting that hides it.
            if ("".equals(attatvoice) | "[]".equals(attatvoice)) {
                TextView textView = new TextView(mContext);
                textView.setText("无");
                textView.setTextColor(Color.parseColor("#979797"));
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                llUploadVoice.addView(textView);
            } else {
                List<Map<String, String>> mapList = listMap.getListMap(attatvoice);
                for (int i = 0; i < mapList.size(); i++) {
                    final Map map = mapList.get(i);
                    View rlAttachVoice = LayoutInflater.from(mContext).inflate(R.layout.view_attachvoice_item, null);
                    // Maps the item to the current voiceFile, which may be null; playback here
                    // uses fileUrl instead.
                    voices.put(rlAttachVoice, voiceFile);
                    TextView tvAttachVoiceName = (TextView) rlAttachVoice.findViewById(R.id.tvAttachVoiceName);
                    if (map.containsKey("fileName")) {
                        tvAttachVoiceName.setText(Html.fromHtml((String) map.get("fileName")).toString());
                    }
                    final Button bPlay = (Button) rlAttachVoice.findViewById(R.id.bPlay);
                    bPlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (mMediaPlayer == null) {
                                    mMediaPlayer = new MediaPlayer();
                                    Uri uri = Uri.parse((String) map.get("fileUrl"));
                                    // The remote fileUrl is parsed as a Uri and streamed by the
                                    // player.
                                    mMediaPlayer.setDataSource(mContext, uri);
                                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            bPlay.setBackgroundResource(R.mipmap.voice_play);
                                        }
                                    });
                                    mMediaPlayer.prepare();// 准备
                                    mMediaPlayer.start();// 开始播放
                                    bPlay.setBackgroundResource(R.mipmap.voice_pause);
                                } else {
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    bPlay.setBackgroundResource(R.mipmap.voice_play);
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Button bStop = (Button) rlAttachVoice.findViewById(R.id.bStop);
                    bStop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        }
                    });
                    Button bDelete = (Button) rlAttachVoice.findViewById(R.id.bDelete);
                    // This read-only list hides both delete and record; only play and stop remain.
                    bDelete.setVisibility(View.GONE);
                    llUploadVoice.addView(rlAttachVoice);
                }
            }
        } else if ("inputQRCode".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_timeview, null);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tvTitle.setText(Html.fromHtml(mTitle));
            final ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
            if (!"null".equals(String.valueOf(mFromContent)))
                tvContent.setText(Html.fromHtml(mFromContent));
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            }
            if (mFromContent != null) tvContent.setText(Html.fromHtml(mFromContent));
            tvContent.setTag(Html.fromHtml(mFrom));
            if ("false".equals(enabled)) {
                tvContent.setTextColor(Color.parseColor("#878787"));
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form's own "com.jsr" receiver is registered again, so it stays
                        // registered once. The scanner's result goes to request code 1, and
                        // textView marks the row to fill.
                        mContext.unregisterReceiver(receiveBroadCast);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.jsr");
                        mContext.registerReceiver(receiveBroadCast, filter);
                        textView = tvContent;
                        Intent intent = new Intent(mContext, TCMipcaActivityCapture.class);
                        // The scanner gets the literal placeholder "[this.qRCode]" under
                        // FromQRCode.
                        intent.putExtra("FromQRCode", "[this.qRCode]");
                        // Request code 1 sets the scan apart from the selectors' 666.
                        mContext.startActivityForResult(intent, 1);
                    }
                });

            }
        } else if ("tagTextarea".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_textview, null);
            RelativeLayout llinearLayout = (RelativeLayout) view.findViewById(R.id.llinearLayout);
            TextView tv_Title = (TextView) view.findViewById(R.id.tvTitle);
            // This assigns the tvContent field, not a local, so the last tagTextarea built is the
            // one the field refers to.
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tv_Title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            // backgroundColor colours the whole block, not only the title.
            if (!TextUtils.isEmpty(components.backgroundColor)) {
                llinearLayout.setBackgroundColor(Color.parseColor(components.backgroundColor));
            }
            if (!TextUtils.isEmpty(components.fontColor)) {
                tv_Title.setTextColor(Color.parseColor(components.fontColor));
            }
            if (!TextUtils.isEmpty(components.fontSize)) {
                // fontSize is read as a float here, so "14.5" works, unlike the integer parse in
                // setAdapter.
                tv_Title.setTextSize(Float.parseFloat(components.fontSize));
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tv_Title.setText(components.lable);
            }
            // value is set after lable, so it replaces lable when both are present. The same order
            // holds in the other branches that read both.
            if (!TextUtils.isEmpty(components.value)) {
                tv_Title.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.lines) && !"0".equals(components.lines)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_Title.getLayoutParams();
                // Height is lines times 90 pixels, not dp. Example: "3" gives 270 px. Empty or "0"
                // keeps the layout's own height.
                layoutParams.height = Integer.valueOf(components.lines) * 90;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                tv_Title.setLayoutParams(layoutParams);
                tv_Title.setGravity(Gravity.TOP);
            }
        } else if ("sendButton".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_send_button, null);
            Button bt_send = (Button) view.findViewById(R.id.bt_send);
            // The button's caption is the component's label.
            bt_send.setText(mTitle);
            if (!TextUtils.isEmpty(fontColor)) {
                bt_send.setTextColor(Color.parseColor(fontColor));
            }
            if (!TextUtils.isEmpty(components.backgroundColor)) {
                bt_send.setBackgroundColor(Color.parseColor(components.backgroundColor));
            }
            bt_send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is submitted unless the component has an onClick configured.
                    if (!TextUtils.isEmpty(components.onClick)) {
                        sendButtonSubmit(components);
                    }
                }
            });
        } else if ("inputTextMulti".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_textview_multi, null);
            TextView tv_activity_title = (TextView) view.findViewById(R.id.tv_activity_title);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_activity_title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_content.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.lableTitle)) {
                // lableTitle, lable and value fill the heading, title and content lines; empty
                // ones keep the layout's text.
                tv_activity_title.setText(components.lableTitle);
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tv_title.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tv_content.setText(components.value);
            }
        } else if ("view".equals(inputType)) {
            // A plain background block with no content or value.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_background, null);
        } else if ("inputTextIcon".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_text_icon, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView iv_function_icon = (ImageView) view.findViewById(R.id.iv_function_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_content.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, iv_icon, MyApplication.options);
                } else {
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }

            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tv_content.setText(components.value);
            }
            if (!TextUtils.isEmpty(components.rightIcon)) {
                iv_function_icon.setVisibility(VISIBLE);
                iv_function_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.rightIcon)));
                // onclickItemId is read from the activity's intent once, when the row is built.
                final String onclickItemId = mContext.getIntent().getStringExtra("onclickItemId");
                iv_function_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getConfigInfo gets the configured action and the item id read when the
                        // row was built.
                        actionUtil.getConfigInfo(components.onClick, onclickItemId);
                    }
                });
            }
        } else if ("inputTextarea01".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_textarea01, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_title.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            tv_content.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            // lable and value are set even when empty; a null shows as empty text.
            tv_title.setText(components.lable);
            tv_content.setText(components.value);
        } else if ("inputTextLeftIcon".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_left_icon, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvContent.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContent.setText(components.value);
            }

        } else if ("inputEditText".equals(inputType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_edittext_view, null);
            // The EditText gets no tag of its own; the submit methods read it as child 0 of the
            // row.
            EditText inputContent = (EditText) view.findViewById(R.id.tvContent);
            inputContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.hintText)) {
                inputContent.setHint(components.hintText);
            }
            if (!TextUtils.isEmpty(lines)) {
                // lines must be integer text for Integer.valueOf.
                inputContent.setMinLines(Integer.valueOf(lines));
            }
            if (gravity != null) {
                if ("top".equals(gravity)) {
                    inputContent.setGravity(Gravity.TOP);
                } else if ("center".equals(gravity)) {
                    inputContent.setGravity(Gravity.CENTER);
                } else if ("bottom".equals(gravity)) {
                    inputContent.setGravity(Gravity.BOTTOM);
                }
            }
        } else if ("uploadPicture".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.xcflow_layout, null);
            // The xcflowLayout field takes this row, so with several uploadPicture rows only the
            // last one receives pictures.
            xcflowLayout = (XCFlowLayout) view.findViewById(R.id.xcflowLayout);
            View pictureItem = LayoutInflater.from(mContext).inflate(R.layout.picture_gridview_item, null);
            LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Leaves a 5dp gap to the right of and below the initial item.
            params1.setMargins(0, 0, wmUtil.dip2px(5), wmUtil.dip2px(5));
            pictureItem.setLayoutParams(params1);
            // This first item is the add item: onSingleClick treats the last child as add, and
            // xcflowSubmitPic inserts pictures in front of it.
            xcflowLayout.addView(pictureItem);
            // Item clicks in the flow layout come back to this view through
            // XCFlowLayout.OnItemClick.
            xcflowLayout.setOnItemClick(this);
        } else if ("inputTextPicture".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_text_picture, null);
            EditText edContent = (EditText) view.findViewById(R.id.ed_content);
            edContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.hintText)) {
                edContent.setHint(components.hintText);
            }
            if (!TextUtils.isEmpty(components.lines)) {
                // lines must parse as an integer.
                edContent.setMinLines(Integer.parseInt(components.lines));
            }
        } else if ("inputLocationText".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_location_text, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvContent.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
            if (!TextUtils.isEmpty(components.iconUrl) && !TextUtils.isEmpty(components.iconType)) {
                if ("1".equals(components.iconType)) {
                    ImageLoader.getInstance().displayImage(components.iconUrl, iv_icon, MyApplication.options);
                } else {
                    iv_icon.setImageResource(dictionaries.getMapV(String.valueOf(components.iconUrl)));
                }
            }
            if (!TextUtils.isEmpty(components.lable)) {
                tvContent.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                tvContent.setText(components.value);
            }
            // 展示当前位置
            if (!"null".equals(MyApplication.getUserInfoValue("addrStr"))) {
                tvContent.setText(MyApplication.getUserInfoValue("addrStr"));
            } else {
                tvContent.setText("杭州市西湖区");
            }
        } else if ("pureText".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pure_text, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            if (!TextUtils.isEmpty(components.lable)) {
                tvTitle.setText(components.lable);
            }
        } else if ("inputTextareaStar".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.input_textarea_star, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            Star_Bar starBar = (Star_Bar) view.findViewById(R.id.star_bar);
            // The star bar is read-only (setIsMoved(true) blocks drags) and snaps to whole marks.
            // value must parse as a float.
            starBar.setIsMoved(true);
            starBar.setIntegerMark(true);
            if (!TextUtils.isEmpty(components.lable)) {
                tv.setText(components.lable);
            }
            if (!TextUtils.isEmpty(components.value)) {
                starBar.setStarMark(Float.parseFloat(components.value));
            }
        } else if ("view".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_background, null);
        } else if ("inputTextareaToRight".equals(components.component)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_edtview_to_right, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            EditText tvContent = (EditText) view.findViewById(R.id.tvContent);
            tvTitle.setText(Html.fromHtml(mTitle));
            if (!TextUtils.isEmpty(fontColor)) {
                tvTitle.setTextColor(Color.parseColor(fontColor));
            }
            // enabled "false" blocks editing and skips the hint. An empty enabled also skips the
            // hint.
            if (!TextUtils.isEmpty(enabled)) {
                if ("false".equals(enabled)) {
                    tvContent.setEnabled(false);
                } else if (!TextUtils.isEmpty(hint)) {
                    tvContent.setHint(hint);
                }
            }
            ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
            if (!TextUtils.isEmpty(components.leftIconUrl)) {
                if (!TextUtils.isEmpty(components.leftIconType)) {
                    ivLeft.setVisibility(View.VISIBLE);
                    if ("1".equals(components.leftIconType)) {
                        ImageLoader.getInstance().displayImage(components.leftIconUrl, ivLeft, MyApplication.options);
                    } else {
                        ivLeft.setImageResource(dictionaries.getMapV(String.valueOf(components.leftIconUrl)));
                    }
                }
            } else {
                // Without a left icon URL the icon is removed from the layout.
                ivLeft.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(inputTypeValue)) {
                if ("number".equals(inputTypeValue)) {
                    tvContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
            if (!TextUtils.isEmpty(mFromContent)) {
                tvContent.setText(Html.fromHtml(mFromContent));
            }
            if (!TextUtils.isEmpty(lines)) {
                tvContent.setMinLines(Integer.valueOf(lines));
            }
            if (gravity != null) {
                if ("top".equals(gravity)) {
                    tvContent.setGravity(Gravity.TOP);
                } else if ("center".equals(gravity)) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if ("bottom".equals(gravity)) {
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            }
            tvContent.setTag(mFrom);
        }

        // Each built row is tagged with the plain mFrom string so it can be found by field name.
        // When no branch matches, null is returned.
        if (view != null) {
            LogUtil.e("mFrom", mFrom);
            view.setTag(mFrom);
        }
        return view;
    }

    /**
     * Shared tweaks for picker rows. "right" right-aligns the content. A left icon needs both URL
     * and type; it hides the arrow and sets 5/10/5 dp margins.
     */
    private void doView(ConfigModel.ViewDesign.Body.FormView.Components components, View view, ImageView ivNext, TextView tvContent) {
        if ("right".equals(components.gravity)) {
            tvContent.setGravity(Gravity.RIGHT);
        }
        ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
        if (!TextUtils.isEmpty(components.leftIconUrl) && !TextUtils.isEmpty(components.leftIconType)) {
            ivLeft.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.GONE);
            // The cast needs tvContent's parent to be a RelativeLayout, as in view_timeview.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
            //设置右边距
            WindowsManagerUtil wmapi = new WindowsManagerUtil(mContext);
            params.setMargins(0, wmapi.dip2px(5), wmapi.dip2px(10), wmapi.dip2px(5));
            tvContent.setLayoutParams(params);
            // Icon type "1" means leftIconUrl is loaded from the network. Any other type treats it
            // as a key into dictionaries that yields a drawable resource id.
            if ("1".equals(components.leftIconType)) {
                ImageLoader.getInstance().displayImage(components.leftIconUrl, ivLeft, MyApplication.options);
            } else {
                ivLeft.setImageResource(dictionaries.getMapV(String.valueOf(components.leftIconUrl)));
            }
        }
    }


    //底部按钮 View
    private View getButtonView(final int index, final String action, String label, final String itemId, int size, final ConfigModel model, final String finalRequireField) {
        // Builds one toolbar button for toolsBar[index]. All validation and dispatch happen in its
        // click handler, so nothing is checked when the button is built.
        Button b = new Button(mContext);
        b.setSingleLine(true);
        b.setText(label);
        // Single-line caption at 16 sp.
        b.setTextSize(16);
        // fontColor must be a form Color.parseColor accepts, such as "#RRGGBB"; other values throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(model.viewDesign.bottom.toolsBar.get(index).fontColor)) {
            b.setTextColor(Color.parseColor(model.viewDesign.bottom.toolsBar.get(index).fontColor));
        } else {
            b.setTextColor(Color.parseColor("#ffffff"));
        }
        //按配置切换脚部按钮颜色
        if (MyApplication.CONFIGCODE == 10019 || MyApplication.CONFIGCODE == 10035 || MyApplication.CONFIGCODE == 10054 || MyApplication.CONFIGCODE == 10033) {
            // These configuration codes get the alternative background drawable.
            b.setBackgroundResource(R.drawable.btn_shapred);
        } else {
            b.setBackgroundResource(R.drawable.btn_shap);
        }
        // Above this many buttons each one takes the full row. For example, with 4 buttons on a
        // 1080 px screen each button is 1080 px wide, while 3 buttons are 360 px each.
        int m=4;
        if(MyApplication.CONFIGCODE == 10025||MyApplication.CONFIGCODE == 10053){
            m=3;
        }
        //按钮数达到上限时按钮占满整行
        if (size >= m) {
            size = 1;
        }

        // size must be at least 1, since the width is divided by it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wmUtil.getWindowsWidth() / size, wmUtil.dip2px(45));
        // The footer becomes visible as soon as any button is built.
        llFootView.setVisibility(View.VISIBLE);
        b.setLayoutParams(lp);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A button with an empty action does nothing when clicked.
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // Collects failures that don't return at once; the dispatch below refuses the
                // action if any field failed.
                boolean isCheck = true;
                String strAction = action;
                LogUtil.d("CustomXmlListView", "+++++++CustomXmlListView的action=" + strAction);
                // Entries from index 2 on are taken as key=value parameters; index 0 is also
                // checked later for "attachment".
                String[] strsArrayCopy = actionUtil.subTxtArray(action);
                for (int j = 0; j < strsArrayCopy.length; j++) {
                    LogUtil.e("CustomXmlListView", "bottom提交数组:" + strsArrayCopy[j]);
                }
                // MyApplication.filePath is static and is only rebuilt while it is empty. Names
                // are joined with "@@@" and null names are skipped, e.g. a.jpg and b.doc give
                // "a.jpg@@@b.doc".
                if (TextUtils.isEmpty(MyApplication.filePath)) {
                    for (AttachFile attachFile : attachFiles) {
                        if (attachFile.uploadFileNmae != null) {
                            if ("".equals(MyApplication.filePath)) {
                                MyApplication.filePath = attachFile.uploadFileNmae;
                            } else {
                                MyApplication.filePath = MyApplication.filePath + "@@@" + attachFile.uploadFileNmae;
                            }
                        }
                    }
                }
                if (strsArrayCopy.length > 2) {
                    for (int j = 2; j < strsArrayCopy.length; j++) {
                        // A parameter without "=" stops the whole click after a toast.
                        if (strsArrayCopy[j].indexOf("=") == -1) {
                            ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                            return;
                        } else {
                            // A value part that is empty, as in "key=", leaves split with one
                            // element. The click then ends without any message.
                            if (strsArrayCopy[j].split("=").length < 2) {
                                return;
                            }
                            // A value such as "[this.title]" gives the tag "title". The field's
                            // row is found by that tag, and mapType and peopleMapValue are keyed
                            // by the same tag.
                            String fieldTag = strsArrayCopy[j].split("=")[1].replace("[this.", "").replace("]", "");
                            // The row must be a RelativeLayout; any other row type with this tag
                            // throws ClassCastException here.
                            RelativeLayout rl = (RelativeLayout) llContent.findViewWithTag(fieldTag);
                            // With no view carrying the tag, no check is made and only the intent
                            // value substitution below applies.
                            if (rl != null) {
                                LogUtil.e("TAG", "+++++tag=" + fieldTag);
                                if (mapType.containsKey(fieldTag)) {
                                    FromSubmitConfigModel fromSubmitConfigModel = mapType.get(fieldTag);
                                    LogUtil.e("TAG", "+++++tagaction=" + fromSubmitConfigModel.action);

                                    if ("inputTextarea".equals(fromSubmitConfigModel.action)) {
                                        //取出输入的文字
                                        EditText et = (EditText) rl.getChildAt(1);
                                        String string = et.getText().toString().trim();
                                        // When an inputRule exists, checkRules alone decides and
                                        // the required list is not consulted; a failure ends the
                                        // click.
                                        if (fromSubmitConfigModel.inputRule != null) {
                                            if (checkRules(string, fromSubmitConfigModel.inputRule, fromSubmitConfigModel.mTitle)) {
                                                // String.replace changes every occurrence of the
                                                // token in strAction. ASCII commas in the value
                                                // become full-width ones, so the value adds no ","
                                                // to the action.
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], et.getText().toString().replace(",", "，"));
                                            } else {
                                                isCheck = false;
                                                return;
                                            }
                                        } else {
                                            // A field is required when finalRequireField, a
                                            // comma-separated list of mFrom names, contains
                                            // "name,", ",name" or equals the name. For a list of
                                            // "title,date" both fields count; a null list becomes
                                            // the text "null". The same test is repeated in every
                                            // branch below.
                                            boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                            if (mustFill & et.getText().toString().trim().length() == 0) {
                                                isCheck = false;
                                                ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            } else {
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], et.getText().toString().replace(",", "，"));
                                            }
                                        }
                                    } else if ("inputTextareaToRight".equals(fromSubmitConfigModel.action)) {
                                        //取出输入的文字
                                        EditText et = (EditText) rl.getChildAt(1);
                                        // Full-width commas replace ASCII ones before the value
                                        // goes into the action.
                                        String string = et.getText().toString().trim().replace(",", "，");
                                        String scanReslutId = fromSubmitConfigModel.scanReslutId;
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (et.getText().toString().trim().length() == 0 & mustFill) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            return;
                                        } else {
                                            if (scanReslutId == null) {
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], string);
                                            } else {
                                                // With scanReslutId set, the value pulled out of the
                                                // text is sent when one is found; otherwise the
                                                // whole text is sent.
                                                String scanResult = RegularExpressionUtil.getScanReslutId(scanReslutId, string);
                                                if (scanResult != null) {
                                                    strAction = strAction.replace(strsArrayCopy[j].split("=")[1], scanResult);
                                                } else {
                                                    strAction = strAction.replace(strsArrayCopy[j].split("=")[1], string);
                                                }
                                            }
                                        }

                                    } else if ("radio".equals(fromSubmitConfigModel.action)) {
                                        // With nothing checked, getCheckedRadioButtonId is -1,
                                        // findViewById returns null, and radioButton1 is null.
                                        RadioGroup radioGroup1 = (RadioGroup) rl.getChildAt(1);
                                        RadioButton radioButton1 = (RadioButton) radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId());
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & radioButton1 == null) {
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                            isCheck = false;
                                        } else {
                                            // An optional radio group with nothing checked submits
                                            // "". A checked button sends its tag, not its label.
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], radioButton1 == null ? "" : radioButton1.getTag().toString());
                                        }
                                    } else if ("check".equals(fromSubmitConfigModel.action)) {
                                        LinearLayout linearLayout = (LinearLayout) rl.getChildAt(1);
                                        String str1 = "";
                                        // Tags of checked boxes are joined with "@", e.g. A and C
                                        // give "A@C"; none checked gives "".
                                        for (int k = 0; k < linearLayout.getChildCount(); k++) {
                                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(k);
                                            if (checkBox.isChecked()) {
                                                if ("".equals(str1)) {
                                                    str1 = str1 + checkBox.getTag();
                                                } else {
                                                    str1 = str1 + "@" + checkBox.getTag();
                                                }
                                            }
                                        }
                                        strAction = strAction.replace(strsArrayCopy[j].split("=")[1], str1);
                                    } else if ("inputSelectPeople".equals(fromSubmitConfigModel.action)
                                            | "inputSeniorSelectPeople".equals(fromSubmitConfigModel.action)) {
                                        // Child 1 of a people row is the TextView that shows the
                                        // picked names.
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(fieldTag))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // A value picked into peopleMapValue wins over the
                                            // shown text, and full-width "；" becomes ";". Shown
                                            // text starting with "请选择" is sent as "".
                                            if (peopleMapValue.containsKey(fieldTag)) {
                                                String s1 = peopleMapValue.get(fieldTag).replace("；", ";");
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            } else {
                                                String string = tv.getText().toString().replace(",", "，");
                                                if (string.startsWith("请选择")) {
                                                    string = "";
                                                }
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], string);
                                            }
                                        }
                                    } else if ("inputSelectedType".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(fieldTag))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // An optional field with no stored value leaves its
                                            // token unchanged here.
                                            if (peopleMapValue.containsKey(fieldTag)) {
                                                String s1 = peopleMapValue.get(fieldTag);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("selectLocation".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);

                                        if (mustFill & (!peopleMapValue.containsKey(fieldTag))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            if (peopleMapValue.containsKey(fieldTag)) {
                                                String s1 = peopleMapValue.get(fieldTag);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("inputRadioTerm".equals(fromSubmitConfigModel.action)) { //选择事项单选按钮自定义配置
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(fieldTag))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        }else {
                                            if (peopleMapValue.containsKey(fieldTag)) {
                                                String s1 = peopleMapValue.get(fieldTag);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("uploadFile".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        // uploadFile, attachFile and uploadPicture all read the
                                        // one shared MyApplication.filePath.
                                        if (mustFill & "".equals(MyApplication.filePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // The whole "@@@"-joined path list is sent for this
                                            // field.
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.filePath);
                                        }
                                    } else if ("attachFile".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & "".equals(MyApplication.filePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            Log.e("MyApplication.filePath", MyApplication.filePath);
                                            Log.e("attachFiles", attachFiles.toString());

                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.filePath);
                                        }

                                    } else if ("attachVoiceFile".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & "".equals(MyApplication.voicePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // voicePath holds the uploaded voice keys joined by
                                            // "@@@".
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.voicePath);
                                        }
                                    } else if ("inputArea".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // The check reads the shown text, but the value sent
                                            // is areaStringBuilder, or "" when it is null.
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], areaStringBuilder == null ? "" : areaStringBuilder.toString());
                                        }
                                    } else if ("inputDate".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            String str1 = tv.getText().toString();
                                            // Shown text starting with "请选择" counts as unset and
                                            // is sent as "".
                                            if (str1.startsWith("请选择")) {
                                                str1 = "";
                                            }
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], str1);
                                        }
                                    } else if ("inputDateTime".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            String s1 = tv.getText().toString();
                                            if (s1.startsWith("请选择")) {
                                                s1 = "";
                                            }
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                        }
                                    } else if ("inputText".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], tv.getText().toString());
                                        }
                                    } else if ("inputQRCode".equals(fromSubmitConfigModel.action)) {
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & tv.getText().toString().trim().length() == 0) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], tv.getText().toString());
                                        }
                                    } else if ("inputDialog".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & (!peopleMapValue.containsKey(fieldTag))) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast(fromSubmitConfigModel.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                        } else {
                                            // A present key mapped to null is sent as "".
                                            if (peopleMapValue.get(fieldTag) == null) {
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], "");
                                            } else {
                                                String s1 = peopleMapValue.get(fieldTag);
                                                strAction = strAction.replace(strsArrayCopy[j].split("=")[1], s1);
                                            }
                                        }
                                    } else if ("uploadPicture".equals(fromSubmitConfigModel.action)) {
                                        boolean mustFill = String.valueOf(finalRequireField).contains(fromSubmitConfigModel.mFrom + ",") | String.valueOf(finalRequireField).contains("," + fromSubmitConfigModel.mFrom) | String.valueOf(finalRequireField).equals(fromSubmitConfigModel.mFrom);
                                        if (mustFill & "".equals(MyApplication.filePath)) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast("图片不能为空!");
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], MyApplication.filePath);
                                        }
                                    } else if ("inputTextPicture".equals(fromSubmitConfigModel.action)) {
                                        // This field reads child 0, not child 1, and is always
                                        // required whatever finalRequireField says.
                                        EditText editPictureText = (EditText) rl.getChildAt(0);
                                        if (TextUtils.isEmpty(editPictureText.getText().toString())) {
                                            isCheck = false;
                                            ((CommonActivitySupport) mContext).toast("内容不能为空!");
                                            return;
                                        } else {
                                            strAction = strAction.replace(strsArrayCopy[j].split("=")[1], editPictureText.getText().toString().replace(",", "，"));
                                        }
                                    }
                                }
                            }
                            // getIntentValue fills "[this.x]" from an activity extra named x when
                            // one exists.
                            String getInentValue = getIntentValue(strsArrayCopy[j]);
                            LogUtil.e("CustomXmlListView", "getInentValue==" + getInentValue);
                            // Once a field's value has been put into strAction, the original
                            // "key=[this.x]" text is normally gone from it, so this replacement
                            // only takes effect for entries no branch above substituted, such as
                            // fields with no matching view or optional fields left empty.
                            strAction = strAction.replace(strsArrayCopy[j], getInentValue);
                            LogUtil.e("CustomXmlListView", "strAction==" + strAction);
                        }
                    }
                }

                /**
                 * view的[this.itemId]替换
                 * */
                final String action1 = action.contains("[this.itemId]") ? strAction.replace("[this.itemId]", "" + itemId) : strAction;

                // openRSView actions are checked on the unchanged action and sent before isCheck
                // and the attachment counters are looked at, so failed required fields do not stop
                // them.
                if (action.contains("openRSView")) {
                    // itemId comes from the activity's onclickItemId extra, which setAdapter
                    // passes in.
                    actionUtil.getConfigInfo(action1, itemId);
                } else if ("".equals(action)) {
                    ((CommonActivitySupport) mContext).toast("参数配置错误!");
                } else {
                    LogUtil.d("CustomXmlListView", "2+++++++CustomXmlListView的action=" + action1);
                    // Most failed checks only set isCheck to false and let the loop go on, so
                    // several toasts may be shown; dispatch is refused here. Only some branches
                    // return at once.
                    if (!isCheck) {
                        return;
                    }
                    // Both counters are static and shared by every instance. Submission waits
                    // until the uploaded count reaches the total; once it does, both are reset to
                    // 0 before dispatch.
                    if (attachment < attachmentALL) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("附件未上传完，请稍候提交！").setNegativeButton("确定", null).show();
                        return;
                    } else {
                        attachment = 0;
                        attachmentALL = 0;
                    }
                    // A non-empty defaultValue turns the click into a confirmation. The action is
                    // sent only from the dialog's button, and "[app.time]" in the message is
                    // replaced by the current HH:mm.
                    if (model.viewDesign.bottom.toolsBar.get(index).defaultValue != null && !"".equals(model.viewDesign.bottom.toolsBar.get(index).defaultValue)) {
                        final DialogUtil du = new DialogUtil(mContext);
                        du.setOnClick(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                du.dismiss();
                                // Dispatches with the model's main data source URL.
                                actionUtil.setOnclick(action1, itemId, null, model.viewData.ds_Main.url, "");
                            }
                        });
                        du.viewInfo(R.layout.dialog_cancel, model.viewDesign.bottom.toolsBar.get(index).defaultValue.replace("[app.time]", new TimeUtile().getHHmm()), true, 0);
                    } else {
                        // With lc_submit set and an attachment action, the submit is not sent
                        // here. The observer is stopped, a progress dialog is shown, the form's
                        // receiver is registered again for "com.submitLC" besides "com.jsr" and
                        // the target is kept in the _lc fields before the upload starts.
                        // mFileObserver must be set on this path.
                        if (lc_submit && strsArrayCopy[0].contains("attachment")) {
                            mFileObserver.stopWatching();
                            dialog = new ProgressDialog(mContext);
                            dialog.setMessage("正在上传附件,请稍候...");
                            // The dialog cannot be closed by a touch outside it while the upload
                            // runs.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            mContext.unregisterReceiver(receiveBroadCast);
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.submitLC");
                            filter.addAction("com.jsr");
                            mContext.registerReceiver(receiveBroadCast, filter);
                            strAction_lc = action1;
                            itemId_lc = itemId;
                            url_lc = model.viewData.ds_Main.url;
                            uploadFile.uploadFile(FILEPATH, MyApplication.UPLOADFILE, null);
                            return;
                        }
                        Log.e("attachFiles", action1);
                        // Dispatches the filled action with the item id and the main data source
                        // URL.
                        actionUtil.setOnclick(action1, itemId, null, model.viewData.ds_Main.url, "");
                    }
                }
            }
        });
        return b;
    }

    /**
     * Builds the submit URL from a form button's onClick and sends it. Entries from index 2 of
     * subTxtArray are key=value parameters. "[this.id]" values are filled from the matching form
     * field, and an empty plain text field stops the submit with a toast.
     */
    private void sendButtonSubmit(ConfigModel.ViewDesign.Body.FormView.Components config) {
        // backUrl starts as the raw onClick, and each matched entry is replaced in it in turn.
        String backUrl = config.onClick;
        String[] backBtn = actionUtil.subTxtArray(config.onClick);
        String requireField = config.requireField;
        if (backBtn.length > 2) {
            for (int i = 2; i < backBtn.length; i++) {
                LogUtil.e("CustomXmlListView", "===" + backBtn[i]);
                if (backBtn[i].indexOf("=") == -1) {
                    // Entries without '=' are tolerated when the action opens a web view; they get
                    // no replacement and the loop moves on.
                    if(!config.onClick.contains("openWebView")) {
                        ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                        return;
                    }
                } else {
                    if(backBtn[i].contains("this")){
                        // The value part names the form field. For example, "title=[this.memo]"
                        // gives the tag "memo". split keeps only the text between the first and
                        // second "=". An entry ending in "=" has no [1] and throws
                        // ArrayIndexOutOfBoundsException.
                        String tag = backBtn[i].split("=")[1].replace("[this.","").replace("]","");
                        // Finds the row whose tag setAdapter set to this component id. A missing
                        // row leaves the placeholder for getIntentValue.
                        RelativeLayout rlInput = llContent.findViewWithTag(tag);
                        if(rlInput != null){
                            if (mapType.containsKey(tag)) {
                                FromSubmitConfigModel fromSubmit = mapType.get(tag);
                                // An inputEditText row holds its EditText as child 0, and empty
                                // text stops the submit at once.
                                if ("inputEditText".equals(fromSubmit.action)) {
                                    EditText etInput = (EditText) rlInput.getChildAt(0);
                                    if(TextUtils.isEmpty(etInput.getText().toString())){
                                        ((CommonActivitySupport) mContext).toast("内容不能为空！");
                                        return;
                                    }
                                    backUrl = backUrl.replace(backBtn[i].split("=")[1],etInput.getText().toString().replace(",","，"));
                                }else if ("inputTextarea".equals(fromSubmit.action)) {
                                    // inputTextarea rows hold the EditText as child 1.
                                    EditText etInput = (EditText) rlInput.getChildAt(1);
                                    // requireField is a comma list of component ids. The id is
                                    // required if it is the whole list or sits next to a comma, as
                                    // "memo" does in "title,memo". String.valueOf turns a null
                                    // list into "null", which matches no real id.
                                    boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                    boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                    boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                    // A required empty field toasts without returning; the loop
                                    // goes on and the placeholder is left for getIntentValue
                                    // below.
                                    if ((a | b | c) & etInput.getText().toString().trim().length() == 0) {
                                        ((CommonActivitySupport) mContext).toast(fromSubmit.mTitle.replace(":", "").replace("：", "") + "不能为空!");
                                    }else {
                                        // ASCII commas in the typed text become full-width "，"
                                        // before going into backUrl.
                                        backUrl = backUrl.replace(backBtn[i].split("=")[1], etInput.getText().toString().replace(",","，"));
                                    }
                                }else if ("uploadPicture".equals(fromSubmit.action)) {
                                    boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                    boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                    boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                    // A required picture with no uploaded path likewise toasts
                                    // without returning.
                                    if ((a | b | c) & "".equals(MyApplication.filePath)) {
                                        ((CommonActivitySupport) mContext).toast("图片不能为空!");
                                    }else{
                                        backUrl = backUrl.replace(backBtn[i].split("=")[1], MyApplication.filePath);
                                    }
                                }
                            }
                        }
                    }
                    // For an entry already filled from a form field, backBtn[i] no longer occurs
                    // in backUrl, so this replace only changes entries left untouched above. Every
                    // entry with "=" still reaches it.
                    String value = getIntentValue(backBtn[i]);
                    backUrl = backUrl.replace(backBtn[i], value);
                }
            }
        }
        if (config.onClick.contains("[this.itemId]")) {
            // getStringExtra returns null when "onclickItemId" is absent, and String.replace
            // throws NullPointerException on a null replacement.
            backUrl = backUrl.replace("[this.itemId]", mContext.getIntent().getStringExtra("onclickItemId"));
        }
        // openRSView targets go straight to getConfigInfo and skip the empty-onClick and
        // attachment checks below.
        if (config.onClick.contains("openRSView")) {
            actionUtil.getConfigInfo(backUrl, mContext.getIntent().getStringExtra("onclickItemId"));
        } else {
            if ("".equals(config.onClick)) {
                ((CommonActivitySupport) mContext).toast("参数配置错误!");
            } else {
                Log.e("FileSize", "attachment = " + attachment);
                Log.e("FileSize", "attachmentALL = " + attachmentALL);
                // Submit waits until every counted attachment is uploaded. For example, 2 of 3
                // done shows the dialog and keeps the counters.
                if (attachment < attachmentALL) {
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("附件未上传完，请稍候提交！").setNegativeButton("确定", null).show();
                } else {
                    // The counters go back to zero only when the submit goes ahead.
                    attachment = 0;
                    attachmentALL = 0;
                    actionUtil.setOnclick(backUrl, mContext.getIntent().getStringExtra("onclickItemId"), null, "", "");
                }
            }
        }
    }

    /**
     * Same flow for the header bar's right button, reading text, picture and location fields. Each
     * failed check here returns before anything is sent.
     */
    public void headBarButtonSubmit(ConfigModel.ViewDesign.Top.RightButton rightButton) {
        String backUrl = rightButton.onClick;
        String[] backBtn = actionUtil.subTxtArray(rightButton.onClick);
        String requireField = rightButton.requireField;
        if (backBtn.length > 2) {
            for (int i = 2; i < backBtn.length; i++) {
                // There is no openWebView exemption here: any entry without "=" cancels the whole
                // submit.
                if (backBtn[i].indexOf("=") == -1) {
                    ((CommonActivitySupport) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
                    return;
                } else {
                    // Unlike sendButtonSubmit, every entry with "=" is looked up as a field, with
                    // or without "this". For a plain value the tag is the value itself, so
                    // "type=2" looks for a row tagged "2".
                    String tag = backBtn[i].split("=")[1].replace("[this.","").replace("]","");
                    RelativeLayout rlInput = llContent.findViewWithTag(tag);
                    if(rlInput != null){
                        if (mapType.containsKey(tag)) {
                            FromSubmitConfigModel fromSubmit = mapType.get(tag);
                            if ("inputEditText".equals(fromSubmit.action)) {
                                EditText etInput = (EditText) rlInput.getChildAt(0);
                                if(TextUtils.isEmpty(etInput.getText().toString())){
                                    ((CommonActivitySupport) mContext).toast("内容不能为空！");
                                    return;
                                }
                                // Typed commas become full-width before substitution.
                                backUrl = backUrl.replace(backBtn[i].split("=")[1],etInput.getText().toString().replace(",","，"));
                            }else if ("inputTextPicture".equals(fromSubmit.action)) {
                                EditText etInput = (EditText) rlInput.getChildAt(0);
                                if(TextUtils.isEmpty(etInput.getText().toString())){
                                    ((CommonActivitySupport) mContext).toast("内容不能为空!");
                                    return;
                                }
                                backUrl = backUrl.replace(backBtn[i].split("=")[1],etInput.getText().toString().replace(",","，"));
                            } else if ("uploadPicture".equals(fromSubmit.action)) {
                                boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                // Here a required picture with an empty MyApplication.filePath
                                // stops the submit.
                                if ((a|b|c) & "".equals(MyApplication.filePath)) {
                                    ((CommonActivitySupport) mContext).toast("图片不能为空!");
                                    return;
                                }else{
                                    backUrl = backUrl.replace(backBtn[i].split("=")[1], MyApplication.filePath);
                                }
                            }else if ("inputLocationText".equals(fromSubmit.action)) {
                                // Location rows hold their text in child 1 and text rows in child
                                // 0. The index must match the row layout built for that component.
                                TextView etInput = (TextView) rlInput.getChildAt(1);
                                boolean b = String.valueOf(requireField).contains(fromSubmit.mFrom + ",");// 含有  存在  返回ture
                                boolean c = String.valueOf(requireField).contains("," + fromSubmit.mFrom);// 含有  存在  返回ture
                                boolean a = String.valueOf(requireField).equals(fromSubmit.mFrom);// 相等  存在  返回ture
                                if ((a | b | c) & TextUtils.isEmpty(etInput.getText().toString())) {
                                    ((CommonActivitySupport) mContext).toast("内容不能为空!");
                                    return; // 录入内容为空
                                } else {
                                    // Location text goes in unchanged, commas included.
                                    backUrl = backUrl.replace(backBtn[i].split("=")[1], etInput.getText().toString());
                                }
                            }
                        }
                    }
                    String value = getIntentValue(backBtn[i]);
                    backUrl = backUrl.replace(backBtn[i], value);
                }
            }
        }
        if (rightButton.onClick.contains("[this.itemId]")) {
            // Same itemId substitution as in sendButtonSubmit; the onclickItemId extra must be
            // present.
            backUrl = backUrl.replace("[this.itemId]", mContext.getIntent().getStringExtra("onclickItemId"));
        }
        if (rightButton.onClick.contains("openRSView")) {
            actionUtil.getConfigInfo(backUrl, mContext.getIntent().getStringExtra("onclickItemId"));
        } else {
            if ("".equals(rightButton.onClick)) {
                ((CommonActivitySupport) mContext).toast("参数配置错误!");
            } else {
                if (attachment < attachmentALL) {
                    // The wait message here speaks of pictures; the counters behave as in
                    // sendButtonSubmit.
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("图片未上传完，请稍候提交！").setNegativeButton("确定", null).show();
                } else {
                    attachment = 0;
                    attachmentALL = 0;
                    actionUtil.setOnclick(backUrl, mContext.getIntent().getStringExtra("onclickItemId"), null, "", "");
                }
            }
        }
    }

    public void clearContentView() {
        // Only the rows go; mapType, peopleMapText and peopleMapValue keep their entries.
        this.llContent.removeAllViews();
    }

    /**
     * Null views are ignored.
     */
    public void addContentView(View inflate) {
        if (inflate != null) {
            llContent.addView(inflate);
        }
    }

    /**
     * @param configModel block界面布局的对象
     *                    调用方式 instance.setAdapter(configModel);
     */
    public void setAdapter(ConfigModel configModel) {
        // Clears existing rows first and passes no phoneBookText data.
        this.setAdapter(configModel, true, null);
    }

    /**
     * @param configModel block界面布局的对象
     * @param needClearUI 是否先清空已有组件
     * @param results     phoneBookText组件使用的数据
     *                    调用方式 instance.setAdapter(configModel,false,result);
     */
    public void setAdapter(final ConfigModel configModel, boolean needClearUI, final Map<String, Object> results) {
        // The counters reset on every build, so uploads counted for an earlier form do not block
        // this one.
        attachment = 0;
        attachmentALL = 0;
        // Clearing happens before the null check, so a null config with needClearUI still empties
        // the form.
        if (needClearUI) llContent.removeAllViews();
        if (configModel == null) {
            return;
        }
        // Rows are built in config order, so llContent's children follow the components list.
        for (int i = 0; i < configModel.viewDesign.body.formView.components.size(); i++) {
            FromSubmitConfigModel fromSubmit = new FromSubmitConfigModel();
            fromSubmit.action = configModel.viewDesign.body.formView.components.get(i).component;
            fromSubmit.mFrom = configModel.viewDesign.body.formView.components.get(i).id;
            fromSubmit.mTitle = configModel.viewDesign.body.formView.components.get(i).lable;
            fromSubmit.inputRule = configModel.viewDesign.body.formView.components.get(i).inputRule;
            fromSubmit.scanReslutId = configModel.viewDesign.body.formView.components.get(i).scanReslutId;
            // Registered before the row is built, so even a component that no branch renders is in
            // mapType.
            mapType.put(configModel.viewDesign.body.formView.components.get(i).id, fromSubmit);
            View view = null;

            // A null isShow becomes "null". Only the exact text "false" hides the row.
            String isShow = String.valueOf(configModel.viewDesign.body.formView.components.get(i).isShow);
            if ("inputButton".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                // GetCustomItemView builds these types; a new helper is created for each
                // component.
                view = GetCustomItemView.newInstance(mContext, configModel).getButtonView(i);
            } else if ("inputCallPhone".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getCallPhone(i);
            } else if ("phoneBookText".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getPhoneBookText(i, results);
            } else if ("inputSelectedType".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                // These pass peopleMapText so their TextViews can receive ReceiveBroadCast
                // results.
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getSelectedView(i);
            } else if ("inputRadioTerm".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getRadioTerm(i, this);
            } else if ("selectLocation".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getSelectedLocationView(i);
            } else if ("mapView".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getMapView(i);
            } else if ("NewButton".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel, peopleMapText).getOnClickButtonView(i);
            } else if ("htmlText".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                view = GetCustomItemView.newInstance(mContext, configModel).getHtmlText(i);
            } else if (!"".equals(FromActivity.inputSelectPeopleID) && "inputSelectPeople".equals(configModel.viewDesign.body.formView.components.get(i).component)) {
                // While FromActivity.inputSelectPeopleID is set it replaces the configured value,
                // and getContentView then attaches no click handler to the row.
                view = getContentView(i, configModel.viewDesign.body.formView.components.get(i).component, configModel.viewDesign.body.formView.components.get(i).id
                        , FromActivity.inputSelectPeopleID, configModel.viewDesign.body.formView.components.get(i).lable, configModel.viewDesign.body.formView.components.get(i).isEdited
                        , configModel.viewDesign.body.formView.components.get(i).items
                        , configModel.viewDesign.body.formView.components.get(i).lines
                        , FromActivity.orgUuid, configModel.viewDesign.body.formView.components.get(i).valign
                        , configModel.viewDesign.body.formView.components.get(i).parameter, configModel.viewDesign.body.formView.components.get(i).defaultAction, configModel.viewDesign.body.formView.components.get(i).pictureURL
                        , configModel.viewDesign.body.formView.components.get(i).fontColor, configModel.viewDesign.body.formView.components.get(i).hintText, configModel.viewDesign.body.formView.components.get(i).inputType, configModel.viewDesign.body.formView.components.get(i));
            } else {
                view = getContentView(i, configModel.viewDesign.body.formView.components.get(i).component
                        , configModel.viewDesign.body.formView.components.get(i).id
                        , configModel.viewDesign.body.formView.components.get(i).value
                        , configModel.viewDesign.body.formView.components.get(i).lable
                        , configModel.viewDesign.body.formView.components.get(i).isEdited
                        , configModel.viewDesign.body.formView.components.get(i).items
                        , configModel.viewDesign.body.formView.components.get(i).lines
                        , FromActivity.orgUuid
                        , configModel.viewDesign.body.formView.components.get(i).valign
                        , configModel.viewDesign.body.formView.components.get(i).parameter
                        , configModel.viewDesign.body.formView.components.get(i).defaultAction
                        , configModel.viewDesign.body.formView.components.get(i).pictureURL
                        , configModel.viewDesign.body.formView.components.get(i).fontColor
                        , configModel.viewDesign.body.formView.components.get(i).hintText
                        , configModel.viewDesign.body.formView.components.get(i).inputType
                        , configModel.viewDesign.body.formView.components.get(i));
            }
            // A hidden row is still added and tagged, so the submit methods can find and read it.
            if ("false".equals(isShow) && view != null) view.setVisibility(GONE);
            if (view != null) {
                // The tag is the component id, which the submit methods pass to findViewWithTag to
                // read the field back.
                view.setTag(configModel.viewDesign.body.formView.components.get(i).id);

                llContent.addView(view);

                TextView tvTitle = null;//控制标题的对象
                if (view.findViewById(R.id.tvTitle) != null) {
                    tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                }
                // String.valueOf lets both null and "" be skipped. Any other text goes to
                // Color.parseColor, which throws IllegalArgumentException if it is not a color
                // such as "#ff0000".
                if (tvTitle != null & !"".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontColor))
                        & !"null".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontColor))) {
                    tvTitle.setTextColor(Color.parseColor(configModel.viewDesign.body.formView.components.get(i).fontColor));
                }
                if (tvTitle != null & !"".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontSize))
                        & !"null".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).fontSize))) {
                    // fontSize must be a whole number, which setTextSize reads as sp. A value like
                    // "14.5" throws NumberFormatException.
                    tvTitle.setTextSize(Integer.parseInt(configModel.viewDesign.body.formView.components.get(i).fontSize));
                }
                if (!"".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).marginsTop))
                        & !"null".equals(String.valueOf(configModel.viewDesign.body.formView.components.get(i).marginsTop))) {
                    // These params replace the row's own: width fills the parent, and height is
                    // fixed at wmUtil.dip2px(50) whatever the row holds.
                    LayoutParams layoutParams = new LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            wmUtil.dip2px(50));
                    // marginsTop is used as raw pixels, not dp, so "20" gives a 20 px gap.
                    layoutParams.setMargins(0, Integer.parseInt(configModel.viewDesign.body.formView.components.get(i).marginsTop), 0, 0);
                    view.setLayoutParams(layoutParams);

                }
            }
        }
        // isSpeech is only overwritten when the config sets it, so a value from an earlier call
        // stays in effect.
        if(configModel.viewDesign.body.formView.isSpeech != null) this.isSpeech = configModel.viewDesign.body.formView.isSpeech;
        if("true".equals(isSpeech)){
            xfYunVoice.setVisibility(VISIBLE);
            // The dialog is static and is replaced on every call that turns speech on.
            mIatDialog = new RecognizerDialog(mContext, mInitListener);
            xfYunVoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetworkAvailable.isNetworkAvailable(mContext)){
                        // Speech needs the network; without it only a toast appears.
                        setXfyunSpeech();
                    }else{
                        ((CommonActivitySupport) mContext).toast("当前网络不可用");
                    }
                }
            });
        }
        if (configModel.viewDesign.body.CarouselList != null) {
            rlLogo.setVisibility(VISIBLE);
            // iconType "1" means iconUrl is an image address. Any other value treats it as a key
            // into dictionaries for a local drawable.
            if("1".equals(configModel.viewDesign.body.CarouselList.iconType)){
                ImageLoader.getInstance().displayImage(configModel.viewDesign.body.CarouselList.iconUrl, ivLogo, MyApplication.options);
            }else{
                ivLogo.setImageResource(dictionaries.getMapV(configModel.viewDesign.body.CarouselList.iconUrl));
            }
            tvLogoTitle.setText(configModel.viewDesign.body.CarouselList.title);
            // The logo title colour is applied only for a non-empty fontColor.
            if(configModel.viewDesign.body.CarouselList.fontColor != null && !"".equals(configModel.viewDesign.body.CarouselList.fontColor)) tvLogoTitle.setTextColor(Color.parseColor(configModel.viewDesign.body.CarouselList.fontColor));
        }
        if (configModel.viewDesign.bottom != null && configModel.viewDesign.bottom.toolsBar != null) {
            llFootView.removeAllViews();
            // Up to Count - 1 tools get their own buttons; at Count or more they move into a popup
            // behind one "操作" button. With Count 4, three tools show inline and four use the
            // popup.
            int Count = MyApplication.CONFIGCODE == 10025 || MyApplication.CONFIGCODE == 10053 ? 3 : 4;
            if (configModel.viewDesign.bottom.toolsBar.size() < Count) {
                for (int i = 0; i < configModel.viewDesign.bottom.toolsBar.size(); i++) {
                    final View footBar = getButtonView(i, configModel.viewDesign.bottom.toolsBar.get(i).onClick
                            , configModel.viewDesign.bottom.toolsBar.get(i).caption, mContext.getIntent().getStringExtra("onclickItemId")
                            , configModel.viewDesign.bottom.toolsBar.size(), configModel, configModel.viewDesign.bottom.toolsBar.get(i).requireField);
                    // Each inline button is sized by the full toolbar count.
                    if (footBar != null) llFootView.addView(footBar);
                }
            } else {
                Button button = new Button(mContext);
                button.setText("操作");
                button.setTextSize(16);
                // The overflow button has white text and spans the window width.
                button.setTextColor(Color.parseColor("#ffffff"));
                if (MyApplication.CONFIGCODE == 10019) {
                    button.setBackgroundResource(R.drawable.btn_shapred);
                } else {
                    button.setBackgroundResource(R.drawable.btn_shap);
                }

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(wmUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                button.setLayoutParams(layout);
                llFootView.setVisibility(VISIBLE);
                final int size = configModel.viewDesign.bottom.toolsBar.size();
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WindowsManagerUtil windowsManagerUtil = new WindowsManagerUtil(mContext);
                        View popupWindowView = LayoutInflater.from(mContext).inflate(com.example.risenstapp.R.layout.pop_button, null);
                        // The popup has one 46dp row per tool, so 5 tools give a popup 230dp high.
                        PopupWindow popupwindow = new PopupWindow(popupWindowView, wmUtil.getWindowsWidth(), size * windowsManagerUtil.dip2px(46), true);
                        // A non-null background lets outside touches dismiss the popup on older
                        // Android versions.
                        popupwindow.setBackgroundDrawable(new BitmapDrawable());
                        popupwindow.setFocusable(true);
                        popupwindow.setOutsideTouchable(true);
                        LinearLayout llButton = (LinearLayout) popupWindowView.findViewById(R.id.llButton);
                        // The tool buttons are rebuilt for a new popup on every click.
                        for (int i = 0; i < configModel.viewDesign.bottom.toolsBar.size(); i++) {
                            final View footBar = getButtonView(i, configModel.viewDesign.bottom.toolsBar.get(i).onClick
                                    , configModel.viewDesign.bottom.toolsBar.get(i).caption, mContext.getIntent().getStringExtra("onclickItemId")
                                    , configModel.viewDesign.bottom.toolsBar.size(), configModel, configModel.viewDesign.bottom.toolsBar.get(i).requireField);
                            if (footBar != null) llButton.addView(footBar);
                        }
                        // The popup is raised by 46dp from the bottom of the window.
                        popupwindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, windowsManagerUtil.dip2px(46));//设置layout在PopupWindow中显示的位置
                    }
                });
                llFootView.addView(button);
            }
        }else{
            // Without a toolbar, the voice button is pinned to the bottom-right of its
            // RelativeLayout parent.
            if("true".equals(isSpeech)){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                xfYunVoice.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Resolves one "key=[this.name]" entry from the activity's extras. With an extra name="v" it
     * returns "key=v"; with no such extra, no '=' or no "this." it returns the entry unchanged.
     * Only the text between the first and second '=' counts as the value.
     */
    private String getIntentValue(String contentValue) {
        // Logs the activity's extras on each call.
        IntentUtil.logExtra(mContext);
        if (contentValue.contains("this.")) {
            if (contentValue.indexOf("=") != -1) {
                String[] onValueArry = contentValue.split("=");
                String onValueTem = onValueArry[1];
                onValueTem = onValueTem.replace("this.", "");
                onValueTem = onValueTem.replace("[", "");
                onValueTem = onValueTem.replace("]", "");
                if (mContext.getIntent().hasExtra(onValueTem)) {
                    LogUtil.e("getIntentValue", "11.进去extra" + onValueTem);
                    // replace swaps every copy of the value part in the entry for the extra's
                    // string.
                    return contentValue.replace(contentValue.split("=")[1], mContext.getIntent().getStringExtra(onValueTem));
                } else {
                    LogUtil.e("getIntentValue", "22.进去extra" + onValueTem);
                    return contentValue;
                }
            } else {
                return contentValue;
            }
        } else {
            return contentValue;
        }
    }
    /**
     * Opens the date-time picker for a row; the picked text goes straight into textView.
     */
    private void timeSelected(final TextView textView, String currentVaule) {
        // Selectable range runs from 1970-01-01 01:01 to 2100-12-30 24:00.
        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                textView.setText(time);
            }
        }, "1970-01-01 01:01", "2100-12-30 24:00");
        timeSelector.show();
        // Non-short-circuit &: empty and "null" both fall back to now. The hint is not part of
        // getText, so an unfilled row starts at the current time.
        if (!"".equals(String.valueOf(currentVaule)) & !"null".equals(String.valueOf(currentVaule))) {
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(currentVaule, "yyyy-MM-dd HH:mm"));
        } else {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        }
    }

    /**
     * Opens the city picker on the given province, city and district, and writes the choice back
     * into tvContent and areaStringBuilder.
     */
    private void areaSelect(final TextView tvContent, String province, String city, String district) {

        CityConfig.Builder builder = new CityConfig.Builder(mContext);
        // Three-level wheel with five visible items, no wrap-around and a preset start of 北京 /
        // 东城区.
        builder.title("选择城市").titleTextSize(18).titleTextColor("#585858")
                .titleBackgroundColor("#E9E9E9").confirTextColor("#585858").confirmText("确定").confirmTextSize(16)
                .cancelTextColor("#585858").cancelText("取消").cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS).showBackground(true).visibleItemsCount(5)
                .province("北京").city("北京").district("东城区").provinceCyclic(false).cityCyclic(false).districtCyclic(false)
                .setCustomItemLayout(R.layout.item_city).setCustomItemTextViewId(R.id.item_city_name_tv);
        // Only a full set of three names overrides the preset start.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
            builder.province(province).city(city).district(district);
        }

        CityConfig cityConfig = builder.build();
        // The picker is a shared instance, so each call replaces its config and listener.
        CityPickerView.getInstance().setConfig(cityConfig);
        CityPickerView.getInstance().setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Each selection rebuilds the submitted value from scratch. Province P with id 11,
                // city C with 1101 and district D with 110101 give "P#11*C#1101*D#110101" and the
                // text "PCD".
                areaStringBuilder = new StringBuilder();
                StringBuilder stringBuilder = new StringBuilder();
                if (province != null) {
                    stringBuilder.append(province.getName());
                    areaStringBuilder.append(province.getName()).append("#").append(province.getId()).append("*");
                }
                if (city != null) {
                    stringBuilder.append(city.getName());
                    areaStringBuilder.append(city.getName()).append("#").append(city.getId()).append("*");
                }
                if (district != null) {
                    stringBuilder.append(district.getName());
                    areaStringBuilder.append(district.getName()).append("#").append(district.getId());
                }
                // The province, city and district fields are not changed here, so reopening starts
                // from the values parsed when the row was built.
                tvContent.setText(stringBuilder.toString());
            }

            @Override
            public void onCancel() {
                // Cancelling keeps the previous text and value.
                ToastUtils.showLongToast(mContext,"已取消");
            }
        });
        CityPickerView.getInstance().showCityPicker(mContext);
    }

    /**
     * Date-only variant: the mode limits the picker, and the handler reformats the result to
     * "yyyy-MM-dd" before showing it.
     */
    private void timeSelected(final TextView textView, String currentVaule, TimeSelector.MODE mode) {


        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                textView.setText(TimeUtile.getsimpleDateForString(time, "yyyy-MM-dd"));
            }
        }, "1970-01-01 01:01", "2100-12-30 24:00");
        timeSelector.show();
        // Mode is set after show; the default time below is parsed as "yyyy-MM-dd".
        timeSelector.setMode(mode);
        if (!"".equals(String.valueOf(currentVaule)) & !"null".equals(String.valueOf(currentVaule))) {
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(currentVaule, "yyyy-MM-dd"));
        } else {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        }

    }

    @SuppressLint("NewApi")
    private void alertDialog(String title,final TextView textView, final String[] stringarry,final String tag,final String[] keyValue) {
        // Lists the labels; tapping index id shows that label and stores the key at the same index
        // under tag. With "1=Yes,0=No", tapping "No" shows "No" and stores "0".
        new AlertDialog.Builder(mContext,R.style.diag).
                setItems(stringarry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                textView.setText(stringarry[id]);
                peopleMapValue.put(tag,keyValue[id]);
            }
        }).create().show();
    }

    @Override
    public void setBackOnClick(final ConfigModel configModel) {
        // Asks before leaving only when some attachment has an uploaded edit (uploadFileNmae set);
        // otherwise the left button's action runs straight away.
        if (attachFiles.size() > 0) {
            for (AttachFile af : attachFiles) {
                if (af.uploadFileNmae != null) {
                    // The dialog reports false for the discard choice; only then does the left
                    // button's action run.
                    new NormalDialog(mContext,R.style.Common_Dialog, "不放弃", "放弃", "是否放弃对本文件的修改？", new BaseDialog.PriorityListener() {
                                @Override
                                public void refreshPriorityUI(Object priority) {
                                    if (!((Boolean) priority).booleanValue()) {
                                        actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
                                    }
                                }
                            }).show();
                    break;
                } else if (af == attachFiles.get(attachFiles.size() - 1)) {
                    // Reached at the last attachment when none had an upload; the match is by
                    // identity with the list's last element.
                    actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
                }
            }
        } else {
            actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick,configModel.viewDesign.top.leftButton.caption,configModel.viewDesign.menus,"",configModel.viewTemplate.id);
        }
    }

    /**
     * Adds an attachment row for each "@@@"-joined path and starts its upload; oversized files are
     * skipped and named together in one toast.
     */
    private void submmitPic(final String pathList) {
        final String[] split = pathList.split("@@@");
        // Sets, rather than adds to, the expected upload count: three paths give 3, less one for
        // each skipped file.
        attachmentALL=split.length;
        String toastWarning = "";
        for (int i = 0; i < split.length; i++) {
            final String path=split[i];
            final View uploadView = LayoutInflater.from(mContext).inflate(R.layout.view_attachfile_item, null);
            final LinearLayout llRightMenu=(LinearLayout)uploadView.findViewById(R.id.llRightMenu);
            final TextView tvAttachFileName=(TextView)uploadView.findViewById(R.id.tvAttachFileName);
            final TextView tvAttachFileSize=(TextView)uploadView.findViewById(R.id.tvAttachFileSize);
            Button btnOpen=(Button)uploadView.findViewById(R.id.btnOpen);
            Button btnDelete=(Button)uploadView.findViewById(R.id.btnDelete);
            ImageView ivIcon=(ImageView)uploadView.findViewById(R.id.ivIcon);
            ivIcon.setImageResource(downLoadFile.getMIMEType(path));
            final File file = new File(path);
            // Whole megabytes by integer division, so only files of 11 MB or more are skipped.
            if(file.length()/(1024*1024)>  10){
                if("".equals(toastWarning)) {
                    toastWarning = toastWarning + (file.getName());
                }else{
                    toastWarning =toastWarning+"," + (file.getName());
                }
                attachmentALL--;
                continue;
            }
            tvAttachFileName.setText(file.getName());
            if(llUploadFile == null) {
                llUploadFile = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_uploadfile,null).findViewById(R.id.llArrachFile);
            }
            // The insert index is capped at the child count, so rows still go in after skipped
            // files: i = 1 with an empty list inserts at 0.
            llUploadFile.addView(uploadView, Math.min(i, llUploadFile.getChildCount()));
            // The size TextView also serves as the status line that the delete check reads.
            uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE, tvAttachFileSize);
            uploadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            // Tapping the row toggles its open and delete menu.
                            if(llRightMenu.getVisibility()==View.GONE) {
                                llRightMenu.setVisibility(View.VISIBLE);
                            }else{
                                llRightMenu.setVisibility(View.GONE);
                            }
                }
            });
            btnOpen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the local file, not the uploaded copy.
                    downLoadFile.openDonwload(path);
                }
            });
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String string = tvAttachFileSize.getText().toString();
                    // Deletion is allowed only once the status text shows a finished upload,
                    // success or failure; while it runs, a toast asks the user to wait.
                    if ("上传成功".equals(string) || "上传失败".equals(string) ||
                            "请求服务器错误".equals(string) || "网络错误,请检查您的网络".equals(string) || "文件写入错误".equals(string) || "上传错误".equals(string)) {
                        // Uploaded files are keyed "time/name". For "t/a.jpg@@@t/b.jpg", deleting
                        // b.jpg leaves "t/a.jpg".
                        String filePathKey=uploadFile.time+"/"+file.getName();
                        if(MyApplication.filePath.contains(filePathKey)){
                            String[] SplitfilePath=MyApplication.filePath.split("@@@");
                            String tempfilePath="";
                            for(int i = 0; i < SplitfilePath.length; i++){
                                if(!filePathKey.equals(SplitfilePath[i])){
                                    if(TextUtils.isEmpty(tempfilePath)){
                                        tempfilePath=tempfilePath+SplitfilePath[i];
                                    }else {
                                        tempfilePath=tempfilePath+"@@@"+SplitfilePath[i];
                                    }
                                }
                            }
                            MyApplication.filePath = tempfilePath;
                        }
                        llUploadFile.removeView(uploadView);
                        // A deleted row no longer counts toward the submit wait.
                        attachmentALL--;
                    }else {
                        ((CommonActivitySupport)mContext).toast("文件正在执行上传操作,请稍候再删除...");
                    }
                }
            });

        }
        // Oversized names are joined with commas in front of the message.
        if(!"".equals(toastWarning)){
            ((CommonActivitySupport)mContext).toast(toastWarning + "该文件太大，无法上传");
        }

    }

    /**
     * Adds picked pictures to the flow layout and starts their uploads.
     */
    private void xcflowSubmitPic(String pathList) {
        final String[] split = pathList.split("@@@");
        // Adds one to the expected count per call, however many paths it gets.
        attachmentALL ++;
        String toastWarning = "";
        for (int i = 0; i < split.length; i++) {
            final String path = split[i];
            // Inserted at i, so new pictures go in front of earlier ones.
            pictureList.add(i, path);
            View view = LayoutInflater.from(mContext).inflate(R.layout.picture_gridview_item, null);
            ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
            // The static field ends up on the last picture's status view.
            tvUploadSize = (TextView) view.findViewById(R.id.tv_picture_size);
            ImageLoader.getInstance().displayImage("file://" + path, ivPicture);
            final File file = new File(path);
            if(file.length()/(1024*1024)>  10){
                if("".equals(toastWarning)) {
                    toastWarning = toastWarning + (file.getName());
                }else{
                    toastWarning =toastWarning+"," + (file.getName());
                }
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, wmUtil.dip2px(5f), wmUtil.dip2px(5f));
            view.setLayoutParams(params);
            xcflowLayout.addView(view, i);
            // At six children, five pictures plus the add item, the add item is hidden.
            if (xcflowLayout.getChildCount() == 6) {
                xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1).setVisibility(GONE);
            }
            // Upload status goes into tvUploadSize.
            uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE, tvUploadSize);


        }if(!"".equals(toastWarning)){
            ((CommonActivitySupport)mContext).toast(toastWarning + "该文件太大，无法上传");
        }

    }
    /**
     * Drops an uploaded picture's "time/name" key from MyApplication.filePath and lowers the
     * expected count, but only when its status shows the upload finished; otherwise nothing
     * changes.
     */
    private void deletePic(String path, TextView tvSize) {
        String string = tvSize.getText().toString();
        if ("上传成功".equals(string) || "上传失败".equals(string) || "请求服务器错误".equals(string) || "网络错误,请检查您的网络".equals(string) || "文件写入错误".equals(string) || "上传错误".equals(string)) {
            File file = new File(path);
            String filePathKey=uploadFile.time+"/"+file.getName();
            if(MyApplication.filePath.contains(filePathKey)){
                String[] SplitfilePath=MyApplication.filePath.split("@@@");
                String tempfilePath="";
                for(int i = 0; i < SplitfilePath.length; i++){
                    if(!filePathKey.equals(SplitfilePath[i])){
                        if(TextUtils.isEmpty(tempfilePath)){
                            tempfilePath=tempfilePath+SplitfilePath[i];
                        }else {
                            tempfilePath=tempfilePath+"@@@"+SplitfilePath[i];
                        }
                    }
                }
                MyApplication.filePath = tempfilePath;
            }
            attachmentALL --;
        }
    }

    /**
     * True when the most recently queued picture's status shows a finished upload; with no picture
     * queued the text is "" and the result is false.
     */
    public static boolean isDelete(){
        String string="";
        if(tvUploadSize!=null) {
            string = tvUploadSize.getText().toString();
        }
        if ("上传成功".equals(string) || "上传失败".equals(string) || "请求服务器错误".equals(string) || "网络错误,请检查您的网络".equals(string) || "文件写入错误".equals(string) || "上传错误".equals(string)) {
            return true;
        }else {
            return false;
        }

    }
    /**
     * Hides the progress bar two seconds later. The Timer task sends message 1 to handler, which
     * runs on the view's thread, then cancels its own timer so the timer thread ends.
     */
    private void hideProgress() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                timer.cancel();

            }
        }, 2000);
    }

    /**
     * 本地文件
     */
    private void setUploadFileView() {


        // The popup offers album (layoutTK), camera (layoutPZ) and file list (layoutWJ).
        final PopupWindow popupWindow = new PopupWindow(mContext);
        View uploadView = LayoutInflater.from(mContext).inflate(R.layout.layout_uploadfile, null);


        LinearLayout layoutPZ = (LinearLayout) uploadView.findViewById(R.id.layoutPZ);
        LinearLayout layoutTK = (LinearLayout) uploadView.findViewById(R.id.layoutTK);
        LinearLayout layoutWJ = (LinearLayout) uploadView.findViewById(R.id.layoutWJ);


        layoutTK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                crameUtils.album(mContext);
                popupWindow.dismiss();
            }
        });
        layoutPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                camera(mContext);
                popupWindow.dismiss();
            }
        });
        layoutWJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // 动态注册一个广播接收器 (once per form)
                if (!hasUploadFileBroadCast) {
                    hasUploadFileBroadCast = true;
                    IntentFilter filter = new IntentFilter("com.uploadFile");
                    mContext.registerReceiver(uploadFileBroadCast, filter);
                }
                // uploadFileBroadCast, registered above, handles "com.uploadFile" broadcasts
                // carrying filesPath.
                Intent intent = new Intent(mContext, FileUpLoadActivity.class);
                mContext.startActivity(intent);


            }
        });

        popupWindow.setContentView(uploadView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // The activity window is dimmed to half while the popup shows and restored on dismiss.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Shown at the bottom centre of the activity's decor view.
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Starts the camera app writing to a new .jpg under BasicApplication.photoPath, with request
     * code 2, and remembers the file in saveFile for getPhotopath.
     */
    public void camera(Activity context) {
        try {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            String fileName = FileUtils.setFileName();
            // 详细路劲
            File outDir = new File(BasicApplication.photoPath, fileName + ".jpg");
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(outDir));
            saveFile = outDir;
            context.startActivityForResult(photoIntent, 2);

        } catch (Exception e) {
            // Failures are only logged; no capture starts, and saveFile may already point at the
            // new path.
            e.printStackTrace();
        }
    }

    /**
     * Sets the alpha of the whole activity window, from 0 transparent to 1 opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void getPhotopath() {
        // uploadType comes from the last add click: a picture row sends the shot to the flow
        // layout, anything else to the attachment list.
        if (UPLOADTYPE_PICTURE.equals(uploadType)) {
            xcflowSubmitPic(saveFile.getPath());
        } else {
            submmitPic(saveFile.getPath());
        }

    }

    @Override
    public void getImagepath(String path) {
        // The path may hold several "@@@"-joined paths; both targets split it.
        if (UPLOADTYPE_PICTURE.equals(uploadType)) {
            xcflowSubmitPic(path);

        } else {
            submmitPic(path);
        }
    }


    private void setXfyunSpeech(){
        // Clearing earlier sentences makes the new session's text start empty.
        mIatResults.clear();
        setParam();
        mIatDialog.setListener(mRecognizerDialogListener);
        if (null != mIatDialog) {
            mIatDialog.show();
        }
        ((CommonActivitySupport) mContext).toast("请开始说话");
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mIatDialog.setParameter("params", null);
        // 设置听写引擎
        mIatDialog.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIatDialog.setParameter("result_type", "json");
        // 设置语言
        mIatDialog.setParameter("language", "zh_cn");
        // 设置语言区域
        mIatDialog.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIatDialog.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIatDialog.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIatDialog.setParameter("asr_ptt", "1");
        // 设置音频格式和保存路径
        mIatDialog.setParameter("audio_format","wav");
        // The session's audio is saved as wav under the app's external files directory and
        // replaced each time.
        mIatDialog.setParameter("asr_audio_path", mContext.getExternalFilesDir(null)+"/msc/iat.wav");
    }

    /**
     * Returns the whole text so far, not only this chunk.
     */
    private String printResult(RecognizerResult results) {
        // The same JSON is read twice: JsonToParser for the text and Gson for the sentence number.
        String text = JsonToParser.parseIatResult(results.getResultString());
        Gson gson = new Gson();
        SpeechBean bean = gson.fromJson(results.getResultString(), SpeechBean.class);
        ArrayList<SpeechBean.WsBean> ws = (ArrayList<SpeechBean.WsBean>) bean.getWs();
        // A result with the same sentence number replaces the earlier text, so partial results for
        // one sentence do not repeat.
        mIatResults.put(bean.getSn(), text);
        StringBuffer resultBuffer = new StringBuffer();
        // Sentences are joined in the map's key iteration order.
        for (Integer key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();
    }

    /**
     * 弹出pop
     */
    private void showPopWindow() {
        // Lists popBeanList at full width and wrap height; the listener is set right after show.
        final PopUtil popUtil = PopUtil.getInstance(mContext, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, popBeanList);
        popUtil.show();
        popUtil.setListener(new PopUtil.OnDatePopClickListener() {
            @Override
            public void onClick(PopUtil view, PopBean popBean) {

                String id = popBean.id;

                popUtil.dismiss();
                // "0" picks from the album and "1" takes a photo. Any other id only closes the
                // popup.
                if ("0".equals(id)) {
                    crameUtils.album(mContext);
                } else if ("1".equals(id)) {
                    camera(mContext);
                }

            }
        });
    }

    /**
     * 点击图片
     *
     * @param view
     */
    @Override
    public void onSingleClick(View view, int index) {
        // （XCFlowLayout.OnItemClick）
        uploadType = UPLOADTYPE_PICTURE;
        // The last child of the flow layout is the add button, so a click on it opens the source
        // picker. Any other index opens the viewer at that picture.
        if (index == xcflowLayout.getChildCount() - 1) {
            showPopWindow();
        } else {
            Intent intent = new Intent(mContext, ShowImagActivity.class);
            // curPage opens the viewer at the tapped picture; the whole list goes along.
            intent.putExtra("curPage", index);
            intent.putStringArrayListExtra("pictureList", pictureList);
            mContext.startActivity(intent);
        }
    }


    /**
     * 删除图片
     *
     * @param index
     */
    @Override
    public void deletePicture(int index) {
        // The path is read first because removing the entry shifts the list.
        String picPath = pictureList.get(index);
        // The status view is read before removal; deletePic checks it to decide whether to drop
        // the uploaded key.
        TextView tvSize = (TextView) xcflowLayout.getChildAt(index).findViewById(R.id.tv_picture_size);
        // The view and the list entry are removed at the same index to keep pictureList aligned
        // with the layout's children.
        xcflowLayout.removeViewAt(index);
        pictureList.remove(index);

        // The trailing add button may have been hidden, and a deletion leaves room for another
        // picture.
        View childAt = xcflowLayout.getChildAt(xcflowLayout.getChildCount() - 1);
        if (childAt.getVisibility() == View.GONE) {
            childAt.setVisibility(View.VISIBLE);
        }
        // 清除
        deletePic(picPath, tvSize);

    }

    /**
     * Header right-button clicks from the activity land here.
     */
    @Override
    public void setOnClick(ConfigModel.ViewDesign.Top.RightButton right) {
        // 其他数据提交
        headBarButtonSubmit(right);
    }

    @Override
    public void changeData(String data) {

        // Null or empty data leaves the current text and visibility unchanged.
        if (tvContent != null && !TextUtils.isEmpty(data)) {
            tvContent.setVisibility(VISIBLE);
            tvContent.setText(data);
        }

    }



    private void openDocument(String path) {
        // Returns quietly while no service is connected, so the thread's own binding branch is not
        // reached from this path.
        if (officeService == null) {
            return;
        }
        // OPEN_DOCUMENT opens the existing file rather than creating one.
        new LoadDocThread(path, OPEN_DOCUMENT).start();
    }

    private void openPDFDoc(String path) {
        if (officeService == null) {
            return;
        }
        new LoadPDFDocThread(path).start();
    }

    /**
     * Unlike the document and PDF paths, this starts the loader even without a service; the thread
     * then binds on its own.
     */
    private void openPresentation(String path) {
        new LoadPresentationThread(path).start();
    }

    private void openWorkBook(String path) {
        new LoadWorkBookThread(path).start();
    }

    // 绑定wps服务
    private boolean bindOfficeService() {
        // Called from the loader threads, so the waits and sleeps here block a worker thread, not
        // the UI thread.
        synchronized (this) {
            Intent intent = new Intent();
            // Starts the WPS app and then its wake screen before binding, so the service can be up
            // when bindService is called.
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.second_dev.StartAppActivity");
            intent.setAction("cn.wps.moffice.second_dev.StartApp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // 注册金山文档启动广播
            IntentFilter kingsoftstartup = new IntentFilter("cn.wps.moffice.service.startup");
            BroadcastReceiver startupReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("cn.wps.moffice.service.startup".equals(intent.getAction())) {
                        synchronized (this) {
                            this.notifyAll();
                        }
                    }
                }
            };
            // Registered only for the wait below and unregistered right after it.
            mContext.registerReceiver(startupReceiver, kingsoftstartup);

            //启动wps的唤醒界面
            Intent wakeupIntent = new Intent();
            wakeupIntent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.service.MOfficeWakeActivity");
            wakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(wakeupIntent);

            //阻塞等待广播
            synchronized (this) {
                try {
                    // Waits at most 500 ms, so binding goes on even if no startup broadcast
                    // arrives in time.
                    this.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mContext.unregisterReceiver(startupReceiver);

            isChangedFlag = false;
            // 此处是OfficeService绑定逻辑
            final Intent serviceIntent = new Intent("cn.wps.moffice.service.OfficeService");
            serviceIntent.setPackage("com.kingsoft.moffice_pro");
            serviceIntent.putExtra("DisplayView", true);
            // The service is started with DisplayView set before binding.
            mContext.startService(serviceIntent);
            boolean isConn = false;
            // Makes up to ten bind attempts 500 ms apart, about five seconds at most. An interrupt
            // ends the retries early.
            for (int i = 0; i < 10; i++) {
                // true means the bind request was accepted; officeService is set later, when
                // onServiceConnected runs.
                isConn = mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                if (isConn) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    break;
                }
            }
            if (!isConn) {
                // 表明连接失败， 直接退出服务
                mContext.unbindService(connection);
                return false;
            }
            return true;
        }
    }

    public static void stopService() {
        // Resets only the flag and the document handles. officeService and the binding stay as
        // they are.
        isBound = false;
        mDoc = null;
        mPdfReader = null;
        mPresentation = null;
        mWorkBook = null;
    }

    /* *
     * 上传wps文件
     * @param filesPath
     * */
    private void submmitWPSFile(String filesPath) {

        String oversizedFile = "";// 超过十M大小的文件
        // Paths are joined with "@@@". A string without the separator yields a single path.
        String[] files = filesPath.split("@@@");// 1个或多个文件
        // Counts every path, oversized ones included, so it can exceed the number of uploads
        // actually started.
        attachmentALL = files.length; //总共的文件提交个数
        for (int j = 0; j < files.length; j++) {
            File file = new File(files[j]);
            // Integer division floors to whole megabytes, so only files of 11 MB or more are
            // rejected. 11,010,048 bytes gives 10 and is uploaded; 11,534,336 gives 11 and is not.
            // A missing file has length 0 and is still passed on to upload.
            long l = file.length() / (1024 * 1024);
            if (l > 10) {
                if ("".equals(oversizedFile)) {
                    oversizedFile+= file.getName();
                }else {
                    oversizedFile+= ","+file.getName();
                }
            }else {

            uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE);//上传，并传递本地地址
            }

        }
        if (!"".equals(oversizedFile)){
            ((CommonActivitySupport) mContext).toast(oversizedFile + "该文件太大，无法上传");
        }

    }

    /**
     * 显示dialog
     *
     * @param content
     */
    private void showProgressDialog(String content) {

        // One dialog is created and reused. Later calls only change the message.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(content);

        dialog.show();
    }

    /**
     * 取消 dialog
     */
    private void dismissProgressDialog() {
        // Precondition: showProgressDialog has run at least once, otherwise dialog is null.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens or creates a document through the office service off the UI thread, binding first if
     * needed.
     */
    class LoadDocThread extends Thread {
        String path;
        int flag;
        boolean isShow = true;

        public LoadDocThread(String path, int flag) {
            this.path = path;
            this.flag = flag;
        }

        public LoadDocThread(String path, int flag, boolean isShow) {
            this.path = path;
            this.flag = flag;
            this.isShow = isShow;
        }

        @Override
        public void run() {
            // A null service means no binding yet; a failed bind ends the thread without opening
            // anything.
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }
            try {
                //打开wps文档
                Intent viewIntent = WPSUtil.getOpenIntent(mContext, path, true);

                // Flag 1 opens an existing file through the WPS documents list. Flag 0 creates a
                // new one at path.
                if (flag == OPEN_DOCUMENT) {
                    // The returned intent starts the viewer; a null one opens nothing, but the
                    // handle is still awaited.
                    Intent watermarkIntent = officeService.getDocuments().getDocumentIntent(path, "", viewIntent);
                    if (watermarkIntent != null) {
                        watermarkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(watermarkIntent);
                    }
                    // The handle is taken only after the viewer activity is started, and is reset
                    // to null if a remote call fails.
                    mDoc = officeService.getDocuments().waitForDocument(path);
                } else if (flag == NEW_DOCUMENT) {
                    mDoc = officeService.newDocument(path, viewIntent);
                }

                mDoc.getApplication();

            } catch (RemoteException e) {
                mDoc = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow for PDF files through the PDF reader interface.
     */
    class LoadPDFDocThread extends Thread {
        String path;

        public LoadPDFDocThread(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }

            try {
                // 获取pdf的intent之后，设置其他用户操作选项
                Intent pdfIntent = WPSUtil.getPDFOpenIntent(mContext, path, true);

                //可以通过给予文件路径获得后续的所有操作
                Intent readerIntent = officeService.getPDFReaders().getPDFReaderIntent(path, "", pdfIntent);
                // Each viewer intent gets FLAG_ACTIVITY_NEW_TASK before it is started.
                readerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(readerIntent);
                // A null reader only shows a toast. The viewer already started stays open.
                mPdfReader = officeService.getPDFReaders().waitForPDFReader(path);
                if (mPdfReader == null) {
                    WPSUtil.showToast(mContext, "PDF对象获取失败");
                }

            } catch (RemoteException e) {
                mPdfReader = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow for presentations.
     */
    class LoadPresentationThread extends Thread {
        String mFilePath;

        public LoadPresentationThread(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }

            try {
                Intent viewIntent = WPSUtil.getOpenIntent(mContext, mFilePath, true);
                Intent intent = officeService.getPresentations().getPresentationIntent(mFilePath, "", viewIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mPresentation = officeService.getPresentations().waitForPresentation(mFilePath);

            } catch (RemoteException e) {
                mPresentation = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow for spreadsheets, through getBookExIntent.
     */
    class LoadWorkBookThread extends Thread {
        String mFilePath;

        public LoadWorkBookThread(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            if (officeService == null) {
                if (!bindOfficeService())
                    return;
            }

            try {
                Intent viewIntent = WPSUtil.getOpenIntent(mContext, mFilePath, true);
                Intent intent = officeService.getWorkbooks().getBookExIntent(mFilePath, "", viewIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mWorkBook = officeService.getWorkbooks().waitForWorkbook(mFilePath);

            } catch (RemoteException e) {
                mWorkBook = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles two kinds of "com.uploadWPSFile" broadcast: one with filesPath reports a saved edit,
     * one without reports the upload's state.
     */
    public class uploadWPSFileBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.uploadWPSFile".equals(intent.getAction())) {
                // wpsIndex must point into attachFiles before this broadcast arrives. The same
                // attachment receives both the saved path and the uploaded name.
                AttachFile attachFile = attachFiles.get(wpsIndex);
                String filesPath = "";
                if (intent.getStringExtra("filesPath") == null) {
                    filesPath = "";
                } else {
                    filesPath = intent.getStringExtra("filesPath");
                }

                // 0 成功，1 上传失败，2 请求服务器错误，3 网络错误，4 文件写入错误，5 上传错误
                if ("".equals(filesPath)) {
                    // A missing state reads as -1 and matches no branch, so any progress dialog
                    // stays showing.
                    int state = intent.getIntExtra("state", -1);
                    if (state == 0) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("上传成功");
                        // The upload name is the uploader's time prefix plus the file name, e.g.
                        // "t1/a.doc".
                        attachFile.uploadFileNmae = uploadFile.time + "/" + attachFile.fileName;
                        // Cleared before the rebuild so that only current upload names remain.
                        MyApplication.filePath = "";

                        // Rebuilds the shared path list from every attachment uploaded so far,
                        // joined with "@@@", e.g. "t1/a.doc@@@t2/b.xls". Attachments not yet
                        // uploaded are left out.
                        for (AttachFile attachFile1 : attachFiles) {
                            if (attachFile1.uploadFileNmae != null) {
                                if ("".equals(MyApplication.filePath)) {
                                    MyApplication.filePath = MyApplication.filePath + attachFile1.uploadFileNmae;
                                } else {
                                    MyApplication.filePath = MyApplication.filePath + "@@@" + attachFile1.uploadFileNmae;
                                }
                            }

                        }

                    } else if (state == 1) {
                        dismissProgressDialog();
                        NormalDialog normalDialog = new NormalDialog(mContext, R.style.Common_Dialog, null, null, "上传失败，是否重新上传？", new BaseDialog.PriorityListener() {
                            @Override
                            public void refreshPriorityUI(Object isNext) {
                                if ((boolean) isNext) {
                                    showProgressDialog("正在上传附件,请稍候...");
                                    // A retry resends the attachment's last saved local path.
                                    submmitWPSFile(attachFile.localFilePath);
                                }
                            }
                        });
                        normalDialog.show();
                    } else if (state == 2) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("请求服务器错误");
                    } else if (state == 3) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("网络错误,请检查您的网络");
                    } else if (state == 4) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("文件写入错误");
                    } else if (state == 5) {
                        dismissProgressDialog();
                        ((CommonActivitySupport) mContext).toast("上传错误");
                    }
                } else {
                    // The saved path and the edit flag are always stored, but the upload starts
                    // only when Constants.isWpsSave is true.
                    attachFile.localFilePath = filesPath;
                    attachFile.isEdit = Constants.isWpsSave;
                    if (Constants.isWpsSave) {

                        showProgressDialog("正在上传附件,请稍候...");
                        submmitWPSFile(filesPath);
                    }

                }
            }
        }
    }

    /**
     * 检查规则
     *
     * @param text
     * @param rule
     * @param key
     * @return
     */
    private boolean checkRules(String text, Map<String, String> rule, String key) {
        // rule must contain "valueRule", a comma-separated list of rule names checked in order.
        // The first failing one shows a toast and ends the check with false.
        String[] keys = rule.get("valueRule").split(",");
        for (int i = 0; i < keys.length; i++) {
            // A non-null result from getRegular is applied directly: an empty string means the
            // field is required, and any other string is a pattern. A null result means the name
            // is looked up in rule itself.
            String regularExpression = RegularExpressionUtil.getRegular(keys[i]);
            if (regularExpression != null) {
                if ("".equals(regularExpression)) {
                    if (!(text.length() > 0)) {
                        ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "不能为空！");
                        return false;
                    }
                } else if (!TextUtils.isEmpty(regularExpression)) {
                    // find() accepts a match anywhere in the text, so a pattern must be anchored
                    // to constrain the whole input.
                    if (!Pattern.compile(regularExpression).matcher(text).find()) {
                        ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "输入不合法，请重新输入！");
                        return false;
                    }
                }
            } else {
                if (regularExpression == null && rule.containsKey(keys[i])) {
                    String s = rule.get(keys[i]);
                    if (!TextUtils.isEmpty(s)) {
                        if ("regularExpression".equals(keys[i])) {
                            if (!Pattern.compile(s).matcher(text).find()) {
                                ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + rule.get("alertMsg"));
                                return false;
                            }
                        } else if ("maxLength".equals(keys[i])) {
                            // Length is counted in UTF-16 chars. The limit must parse as an
                            // integer, or this throws.
                            if (text.length() > Integer.parseInt(s)) {
                                ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容不超过" + Integer.parseInt(s) + "个字");
                                return false;
                            }
                        } else if ("minLength".equals(keys[i])) {
                            if (text.length() < Integer.parseInt(s)) {
                                ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容大于" + Integer.parseInt(s) + "个字");
                                return false;
                            }
                        } else if ("contentRange".equals(keys[i])) {
                            // Expects "min,max", both inclusive. With "1,100", the text "150" or
                            // "abc" is rejected; a value without a comma is ignored.
                            String[] m = s.split(",");
                            if (m.length > 1) {
                                // min and max must parse as integers, or this throws outside the
                                // try.
                                int min = Integer.parseInt(m[0]);
                                int max = Integer.parseInt(m[1]);
                                try {
                                    // Non-numeric text lands in the catch and gets the same range
                                    // message.
                                    int c = Integer.parseInt(text);
                                    if (!(c >= min && c <= max)) {
                                        ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容范围在" + min + "到" + max);
                                        return false;
                                    }
                                } catch (Exception e) {
                                    ((CommonActivitySupport) mContext).toast(key.replace(":", "").replace("：", "") + "处内容范围在" + min + "到" + max);
                                    return false;
                                }
                            }
                        }

                    }
                }
            }

        }
        return true;
    }


    /**
     * Logs access, delete, modify and open events under the watched path; only modify changes
     * state.
     */
    public static class SDCardFileObserver extends FileObserver {

        // 监听指定路径的指定事件
        public SDCardFileObserver(String eventTypeorPath, int mask) {
            // mask limits which events reach onEvent.
            super(eventTypeorPath, mask);
        }

        // 监听指定路径的所有事件
        public SDCardFileObserver(String eventTypeorPath) {
            super(eventTypeorPath);
        }

        /**
         * FileObserver delivers events on its own thread, so lc_submit is written off the UI
         * thread.
         */
        @Override
        public void onEvent(int event, String path) {
            // Only the low twelve bits hold the event type. Masking drops flag bits such as the
            // directory marker, so events on directories still match the cases below.
            event &= FileObserver.ALL_EVENTS;
            switch (event) {
                case FileObserver.ACCESS:
                    // event: 文件或目录被访问, path:
                    System.out.println("event: 文件或目录被访问, path: " + path);
                    break;
                case FileObserver.DELETE:
                    // event: 文件或目录被删除, path:
                    System.out.println("event: 文件或目录被删除, path: " + path);
                    break;
                case FileObserver.MODIFY:
                    // event: 文件或目录被修改, path:
                    System.out.println("event: 文件或目录被修改, path: " + path);
                    // A modification sets the static lc_submit flag, which is shared by every
                    // instance.
                    lc_submit = true;

                    break;
                case FileObserver.OPEN:
                    // event: 文件或目录被打开, path:
                    System.out.println("event: 文件或目录被打开, path: " + path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One receiver for every result kind, told apart by which extra the intent carries.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // inputTag names the field the result is for; it may be null.
            String inputTag = intent.getStringExtra("inputTag");
            // Only the first matching extra is handled, so "data" takes priority over the other
            // kinds.
            if (intent.hasExtra("data")) {

                String value = intent.getStringExtra("data");
                // A tag with no registered TextView is ignored.
                if (peopleMapText.get(inputTag) == null) {
                    return;
                }
                // A value of exactly "&&&" clears this field's text and empties the whole value
                // map, not just this tag's entry.
                if("&&&".equals(value)){
                    peopleMapText.get(inputTag).setText("");
                    peopleMapValue.clear();
                }else{
                    if (peopleMapText.containsKey(inputTag)) {
                        peopleMapValue.put(inputTag, value);
                        // For "Name&&&id", the field shows "Name" while the full string is stored.
                        peopleMapText.get(inputTag).setText(value.split("&&&")[0]);
                    }
                }
            } else if (intent.hasExtra("FromQRCode")) {
                // The scanned text is dropped when no target field is set.
                if (textView != null) {
                    textView.setText(intent.getStringExtra("FromQRCode"));
                }
            } else if (intent.hasExtra("inputSelectedType")) {
                if (inputTag == null) {
                    return;
                }
                String value = intent.getStringExtra("inputSelectedType");
                // The value must contain "&&&", or index 1 throws; "Name&&&42" shows "Name" and
                // stores "42". Only a null tag is checked, so the tag must also already be in
                // peopleMapText.
                peopleMapText.get(inputTag).setText(value.split("&&&")[0]);
                // The stored value is the part after "&&&".
                peopleMapValue.put(inputTag, value.split("&&&")[1]);
                    //这些模板的值去掉全角括号及其中的内容
                    if (MyApplication.CONFIGCODE == 10035 || MyApplication.CONFIGCODE == 10033) {
                        String quitSelectValue = value;
                        // For these codes the full value minus its first full-width bracket pair
                        // replaces it: "A（x）&&&42" becomes "A&&&42".
                        int index1 = value.indexOf("（");
                        int index2 = value.indexOf("）");
                        if (index1 != -1 && index2 != -1) {
                            String startStr = value.substring(0, value.indexOf("（"));
                            String endStr = value.substring(value.indexOf("）") + 1);
                            quitSelectValue = startStr + endStr;
                        }
                        peopleMapValue.put(inputTag, quitSelectValue);
                    }
            } else if (intent.hasExtra("selectLocation")) {
                if (inputTag == null) {
                    return;
                }
                String value = intent.getStringExtra("selectLocation");
                // Only the part before "@@@" is shown, and the whole string is stored.
                peopleMapText.get(inputTag).setText(value.split("@@@")[0]);
                peopleMapValue.put(inputTag, value);
            } else if ("com.submitLC".equals(intent.getAction())) {
                // The dialog must have been created before this action arrives.
                dialog.dismiss();
                // Sends the target saved when the attachment upload began.
                actionUtil.setOnclick(strAction_lc, itemId_lc, null, url_lc, "");
            }
        }
    }

    /**
     * Tracks download progress for the attachment rows and opens the file when it completes.
     */
    public class DownLoadReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing data extra counts as 0 progress.
            double value = intent.getDoubleExtra("data", 0);
            LogUtil.d("CustomXmlListView", "donwload" + value + "%" + intent.getStringExtra("fileUrl"));
            String fileUrl = intent.getStringExtra("fileUrl");
            // The value is a fraction from 0 to 1, despite the "%" in the log; on a
            // 1080-pixel-wide window, 0.5 gives a 540-pixel bar.
            int newWidth = (int) (wmUtil.getWindowsWidth() * value);
            tvProgress.setLayoutParams(new LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            if (value >= 1) {
                //如果下载完成就隐藏进度圈圈
                hideProgress();
                // With no download type set, the file opens the generic way. Type "4" on either
                // field opens WPS files by kind, and anything that isn't PDF, presentation or
                // spreadsheet opens as a document. Other types open nothing.
                if (TextUtils.isEmpty(downloadType) && TextUtils.isEmpty(editDownloadType)) {
                    // The fileUrl extra serves as the local file path here.
                    downLoadFile.openDonwload(fileUrl);
                } else if (("4".equals(downloadType) || "4".equals(editDownloadType)) && WPSUtil.IsWPSFile(new File(fileUrl))) {
                    if (WPSUtil.isPDFFile(fileUrl)) {
                        openPDFDoc(fileUrl);
                    } else if (WPSUtil.isPptFile(fileUrl)) {
                        openPresentation(fileUrl);
                    } else if (WPSUtil.isExcelFile(fileUrl)) {
                        openWorkBook(fileUrl);
                    } else {
                        openDocument(fileUrl);
                    }
                }
            }
        }
    }

    /**
     * Progress receiver for rows with an empty downloadType; on completion it enables the tapped
     * row again and shows PDFs in ScanPDFActivity.
     */
    public class DownLoadPDFReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            double value = intent.getDoubleExtra("data", 0);
            Log.d("CustomXmlListView", "donwload" + value + "%" + intent.getStringExtra("fileUrl"));
            String fileUrl = intent.getStringExtra("fileUrl");
            int newWidth = (int) (wmUtil.getWindowsWidth() * value);
            tvProgress.setLayoutParams(new LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            if (value >= 1) {
                //如果下载完成就隐藏进度圈圈
                hideProgress();
                if (clickingView != null) {
                    clickingView.setEnabled(true);
                }
                //打开PDF
                if (fileUrl.endsWith(".pdf")) {
                    Intent intentPdf = new Intent(mContext, ScanPDFActivity.class);
                    intentPdf.putExtra("filePaths", fileUrl);
                    mContext.startActivity(intentPdf);
                }
            }
        }
    }

}
