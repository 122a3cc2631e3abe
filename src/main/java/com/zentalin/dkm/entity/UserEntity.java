/*
 * Holds six String fields with plain accessors and no validation; StringUtil.isPhoneNumber and
 * isEmail exist separately and are not applied when phone or email is set.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {

	/**
	 * Keeping this at 1L keeps serialized instances readable when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String photo;
	private String email;
	private String levelname;
	private String dptname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public String getDptname() {
		return dptname;
	}

	public void setDptname(String dptname) {
		this.dptname = dptname;
	}

}
