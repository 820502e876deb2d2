/*
 * Shows the detail screen for one feed-style post: a header with avatar, name, time, source, text,
 * a message icon and an image grid, above a list of related rows. Its configuration arrives as
 * JSON in the "model" intent extra and is parsed into ConfigModel, which supplies the data URL,
 * the head bar setup and the field keys. getData re-requests the URL on each onResume and whenever
 * a "refresh" broadcast reports a successful "listdelete". The response's records fill the header,
 * and its data list feeds ListFormAdapter2; the receiver registered in init is unregistered in
 * onDestroy.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TCApplication;
import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.ImageViewAdapter;
import com.example.risenstapp.adapter.ListFormAdapter2;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyGridView;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Head bar clicks are routed to onClick here, because init passes this activity to
 * setHeadBarOnclick.
 */
public class WeChatDetailActivity extends CommonActivitySupport implements View.OnClickListener
{
	private XListView xListView1;
	private HeadBar headBar;
	private View viewHead;
	private ActionUtil actionUtil;
	/**
	 * Read from the intent extra and passed along with the message-icon and right-button actions;
	 * it stays null when the extra is absent.
	 */
	private String onclickItemId;

	private CircleImageView circleImageView1;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_from;
	private TextView tv_content;
	private ImageView iv_message;
	private MyGridView myGridView1;

	private LinearLayout layout_top;
	private RefreshDataReceiver mRefreshDataReceiver;

	private String ONCLICK = "";
	private String model = "";
	private ConfigModel configModel = null;

	/**
	 * Stays empty unless the config's ds_Main.url is non-empty, in which case it holds the result
	 * of getHttpUrl.
	 */
	private String url = "";

	/**
	 * Holds the image list of the latest response; the grid click listener reads it at click time,
	 * not when the listener is created.
	 */
	private String[] images = null;
	private ListFormAdapter2 listFormAdapter2 = null;
	private ImageViewAdapter imageViewAdapter = null;

