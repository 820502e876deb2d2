/*
 * Builds a page by stacking views in one vertical layout, driven by a config model and by data
 * fetched from a URL named in that model. When no model is held, onCreateView shows a loading
 * dialog and asks GetConfigInfo for the config of the fragment's action. configInfo parses the
 * reply with Gson and continues to setModelData, which sets the head bar and calls getData.
 * getData requests the URL, closes the dialog, parses the reply into IndexDataModel and passes it
 * to setComponentView. That method adds a top image, title bars, a horizontal list and an app
 * button grid in fixed order, for each part the config defines.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.view.GridLayoutView;
import com.example.risenstapp.view.HorizontalListView;
import com.example.risenstapp.view.LabTitleView;
import com.example.risenstapp.view.TopImageView;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 业务详情页
 */
public class ComponentApplicationFragment extends Fragment implements GetConfigInfo.ConfigInfo {
    /**
     * Filled by configInfo and kept, so a later onCreateView reuses it without another config
     * request.
     */
    private ConfigModel model;
    private WindowsManagerUtil windowsManagerUtil;
    private LinearLayout parentLayout;//父布局

    private ActionUtil actionUtil;

    /**
     * Set only by the String constructor; initData fetches the config by this action when no model
     * is held yet.
     */
    private String action;

    /**
     * 新建实例
     *
     * @param action 动作
     */
    public static ComponentApplicationFragment newInstance(String action) {
        // Each call creates a new instance that loads the config for its own action.
        return new ComponentApplicationFragment(action);
    }


	public ComponentApplicationFragment() {
	}

	@SuppressLint("ValidFragment")
	public ComponentApplicationFragment(String action) {
        this.action = action;
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so both helpers exist before any
        // component is built.
        actionUtil = new ActionUtil(getActivity());
        windowsManagerUtil = new WindowsManagerUtil(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_application_fragment, container, false);

        parentLayout = (LinearLayout) view.findViewById(R.id.component_ll_parent);
        // Removes any children defined in the layout, so only the configured components appear.
        parentLayout.removeAllViews();
        initData();
        return view;
    }

    /**
     * 初始化数据，判断参数列表
     */
    private void initData() {
        // When a model is already held, for example after the view is recreated, no dialog is
        // shown and data loads directly.
        if (model != null) {
            //存在的话直接获取获取数据
            setModelData();
        } else {
            // With neither a model nor an action, nothing loads and the page stays empty.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            ((CommonActivitySupport)getActivity()).showMsgDialog(getString(R.string.dialog_download_msg));
            // 获取configModel data
            new GetConfigInfo(this, getActivity()).getConfigInfoData(action);
        }
    }

    @Override
    public void configInfo(String configInfo) {
        // The parsed config is stored in this instance only.
        this.model = new Gson().fromJson(configInfo, ConfigModel.class);
        setModelData();
    }


    /**
     * 设置headbar
     */
    private void setModelData() {
        HomePageActivity.setHeadbar(model, getActivity());

        getData(model.viewData.ds_Main.url);
    }

