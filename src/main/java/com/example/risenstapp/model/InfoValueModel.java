/*
 * Public-field holder whose row lists and maps carry Object values, so each value may be of any
 * type; it also reuses ConfigModel's Top type.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class InfoValueModel {
	public String error;


	public String recordcount;


	public String success;


	public String description;


	public List<Map<String, Object>> data;


	public List<Map<String, Object>> monthActivities;

	public List<Map<String, Object>> part;

	public Map<String, Object> records;

	public List<Map<String, Object>> pjmanage;

	public Map<String,Object> total;

	/**
	 * The field UserInfo3 has the nested class type UserInfo2, while the field named UserInfo2 is
	 * a plain map; Java keeps type names and field names apart.
	 */
	public UserInfo2 UserInfo3;

	public Map<String,Object> UserInfo2;

	public ConfigModel.ViewDesign.Top top;


	public class UserInfo2 {

		public String userIDCardColor;

		public String userNameSize;

		public String userName;

		public String userIDCardSize;

		public String organization;

		public String userNameColor;

		public String organizationColor;

		public String backgroundImg;

		public String background;

		public String userIDCard;

		public String organizationSize;

		public String usericon;

		public String hintCount;

		public String usericonOnclick;
	}

}