	private GetConfigInfo getConfigInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState)
	{
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.layout_listview);
		// init must run after setContentView, because it looks up views in that layout.
		init();
	}

	private void init()
	{
		xListView1 = (XListView) findViewById(R.id.xListView1);
		headBar = (HeadBar) findViewById(R.id.headBar);
		// The header is inflated without a parent; getData attaches it to the list.
		viewHead = LayoutInflater.from(this).inflate(R.layout.wechat_item2, null);
		layout_top = (LinearLayout) viewHead.findViewById(R.id.layout_top);
		circleImageView1 = (CircleImageView) viewHead.findViewById(R.id.circle);
		tv_name = (TextView) viewHead.findViewById(R.id.tv_name);
		tv_time = (TextView) viewHead.findViewById(R.id.tv_time);
		tv_from = (TextView) viewHead.findViewById(R.id.tv_from);
		tv_content = (TextView) viewHead.findViewById(R.id.tv_content);
		iv_message = (ImageView) viewHead.findViewById(R.id.iv_message);
		myGridView1 = (MyGridView) viewHead.findViewById(R.id.myGridView1);

		actionUtil = new ActionUtil(this);
		if (getIntent().hasExtra("model"))
		{
			model = getIntent().getStringExtra("model");
			// The code below dereferences configModel without a null check, so this screen
			// requires the "model" extra.
			configModel = new Gson().fromJson(model, ConfigModel.class);

			url = configModel.viewData.ds_Main.url;
			if (!"".equals(url))
			{
				url = super.getHttpUrl(url);

			}

		}
		if (getIntent().hasExtra("onclickItemId"))
		{
			onclickItemId = getIntent().getStringExtra("onclickItemId");
		}

		headBar.setVisibility(View.VISIBLE);
		headBar.setTopInfo(configModel.viewDesign.top);
		headBar.setHeadBarOnclick(this);
		HomePageActivity.setHeadbar(configModel, this);
		// Pull gestures are off, so data reloads only through onResume and the refresh broadcast.
		xListView1.setPullLoadEnable(false);
		xListView1.setPullRefreshEnable(false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		mRefreshDataReceiver = new RefreshDataReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshDataReceiver, filter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, including the first start and a return from
		// ScanPicActivity.
		getData();
	}

	private void getData()
	{
		new StringRequestUtil(this, url, new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				// Closes the shared loading dialog that StringRequestUtil shows with the message
				// passed at the end of this call.
				if (null != StringRequestUtil.dialog)
				{
					StringRequestUtil.dialog.dismiss();
				}

				LogUtil.d("WechatDetailActivity", "数据请求返回:" + response);

				layout_top.setVisibility(View.VISIBLE);
				InfoValueModel model = (InfoValueModel) analyseJsonUtil.AnalyseJson(url, response,
						WeChatDetailActivity.this, "InfoValueModel");

				String value = null;
				String key = "";
				// Each header field follows the same pattern. When the key from getConfigKey
				// differs from the raw configured string and names an entry in records, that
				// record's value is shown. Otherwise the key itself is used as a literal value.
				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.iconHead);
				if (!key.equals(configModel.viewDesign.body.weChatCircles.iconHead) && model.records.containsKey(key))
				{
					value = StringUtil.getString(model.records.get(key));
				}
				else
				{
					value = key;
				}
				// An empty value leaves the previously loaded avatar in place.
				if (!"".equals(value))
				{
					ImageLoader.getInstance().displayImage(value, circleImageView1, TCApplication.options);
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.messageIcon);
				// When the key is empty the icon is hidden and value is not reassigned, so the
				// check below still sees the avatar value.
				if (StringUtil.isEmpty(key))
				{
					iv_message.setVisibility(View.GONE);
				}
				else
				{
					if (!key.equals(configModel.viewDesign.body.weChatCircles.messageIcon) && model.records.containsKey(key))
					{
						value = StringUtil.getString(model.records.get(key));
					}
					else
					{
						value = key;
					}
				}

				if (!"".equals(value))
				{
					ImageLoader.getInstance().displayImage(value, iv_message, TCApplication.options);
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.messageOnClick);
				if (!StringUtil.isEmpty(key))
				{
					if (!key.equals(configModel.viewDesign.body.weChatCircles.messageOnClick) && model.records.containsKey(key))
					{
						value = StringUtil.getString(model.records.get(key));
					}
					else
					{
						value = key;
					}

					LogUtil.e("=========" + value);
					// A final copy is needed for the listener, because value is reassigned for the
					// later fields.
					final String clickUrl = value;
					iv_message.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{

							// Uses whatever actionUtil holds at click time; onClick replaces that
							// field on each head bar click.
							actionUtil.setOnclick(clickUrl, onclickItemId, null, "", "");
						}
					});
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.nameTxt);
				if (!key.equals(configModel.viewDesign.body.weChatCircles.nameTxt) && model.records.containsKey(key))
				{
					value = StringUtil.getString(model.records.get(key));
				}
				else
				{
					value = key;
				}
				if (!"".equals(value))
				{
					tv_name.setText(value);
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.from);
				if (!key.equals(configModel.viewDesign.body.weChatCircles.from) && model.records.containsKey(key))
				{
					value = StringUtil.getString(model.records.get(key));
				}
				else
				{
					value = key;
				}
				if (!"".equals(value))
				{
					tv_from.setText(value);
				}
				else
				{
					// Once hidden, tv_from is never made visible again by a later response in this
					// activity.
					tv_from.setVisibility(View.GONE);
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.publicTime);
				if (!key.equals(configModel.viewDesign.body.weChatCircles.publicTime) && model.records.containsKey(key))
				{
					value = StringUtil.getString(model.records.get(key));
				}
				else
				{
					value = key;
				}
				if (!"".equals(value))
				{
					// As with the name and content fields, an empty value keeps the text already
					// shown.
					tv_time.setText(value);
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.contentTxt);
				if (!key.equals(configModel.viewDesign.body.weChatCircles.contentTxt) && model.records.containsKey(key))
				{
					value = StringUtil.getString(model.records.get(key));
				}
				else
				{
					value = key;
				}
				if (!"".equals(value))
				{
					tv_content.setText(value);
				}

				key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCircles.contentIcon);
				if (!key.equals(configModel.viewDesign.body.weChatCircles.contentIcon) && model.records.containsKey(key))
				{
					value = StringUtil.getString(model.records.get(key));
				}
				else
				{
					value = key;
				}
				if (!"".equals(value))
				{

					images = null;

					if (null != value && !"".equals(value))
					{
						// several images are separated by ';'
						if (value.contains(";"))
						{
							images = value.split(";");
							// Column count by image count: 1 to 3 images get one column each,
							// exactly 4 get a 2x2 layout, and 5 or more get 3 columns. For
							// example, "a;b;c;d;e" splits into 5 images, giving 3 columns over two
							// rows. String.split drops trailing empty strings, so "a;b;" yields 2
							// images.
							if (images.length < 4)
							{
								myGridView1.setNumColumns(images.length);
							}
							else if (images.length == 4)
							{
								myGridView1.setNumColumns(2);
							}
							else if (images.length > 4)
							{
								myGridView1.setNumColumns(3);
							}
						}
						else
						{
							// A value without ';' is treated as a single image URL in one column.
							images = new String[1];
							images[0] = value;
							myGridView1.setNumColumns(1);
						}
					}
					imageViewAdapter = new ImageViewAdapter(WeChatDetailActivity.this, images);
					myGridView1.setAdapter(imageViewAdapter);
					myGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// Passes the whole array and the tapped position, so the viewer can
							// open at that image.
							Intent intent = new Intent(WeChatDetailActivity.this, ScanPicActivity.class);
							intent.putExtra("images", images);
							intent.putExtra("page", position);
							startActivity(intent);
						}
					});
				}

				// getData runs on each resume and refresh, so this check keeps the header from
				// being added more than once.
				if (xListView1.getHeaderViewsCount() == 0)
				{
					xListView1.addHeaderView(viewHead);
				}
				// A new adapter is built from each response's data, replacing the previous rows.
				listFormAdapter2 = new ListFormAdapter2(WeChatDetailActivity.this, configModel, model.data);

				xListView1.setAdapter(listFormAdapter2);
			}
		}, "正在加载,请稍候...");
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// actionUtil is recreated on every click.
		actionUtil = new ActionUtil(this);
		try
		{

			if (R.id.ivRight == v.getId())
			{

				// The right button resolves its action through getConfigInfo with the current item
				// id. The back button below passes only the configured action to setOnclick.
				actionUtil.getConfigInfo(configModel.viewDesign.top.rightButton.onClick, onclickItemId);
			}
			else if (R.id.tvBack == v.getId())
			{

				actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick);
			}
		} catch (Exception e)
		{
			// errors from the configured actions are ignored
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Guarded so that an activity which never reached init does not unregister a receiver it
		// never registered.
		if (mRefreshDataReceiver != null)
		{
			this.unregisterReceiver(mRefreshDataReceiver);
		}
	}

	/** 接收广播刷新数据 */
	private class RefreshDataReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only "listdelete" with isSuccess true triggers a reload; isSuccess defaults to false
			// when the extra is missing.
			String type = intent.getStringExtra("type");
			if ("listdelete".equals(type))
			{
				if (intent.getBooleanExtra("isSuccess", false))
				{
					getData();
				}
			}
		}
	}

}
