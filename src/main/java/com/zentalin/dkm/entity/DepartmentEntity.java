/*
 * Carries one department as six String fields with plain accessors and no logic;
 * ListTeamMainAdapter displays name and num, with num followed by 人. Nothing here parses or checks
 * a field, so numeric-looking values such as num stay as text and unset fields are null.
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class DepartmentEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String lev;
	private String name;
	private String num;
	private String pid;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
