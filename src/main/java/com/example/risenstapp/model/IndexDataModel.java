/*
 * Holds status strings, several lists of Data entries, lists and maps of string pairs, and a top
 * map whose values may be any object. Every Data field, including numColumn and isShowGridLine, is
 * a string, so any numeric or boolean meaning has to be parsed by whoever reads it.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class IndexDataModel {

	public String error;


	public String recordcount;


	public String success;


	public String msg;


	public String uploadFileUrl;


	public List<Map<String, String>> listData;

	public List<Map<String, String>> horizontalListData;

	public List<Data> data;

	public List<Data> topList;

	public List<Data> buttonList;

	/**
	 * Uses the button type nested in ConfigModel instead of Data.
	 */
	public List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons;

	public List<Data> centerList;

	public List<Map<String, String>> emList;


	public List<Map<String, String>> contentList;

	public List<Data> customViewList;

	public List<Data> gridData;


	public List<Map<String, String>> newsList;


	public Map<String, String> userInfo;

	public Map<String, String> newsIntroduceView;

	public List<Map<String, String>> userInfoCustomList;
	
	public List<Data> userInfoList;
	
	public String identityType;
	public String outerurl;

	public Map<String, String> ble;
	
	/**
	 * Unlike the other maps here, its values are Object, not String.
	 */
	public Map<String,Object> top;




	public class Data{


		public String iconType;

		public String iconUrl;

		public String backgroundColor;

		public String fontColor;
	

		public String background;

		public String hintCount;


		public String title;


		public String onClick;

		public String fontSize;

		public String image;

		public String appid;

		public String action;
		
		public String subTitle;
		
		public String numColumn;
		
		public String isShowGridLine;

	}
}
