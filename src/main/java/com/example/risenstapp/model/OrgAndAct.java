/*
 * Gson target for one node from the contacts and person-picker replies, holding either an
 * organization or a person in a single flat class. The public fields are filled straight from the
 * JSON by name, so renaming one breaks the mapping. The getters and setters are plain wrappers
 * around those same fields.
 */
package com.example.risenstapp.model;

/**
 * 通讯录/选人接口返回的一个节点: 机构或人员(字段名与服务端 json 一致)
 */
public class OrgAndAct {
    public String uuid;// 唯一标识
    public String cractCode;// 人员编号
    public String cractName;// 姓名
    public String cractFullName;// 全称
    public String cractMobile;// 手机
    public String cractEmail;// 邮箱
    public String cractOfficeNum;// 办公电话
    public String cractOfficeShort;// 办公短号
    public String cractPost;// 职务
    public String cractVirtualNum;// 虚号
    public String cractUuid;// 人员uuid
    public String crorgUuid;// 机构uuid(机构节点才有)
    public String crorgFullName;// 机构全称
    public String crorgShortName;// 机构简称
    /**
     * crorgType and cmmNodeType are separate fields; each is returned exactly as received, and
     * neither is derived from the other.
     */
    public String crorgType;// 节点类型(U 人员)
    public String cmmNodeType;// 节点类型(U 人员)
    public String relevanceOrgPath;// 所在部门路径
    public String isAct;// 是否激活
    public String text;// 显示文字
    /**
     * 办公电话所在的扩展信息
     */
    public Few FEW;
    /**
     * 选人界面中是否选中
     */
    private boolean ischecked;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCractCode() {
        return cractCode;
    }

    public void setCractCode(String cractCode) {
        this.cractCode = cractCode;
    }

    public String getCractName() {
        return cractName;
    }

    public void setCractName(String cractName) {
        this.cractName = cractName;
    }

    public String getCractFullName() {
        return cractFullName;
    }

    public String getCractMobile() {
        return cractMobile;
    }

    public String getCractEmail() {
        return cractEmail;
    }

    public String getCractOfficeNum() {
        return cractOfficeNum;
    }

    public String getCractOfficeShort() {
        return cractOfficeShort;
    }

    public String getCractPost() {
        return cractPost;
    }

    public String getCractVirtualNum() {
        return cractVirtualNum;
    }

    public String getCrorgUuid() {
        return crorgUuid;
    }

    public String getCrorgFullName() {
        return crorgFullName;
    }

    public void setCrorgFullName(String crorgFullName) {
        this.crorgFullName = crorgFullName;
    }

    public String getCrorgType() {
        return crorgType;
    }

    public String getCmmNodeType() {
        return cmmNodeType;
    }

    public void setCmmNodeType(String cmmNodeType) {
        this.cmmNodeType = cmmNodeType;
    }

    public String getRelevanceOrgPath() {
        return relevanceOrgPath;
    }

    /**
     * Gson also maps private fields, so ischecked stays false unless the reply has an ischecked
     * key or setIschecked is called.
     */
    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    /**
     * Few is static so that Gson can build it without an enclosing OrgAndAct; its cractOfficePhone
     * is a separate value from the flat cractOfficeNum.
     */
    public static class Few {
        public String cractOfficePhone;
    }
}
