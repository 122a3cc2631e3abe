/*
 * Holds one member as twelve String fields with plain accessors, with no validation or conversion,
 * so every value stays as the text it was set to and unset fields are null. The dpt-prefixed
 * fields mirror DepartmentEntity's id, name, num, lev and pid, but nothing here links or copies
 * between the two types, so changing one object leaves the other as it was.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class MemberEntity implements Serializable {

	/**
	 * Keeping this at 1L lets previously serialized instances deserialize after fields are added
	 * or removed; changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;
	private String photo;
	private String manager;
	private String valid;
	private String levelname;
	private String dptid;
	private String dptname;
	private String dptnum;
	private String dptlev;
	private String dptpid;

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

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public String getDptid() {
		return dptid;
	}

	public void setDptid(String dptid) {
		this.dptid = dptid;
	}

	public String getDptname() {
		return dptname;
	}

	public void setDptname(String dptname) {
		this.dptname = dptname;
	}

	public String getDptnum() {
		return dptnum;
	}

	public void setDptnum(String dptnum) {
		this.dptnum = dptnum;
	}

	public String getDptlev() {
		return dptlev;
	}

	public void setDptlev(String dptlev) {
		this.dptlev = dptlev;
	}

	public String getDptpid() {
		return dptpid;
	}

	public void setDptpid(String dptpid) {
		this.dptpid = dptpid;
	}

}
