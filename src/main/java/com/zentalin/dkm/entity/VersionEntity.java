/*
 * Wraps a single num String with plain accessors; it is Serializable with a fixed
 * serialVersionUID.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class VersionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String num;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
