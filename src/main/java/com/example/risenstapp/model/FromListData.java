/*
 * Public-field holder: status, count and message strings, a top-right menu of the HeadMenusModel
 * type, and a list of rows.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class FromListData {
	public String error;


	public String recordcount;


	public String success;


	public String msg;


	public String tips;

	public HeadMenusModel.TopRightMenu topRightMenu;

	/**
	 * Each row is a map from string keys to string values.
	 */
	public List<Map<String, String>> data;

	public class Data{

		public String id;


		public String sender;


		public String IsRead;


		public String ResearchTitle;


		public String SendTime;


		public String RealName;


		public String senderDept;
	}
}
