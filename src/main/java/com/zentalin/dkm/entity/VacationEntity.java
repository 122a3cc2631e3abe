/*
 * Holds twelve String fields with plain accessors and no logic; stime, etime, apptime and hour
 * stay unparsed text. StringUtil.parseIntToDate with a matching pattern can turn such text into a
 * Date, but nothing here does so.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class VacationEntity implements Serializable {

	/**
	 * Fixed at 1L so serialized instances survive added or removed fields; changing it breaks
	 * reading older ones.
	 */
	private static final long serialVersionUID = 1L;

	private String vatid;
	private String name;
	private String photo;
	private String type;
	private String stime;
	private String etime;
	private String hour;
	private String note;
	private String state;
	private String appuser;
	private String apptime;
	private String appnote;

	public String getVatid() {
		return vatid;
	}

	public void setVatid(String vatid) {
		this.vatid = vatid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Named getStime, while SignInEntity spells its accessor for an identically named field
	 * getSTime, so code copied between the two will not compile unchanged.
	 */
	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAppuser() {
		return appuser;
	}

	public void setAppuser(String appuser) {
		this.appuser = appuser;
	}

	public String getApptime() {
		return apptime;
	}

	public void setApptime(String apptime) {
		this.apptime = apptime;
	}

	public String getAppnote() {
		return appnote;
	}

	public void setAppnote(String appnote) {
		this.appnote = appnote;
	}

}
