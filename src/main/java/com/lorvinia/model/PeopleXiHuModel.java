/*
 * Holds one person's name, mobile, email, department, organisation link and unid as strings
 * through getters and setters, with no checks, so nulls and empty values are stored as given.
 * Unlike ActAndXiHUOrg it carries no organisation details and is not Serializable.
 */
package com.lorvinia.model;

public class PeopleXiHuModel {

	private String cractName;// 姓名
	private String cractMobile;// 手机
	private String cractEmail;// 邮件
	/**
	 * cractCode and cractCrorgUuid are set independently; nothing here keeps them consistent.
	 */
	private String cractCode;// 加入所属组织
	private String cractdepartment;// 部门
	private String cractCrorgUuid;// 所属组织id
	private String cractUnid;// 所属人员Unid

	public String getCractName() {
		return cractName;
	}

	public String getCractMobile() {
		return cractMobile;
	}

	public String getCractEmail() {
		return cractEmail;
	}

	public String getCractCrorgUuid() {
		return cractCrorgUuid;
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

	public void setCractCrorgUuid(String cractCrorgUuid) {
		this.cractCrorgUuid = cractCrorgUuid;
	}

	public String getCractdepartment() {
		return cractdepartment;
	}

	public void setCractdepartment(String cractdepartment) {
		this.cractdepartment = cractdepartment;
	}

	public String getCractCode() {
		return cractCode;
	}

	public String getCractUnid() {
		return cractUnid;
	}

	public void setCractCode(String cractCode) {
		this.cractCode = cractCode;
	}

	public void setCractUnid(String cractUnid) {
		this.cractUnid = cractUnid;
	}

}
