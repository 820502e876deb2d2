/*
 * Holds one record that mixes organisation fields (the crorg ones) and person fields (the cract
 * ones) as plain strings, read and written only through getters and setters with no checks or
 * conversion. It implements Serializable and no field is transient, so every field, null or empty
 * ones included, is written out with the object.
 */
package com.lorvinia.model;

import java.io.Serializable;

public class ActAndXiHUOrg implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after the class is recompiled; changing it
	 * makes previously stored objects fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -1005968671158656905L;
	private String uuid;// 唯一标识
	private String crorgLevelCode;// 自动编号
	private String crorgFullName;// 组织名称
	private String cmmNodeType;// 单位节点类型
	private String cractName;// 姓名
	private String cractMobile;// 手机
	private String cractEmail;// 邮箱
	private String cractdepartment;// 部门
	private String cractFullName;// 全称
	private String cractVirtualNum;// 虚号
	private String cractCode;//-----所属组织虚号

	/**
	 * Kept as a string; no date format is parsed or checked here.
	 */
	private String addTime;
	/**
	 * Shares its name with the organisation id field in PeopleXiHuModel.
	 */
	private String cractCrorgUuid;
	/**
	 * Public, unlike the other fields, so it can be read or written directly as well as through
	 * getCractPost and setCractPost.
	 */
	public String cractPost;//人员职务
	/**
	 * A string rather than a boolean: whatever text the caller sets is stored and returned as is.
	 */
	private String isAct;
	/**
	 * Path and office number are stored as plain text; no separator or digit format is enforced.
	 */
	private  String relevanceOrgPath	;
	private  String  cractOfficeNum	;
	public String getIsAct() {
		return isAct;
	}

	public void setIsAct(String isAct) {
		this.isAct = isAct;
	}

	public String getRelevanceOrgPath() {
		return relevanceOrgPath;
	}

	public void setRelevanceOrgPath(String relevanceOrgPath) {
		this.relevanceOrgPath = relevanceOrgPath;
	}

	public String getCractOfficeNum() {
		return cractOfficeNum;
	}

	public void setCractOfficeNum(String cractOfficeNum) {
		this.cractOfficeNum = cractOfficeNum;
	}


	public String getUuid() {
		return uuid;
	}

	public String getCrorgLevelCode() {
		return crorgLevelCode;
	}

	public String getCrorgFullName() {
		return crorgFullName;
	}

	public String getCmmNodeType() {
		return cmmNodeType;
	}

	public String getCractName() {
		return cractName;
	}

	public String getCractMobile() {
		return cractMobile;
	}

	public String getCractEmail() {
		return cractEmail;
	}

	public String getCractdepartment() {
		return cractdepartment;
	}

	public String getCractFullName() {
		return cractFullName;
	}

	public String getCractVirtualNum() {
		return cractVirtualNum;
	}
	public String getCractPost(){
		return cractPost;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCrorgLevelCode(String crorgLevelCode) {
		this.crorgLevelCode = crorgLevelCode;
	}

	public void setCrorgFullName(String crorgFullName) {
		this.crorgFullName = crorgFullName;
	}

	public void setCmmNodeType(String cmmNodeType) {
		this.cmmNodeType = cmmNodeType;
	}

	public void setCractName(String cractName) {
		this.cractName = cractName;
	}

	public void setCractMobile(String cractMobile) {
		this.cractMobile = cractMobile;
	}

	public void setCractEmail(String cractEmail) {
		this.cractEmail = cractEmail;
	}

	public void setCractdepartment(String cractdepartment) {
		this.cractdepartment = cractdepartment;
	}

	public void setCractFullName(String cractFullName) {
		this.cractFullName = cractFullName;
	}

	public void setCractVirtualNum(String cractVirtualNum) {
		this.cractVirtualNum = cractVirtualNum;
	}

	public String getCractCode() {
		return cractCode;
	}

	public void setCractCode(String cractCode) {
		this.cractCode = cractCode;
	}
	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getCractCrorgUuid() {
		return cractCrorgUuid;
	}

	public void setCractCrorgUuid(String cractCrorgUuid) {
		this.cractCrorgUuid = cractCrorgUuid;
	}


	public void setCractPost(String cractPost) {
		this.cractPost=cractPost;
	}

}
