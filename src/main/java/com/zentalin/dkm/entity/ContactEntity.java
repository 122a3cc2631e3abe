/*
 * Holds one contact's name and mobile as Strings, which ListContactsAdapter shows on each row;
 * instances are Serializable with a fixed serialVersionUID.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class ContactEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String mobile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
