/*
 * Holds one file entry's sender, owner, times, URL, type, name, size and ids as strings, with a
 * getter and setter for each and no validation, so callers parse times and size themselves. Unlike
 * ActAndXiHUOrg it is not Serializable.
 */
package com.lorvinia.model;

public class FavoriteFiles {
	private String sender;
	/**
	 * id and fileid are separate fields; setting one does not change the other.
	 */
	private String id;
	private String recvtime;
	private String sendername;
	private String submittime;
	private String fileurl;
	private String owner;
	private String filetype;
	private String filename;
	/**
	 * Size is text, so comparisons or sums need parsing first; the accessors keep the filesiez
	 * spelling.
	 */
	private String filesiez;
	private String fileid;
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRecvtime() {
		return recvtime;
	}
	public void setRecvtime(String recvtime) {
		this.recvtime = recvtime;
	}
	public String getSendername() {
		return sendername;
	}
	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
	public String getSubmittime() {
		return submittime;
	}
	public void setSubmittime(String submittime) {
		this.submittime = submittime;
	}
	public String getFileurl() {
		return fileurl;
	}
	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilesiez() {
		return filesiez;
	}
	public void setFilesiez(String filesiez) {
		this.filesiez = filesiez;
	}
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	
	
}
