/*
 * Holds twelve String fields with plain accessors and no checks or conversion; values such as
 * date, stime, lat and num stay as the text they were set with, and unset fields remain null.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class SignInEntity implements Serializable {

	/**
	 * Keeping this at 1L lets serialized instances deserialize after fields change; a new value
	 * makes old ones fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String date;
	private String week;
	private String holi;
	private String num;
	private String stime;
	private String addr;
	private String lat;
	private String loca;
	private String note;
	private String photo;
	private String state;
	private String attres;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getHoli() {
		return holi;
	}

	public void setHoli(String holi) {
		this.holi = holi;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * This pair is spelled getSTime/setSTime rather than getStime/setStime, so anything that pairs
	 * accessors with the field stime by name must use this spelling.
	 */
	public String getSTime() {
		return stime;
	}

	public void setSTime(String stime) {
		this.stime = stime;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLoca() {
		return loca;
	}

	public void setLoca(String loca) {
		this.loca = loca;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAttres() {
		return attres;
	}

	public void setAttres(String attres) {
		this.attres = attres;
	}

}
