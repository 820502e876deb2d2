/*
 * Fills a form described by a JSON config and hands the config to CustomXmlListView for display.
 * Values come from one of two sources. If ds_Main.url is empty, component values that name a field
 * are filled from the hosting activity's intent extras. Otherwise the url is fetched, and each
 * component's value, parameter, items, isShow and isSign bindings are resolved against the first
 * data row, or records, of the response. A toolsBar list in the response is appended to the bottom
 * toolbar config before the adapter is set.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {
	View view;
	ConfigModel model;
	CustomXmlListView xmlListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab, container, false);
		xmlListView = (CustomXmlListView) view.findViewById(R.id.xmlListView);
		getFromData();
		return view;

	}

	/**
	 * A fragment built with this constructor has no model, so getFromData only shows an error
	 * toast.
	 */
	public TabFragment() {
	}

	public TabFragment(String data) {
		model = new Gson().fromJson(data, ConfigModel.class);
	}

	public static TabFragment newInstance(String data) {
		return new TabFragment(data);
	}

	private void getFromData() {
		if (model == null) {
			((CommonActivitySupport) getActivity()).toast("数据加载失败,请稍候再试!");
			return;
		}

		// An empty ds_Main url means there is nothing to fetch, so values are taken from the
		// intent instead.
		if ("".equals(model.viewData.ds_Main.url)) {
			for (int i = 0; i < model.viewDesign.body.formView.components
					.size(); i++) {
				ConfigModel.ViewDesign.Body.FormView.Components dtl = model.viewDesign.body.formView.components
						.get(i);
				if (dtl.value != null && !"".equals(dtl.value)) {
					String from = "";
					// The field name is the text after the first '.' up to "&&&" or the end, with
					// brackets removed; e.g. "ds.[title]" gives "title" and "ds.[id]&&&ds.[name]"
					// gives "id".
					int start = dtl.value.indexOf("&&&");
					if (start != -1) {
						from = dtl.value.substring(dtl.value.indexOf(".") + 1,
								start).replace("[", "").replace("]", "");
					} else {
						from = dtl.value
								.substring(dtl.value.indexOf(".") + 1,
										dtl.value.length()).replace("[", "")
								.replace("]", "");
					}
					// Only a component whose field is present as an intent extra is overwritten,
					// and both branches store that same extra.
					if (getActivity().getIntent().hasExtra(from)) {
						if (start != -1) {
							String data = dtl.value
									.substring(start + 1, dtl.value.length())
									.replace("[", "").replace("]", "")
									.replace("ds.", "");
							model.viewDesign.body.formView.components.get(i).value = getActivity()
									.getIntent().getStringExtra(from);

						} else {
							model.viewDesign.body.formView.components.get(i).value = getActivity()
									.getIntent().getStringExtra(from);
						}
					}
				}
			}
			xmlListView.setAdapter(model);
			return;
		}
		final String url = ((CommonActivitySupport) getActivity()).getHttpUrl(model.viewData.ds_Main.url);
		StringRequestUtil stringRequestUtil = new StringRequestUtil(
				getActivity(), url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("TabFragment", "+++++获取数据:" + response);
						// The loading dialog is dismissed before parsing, so it also closes on the
						// error paths below.
						if (StringRequestUtil.dialog != null) {
							StringRequestUtil.dialog.dismiss();// 加载成功 关闭dailog
						}
						try {
							LogUtil.d("response", response);
							InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil
									.AnalyseJson(
											url,
											response,
											getActivity(),
											"InfoValueModel");
							Map<String, Object> map = null;
							// If the parse returns null, this dereference throws and the catch
							// below shows the conversion error.
							if (infoValueModel.data == null
									& infoValueModel.records == null) {
								((CommonActivitySupport) getActivity())
										.toast("数据读取错误");
								return;
							}
							// data takes precedence over records when both exist, and only its
							// first row is used.
							if (infoValueModel.data != null) {
								map = infoValueModel.data.get(0);
							} else if (infoValueModel.records != null) {
								map = infoValueModel.records;
							}

							for (int i = 0; i < model.viewDesign.body.formView.components
									.size(); i++) {
								ConfigModel.ViewDesign.Body.FormView.Components dtl = model.viewDesign.body.formView.components
										.get(i);
								String key;
								int start = String.valueOf(dtl.value).indexOf(
										"&&&");

								if (start != -1) {
									// For a "&&&" value the key comes from the part before the
									// marker: "ds.[id]&&&ds.[name]" gives "id".
									key = dtl.value
											.substring(
													dtl.value.indexOf(".") + 1,
													start).replace("[", "")
											.replace("]", "");
								} else if ("".equals(String.valueOf(dtl.value))
										| "null".equals(String
												.valueOf(dtl.value))) {
									key = "";
								} else {
									// Without the marker the last character is dropped before
									// brackets are stripped: "ds.[title]" becomes "[title" and
									// then "title".
									key = dtl.value
											.substring(dtl.value.indexOf(".") + 1,
													dtl.value.length() - 1)
											.replace("[", "").replace("]", "");
								}
								// A component bound to oaAttachments reads attachments when the
								// response has only the latter.
								if (!map.containsKey("oaAttachments")) {
									if (map.containsKey("attachments")
											& "oaAttachments".equals(key)) {
										key = "attachments";
									}
								}
								if (map.containsKey(key)) {
									// A paired value becomes both looked-up fields joined by
									// "&&&"; e.g. id 7 and name "A" give "7&&&A". It is rewritten
									// only when both fields exist.
									if (start != -1) {
										String value = dtl.value.substring(
												start + 3, dtl.value.length())
												.replace("[", "")
												.replace("]", "")
												.replace("ds.", "");
										if (map.containsKey(value)) {
											dtl.value = map.get(key) + "&&&"
													+ map.get(value);
										}

									} else {
										// A null field is stored as an empty string instead of
										// "null".
										dtl.value = "null".equals(String
												.valueOf(map.get(key))) ? ""
												: String.valueOf(map.get(key));
									}
								}
								// parameter, items, isShow and isSign all use the same binding
								// form: strip "ds." and brackets and, if the response has that
								// field, take its value.
								String parameter = String
										.valueOf(dtl.parameter)
										.replace("ds.", "").replace("[", "")
										.replace("]", "");
								if (map.containsKey(parameter)) {
									dtl.parameter = String.valueOf(map
											.get(parameter));
								}
								String items = String.valueOf(dtl.items)
										.replace("ds.", "").replace("[", "")
										.replace("]", "");
								if (map.containsKey(items)) {
									dtl.items = String.valueOf(map.get(items));
								}
								String isShow = String.valueOf(dtl.isShow)
										.replace("ds.", "").replace("[", "")
										.replace("]", "");
								if (map.containsKey(isShow)) {
									dtl.isShow = String.valueOf(
											map.get(isShow)).toLowerCase();
								}

								String isSign = String.valueOf(dtl.isSign)
										.replace("ds.", "").replace("[", "")
										.replace("]", "");
								if (map.containsKey(isSign)) {
									String sign = String.valueOf(map.get(isSign))
											.toLowerCase();
									// An isSign of "false" removes the whole configured bottom toolbar.
									if ("false".equals(sign)) {
										model.viewDesign.bottom.toolsBar = null;
									}
								}
							}
							if (map.containsKey("toolsBar")) {
								List<Object> list = (List<Object>) map
										.get("toolsBar");
								// The list is created if it is missing, including after an isSign
								// of false removed it, so toolbars sent in the response are still
								// added.
								if (model.viewDesign.bottom.toolsBar == null) {
									model.viewDesign.bottom.toolsBar = new ArrayList<>();
								}
								for (int i = 0; i < list.size(); i++) {
									// ToolsBar is an inner class, so throwaway ConfigModel,
									// ViewDesign and Bottom instances are built only to construct
									// it.
									ConfigModel configModel = new ConfigModel();
									ConfigModel.ViewDesign viewDesign = configModel.new ViewDesign();
									ConfigModel.ViewDesign.Bottom bottom = viewDesign.new Bottom();
									ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = bottom.new ToolsBar();
									@SuppressWarnings("unchecked")
									Map<String, Object> map2 = (Map<String, Object>) list
											.get(i);
									// Each entry must be a map with string fields; any other type
									// throws and ends in the catch's error toast.
									toolsBar.caption = (String) map2
											.get("caption");
									toolsBar.iconType = (String) map2
											.get("iconType");
									toolsBar.iconUrl = (String) map2
											.get("iconUrl");
									toolsBar.onClick = (String) map2
											.get("onClick");
									toolsBar.requireField = (String) map2
											.get("requireField");
									toolsBar.defaultValue = (String) map2
											.get("defaultValue");
									model.viewDesign.bottom.toolsBar
											.add(toolsBar);
								}
							}
							xmlListView.setAdapter(model);
						} catch (Exception e) {
							e.printStackTrace();
							((CommonActivitySupport) getActivity())
									.toast("数据转换错误");
							return;
						}
					}
				}, "正在加载,请稍候...");
	}

}
