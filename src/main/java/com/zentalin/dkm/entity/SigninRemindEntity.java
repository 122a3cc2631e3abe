/*
 * Holds id, time and valid as raw Strings with plain accessors; nothing parses time or interprets
 * valid, so their format is whatever the setter received.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class SigninRemindEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String time;
	private String valid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

}