    /**
     * 获取组件数据
     */
    private void getData(String data_Model) {
        // An empty data URL closes any loading dialog and adds no components.
        if (TextUtils.isEmpty(data_Model)) {
            ((CommonActivitySupport) getActivity()).dismissDialog();
            return;
        }
        final String url = ((CommonActivitySupport) getActivity()).getHttpUrl(data_Model);

        new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                // An empty reply closes the dialog and shows an error toast.
                if (TextUtils.isEmpty(data)) {
                    ((CommonActivitySupport) getActivity()).dismissDialog();
                    Toast.makeText(getActivity(),"获取数据出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This local model shadows the config field, so setComponentView reads the config
                // through this.model and the data through its parameter.
                final IndexDataModel model = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(url, data, getActivity(), "IndexDataModel");
                // 关闭对话框
                ((CommonActivitySupport) getActivity()).dismissDialog();
                // The dialog was closed before this check, so it also closes when parsing yields
                // null.
                if (model == null) {
                    return;
                }
                // 设置组件
                setComponentView(model);
            }
        });
    }

    /**
     * 设置页面
     */
    private void setComponentView(IndexDataModel model) {
        // 顶部图片
        if (this.model.viewDesign.body.topImageView != null) {
            this.setTopImageView(this.model.viewDesign.body.topImageView);
        }

        // 标题
        if (this.model.viewDesign.body.labTitleView != null) {
            this.setLabTitleView(this.model.viewDesign.body.labTitleView);
        }

        // 水平listview
        if (this.model.viewDesign.body.horizontalListView != null) {
            // From the same reply, the horizontal list gets horizontalListData and the button grid
            // gets listData.
            this.setHorizontalListView(this.model.viewDesign.body.horizontalListView, model.horizontalListData);
        }

        // 标题
        if (this.model.viewDesign.body.labTitleView1 != null) {
            // A second title bar, taken from labTitleView1; the order of the addView calls sets
            // the on-screen order, so this bar sits between the horizontal list and the button
            // grid.
            this.setLabTitleView(this.model.viewDesign.body.labTitleView1);
        }

        // 应用按钮列表
        if (this.model.viewDesign.body.appButtonList != null) {
            this.setGridAppButtonView(this.model.viewDesign.body.appButtonList, model.listData);
        }
    }

    /**
     * 顶部图片
     */
	private void setTopImageView(final ConfigModel.ViewDesign.Body.TopImageView topImageModel) {
		TopImageView topImageView = new TopImageView(getActivity());
		topImageView.loadImage(topImageModel.iconUrl);
		ImageView view = topImageView.getImageView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An onClick containing openRSView loads another config through ActionUtil;
				// anything else runs as a direct action, both with the image's title.
				if (topImageModel.onClick.contains("openRSView")) {
					actionUtil.getConfigInfo(topImageModel.onClick, topImageModel.title);
				} else {
					actionUtil.setOnclick(topImageModel.onClick, topImageModel.title, null, "", "");
				}
			}
		});
		parentLayout.addView(view);
    }

    /**
     * LabTitleView
     */
	private void setLabTitleView(ConfigModel.ViewDesign.Body.LabTitleView labTitleModel) {
		LabTitleView labTitleView = new LabTitleView(getActivity());
		if (!TextUtils.isEmpty(labTitleModel.backgroundColor)) {
			// Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
			// on text it cannot parse.
			labTitleView.setViewColor(Color.parseColor(labTitleModel.backgroundColor));
		}

		if (!TextUtils.isEmpty(labTitleModel.title)) {
			labTitleView.setLabTitle(labTitleModel.title);
		}

		if (!TextUtils.isEmpty(labTitleModel.leftShape)) {
			labTitleView.setLabView(Color.parseColor(labTitleModel.leftShape));
		}

		if (!TextUtils.isEmpty(labTitleModel.padding)) {
			// Padding is four dp values joined by &&, for example 10&&5&&10&&5, passed to
			// setViewPadding in that order. With fewer than four parts it is ignored, parts beyond
			// the fourth are unused, and a non-numeric part makes parseInt throw.
			String[] padding = labTitleModel.padding.split("&&");
			if (padding.length > 3) {// 四个值齐全时
				// 设置内边距
				labTitleView.setViewPadding(windowsManagerUtil.dip2px(Integer.parseInt(padding[0])),
						windowsManagerUtil.dip2px(Integer.parseInt(padding[1])),
						windowsManagerUtil.dip2px(Integer.parseInt(padding[2])),
						windowsManagerUtil.dip2px(Integer.parseInt(padding[3])));
			}
		}

		View view = labTitleView.getView();
		// The margins below are applied only after the view has been added to parentLayout.
		parentLayout.addView(view);

		if (!TextUtils.isEmpty(labTitleModel.margins)) {
			String[] margins = labTitleModel.margins.split("&&");

			// Uses the same four-part && format as padding; with fewer than four parts the margins
			// stay unchanged.
			if (margins.length > 3) {
				labTitleView.setMargins(windowsManagerUtil.dip2px(Integer.parseInt(margins[0])),
						windowsManagerUtil.dip2px(Integer.parseInt(margins[1])),
						windowsManagerUtil.dip2px(Integer.parseInt(margins[2])),
						windowsManagerUtil.dip2px(Integer.parseInt(margins[3])));
			}
		}
    }

    /**
     * 设置水平列表
     */
    private void setHorizontalListView(ConfigModel.ViewDesign.Body.HorizontalListView horizontalListModel,List<Map<String,String>> horizontalListData){
        // The view builds its own items from the config and the data; the fragment only adds the
        // result.
        HorizontalListView horizontalListView = new HorizontalListView(getActivity(),horizontalListModel,horizontalListData);
        View view = horizontalListView.getView();
        parentLayout.addView(view);
    }

    /**
     * 设置应用按钮列表
     */
	private void setGridAppButtonView(ConfigModel.ViewDesign.Body.AppButtonList appButtonListModel,
			List<Map<String, String>> DataList) {
		// Like the horizontal list, the grid builds its buttons from the config and data, and the
		// fragment only appends the resulting view.
		GridLayoutView gridLayoutView = new GridLayoutView(getActivity(), appButtonListModel, DataList);
		View view = gridLayoutView.getView();
		parentLayout.addView(view);
    }
}
