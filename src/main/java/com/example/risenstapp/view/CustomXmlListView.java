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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath,
    PushFromActivity.PhotoPath, XCFlowLayout.OnItemClick, ShowImagActivity.PictureDeal,
    FromActivity.HeadBarOnClick, ActionUtil.ChangeActivityData,
    FromActivity.HeadBarBackOnClick {

  public LinearLayout llContent;
  LinearLayout llUploadFile;
  View view;
  RelativeLayout rlXmlList;
  LinearLayout llUploadVoice;
  TextView tvJsr;
  private TextView tvContent;
  String strJsrId = "";
  AudioRecoderUtils mAudioRecoderUtils;
  Activity mContext;
  private static Context myContext;
  MediaPlayer mMediaPlayer;
  View dlVolume;
  ImageView ivVolume;
  AlertDialog adVolume;
  TextView textView;
  // 储存文件
  File voiceFile;
  public File saveFile;
  CrameUtils crameUtils;
  StringToListMap listMap;

  Map<String, String> layoutMap = new HashMap<String, String>();
  DownLoadFile downLoadFile;
  UploadFile uploadFile;
  ActionUtil actionUtil;
  // 用来储存音量View和对应的音量文件
  Map<View, File> voices;
  int[] vImages = new int[] { R.mipmap.volume1, R.mipmap.volume2,
      R.mipmap.volume3, };
  int[] volumePics = new int[] {};
  private ProgressDialog dialog;

  WindowsManagerUtil wmUtil;
  String attatfile = "", attatvoice = "";

  TextView tvProgress;
  LinearLayout llPro;
  public Map<String, TextView> peopleMapText;
  public Map<String, String> peopleMapValue;
  public Map<String, FromSubmitConfigModel> mapType;
  public DownLoadPDFReceiveBroadCast pdfReceiveBroadCast;
  LinearLayout llFootView;
  private RelativeLayout rlLogo;
  private ImageView ivLogo;
  private TextView tvLogoTitle;
  private List<PopBean> popBeanList;
  private ArrayList<String> pictureList;
  private XCFlowLayout xcflowLayout;
  private TextView tv_address;
  private TextView tv_latitude;
  private TextView tv_longitude;
  private ImageView xfYunVoice;
  private ScrollView scrollView;
  private static TextView tvUploadSize;
  Animation translateAnimationShow;
  Animation translateAnimationHide;
  private static final int NEW_DOCUMENT = 0;
  private static final int OPEN_DOCUMENT = 1;
  private String itemId_lc = "";
  private ArrayList<AttachFile> attachFiles;
  String province;
  String city;
  String district;
  private StringBuilder areaStringBuilder;

  Handler handler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      llPro.setVisibility(View.GONE);
    }
  };
  private static boolean lc_submit;
  public static int attachment;
  public static int attachmentALL;
  private static String UPLOADTYPE_FILE = "uploadtype_file";
  private static String UPLOADTYPE_PICTURE = "uploadtype_picture";
  private String downloadType, uploadType, editDownloadType;

  public ReceiveBroadCast receiveBroadCast;
  public uploadFileBroadCast uploadFileBroadCast;
  public uploadWPSFileBroadCast uploadWPSFileBroadCast;
  private boolean hasDownLoadReceiveBroadCast = false;
  private View clickingView = null;

  // 语音识别交互UI
  public static RecognizerDialog mIatDialog;

  /**
   * 存储听写结果
   */
  private Map<Integer, String> mIatResults = new LinkedHashMap<Integer, String>();
  private String mEngineType = "cloud";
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
      String text = printResult(result);
      EditText editText = (EditText) ((RelativeLayout) llContent
          .findViewWithTag(xfYunTag)).getChildAt(1);
      if (isLast) {
        int selectionStart = editText.getSelectionStart();
        editText.getText().insert(selectionStart, text);
        editText.requestFocus();
        mIatDialog.cancel();
      }
    }

    @Override
    public void onError(SpeechError error) {
    }
  };

  // WPS文件查看的属性
  public static boolean isBound;
  private int wpsIndex;
  public static PDFReader mPdfReader;
  public static Workbook mWorkBook;
  public static Presentation mPresentation;
  public static Document mDoc;
  public static OfficeService officeService;
  public static FileObserver mFileObserver;

  public static String FILEPATH = "";
  public static boolean isChangedFlag;
  private String strAction_lc = "", url_lc = "";
  final int RESULT_LOAD_IMAGE = 1000;
  final int RESULT_LOAD_PHOTOGRAPH = 1001;
  final int RESUT_LOAD_FILE = 1002;
  private IndexDictionaries dictionaries;

  public static ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      officeService = OfficeService.Stub.asInterface(iBinder);
      isBound = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      officeService = null;
      isBound = false;
    }
  };

  /* 初始化控件 **/
  private void initView(Context context) {
    // 防止某个文件还在监听没关闭则无法在此进行监听操作，则关闭上次没关闭的监听
    if (CustomXmlListView.mFileObserver != null) {
      lc_submit = false;
      CustomXmlListView.mFileObserver.stopWatching();
      CustomXmlListView.mFileObserver = null;
    }
    mContext = (Activity) context;
    myContext = context;
    // 注册广播
    receiveBroadCast = new ReceiveBroadCast();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.jsr");
    myContext.registerReceiver(receiveBroadCast, intentFilter);

    translateAnimationShow = new TranslateAnimation(0.0f, 2.0f, 1.0f, 2.0f);

    translateAnimationHide = new TranslateAnimation(1.0f, 0.0f, 1.0f, 0.0f);

    peopleMapText = new HashMap<String, TextView>();
    peopleMapValue = new HashMap<String, String>();
    mapType = new HashMap<String, FromSubmitConfigModel>();
    listMap = new StringToListMap();
    crameUtils = new CrameUtils();
    downLoadFile = new DownLoadFile(myContext);
    voices = new HashMap<View, File>();
    mAudioRecoderUtils = new AudioRecoderUtils(mContext);
    mAudioRecoderUtils
        .setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
          @Override
          public void onUpdate(double db, long time) {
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
            voiceFile = new File(filePath);
          }
        });
    actionUtil = new ActionUtil(mContext);
    actionUtil.setChangeActivityData(this);
    wmUtil = new WindowsManagerUtil(context);
    view = LayoutInflater.from(context).inflate(R.layout.view_customxmllistview,
        null);
    addView(view);
    dlVolume = LayoutInflater.from(context).inflate(R.layout.pop_volume, null);
    adVolume = new AlertDialog.Builder(context).setView(dlVolume).create();
    ivVolume = (ImageView) dlVolume.findViewById(R.id.ivVolume);
    rlXmlList = (RelativeLayout) view.findViewById(R.id.rlXmlList);
    llContent = (LinearLayout) view.findViewById(R.id.llContent);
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

    uploadFile = new UploadFile(context);
    uploadFileBroadCast = new uploadFileBroadCast();

    uploadWPSFileBroadCast = new uploadWPSFileBroadCast();
    IntentFilter uploadWPSFileBroadCast = new IntentFilter("com.uploadWPSFile");
    mContext.registerReceiver(this.uploadWPSFileBroadCast,
        uploadWPSFileBroadCast);
    dictionaries = new IndexDictionaries();
    pictureList = new ArrayList<String>();
    popBeanList = new ArrayList<PopBean>();
    initPopData();
    ShowImagActivity.setPictureListener(this);
    attachFiles = new ArrayList<>();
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
  private void initPopData() {
    String[] options = getResources().getStringArray(R.array.picture_option);
    for (int i = 0 ;i<options.length;i++){
      PopBean popBean = new PopBean();
      popBean.id = String.valueOf(i);
      popBean.name = options[i];
      popBeanList.add(popBean);
    }
  }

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

  /** 接收文件路径广播并提交 **/
  public class uploadFileBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String filesPath = intent.getStringExtra("filesPath") == null ? ""
          : intent.getStringExtra("filesPath");
      if ("".equals(filesPath)) {
        return;
      } else {
        submmitPic(filesPath);
      }
    }

  }

}
