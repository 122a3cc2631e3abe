/*
 * Holds six String fields with plain accessors and no logic; values such as num and state stay as
 * the raw text they were set to, and unset fields are null.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class MyUnderlingSignsStateEntity implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String photo;
	private String num;
	private String state;
	private String attres;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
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
