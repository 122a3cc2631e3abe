/*
 * Serializable holder for one day's attendance: a date, an attres result code and a state string,
 * with getters, setters and a toString for logging. The String constants are the attres codes
 * p_att_res_00 to p_att_res_05 and the state values. The int constants are, per their comments,
 * summary codes for normal (-1), only unedited (0), only abnormal (1) and both (3).
 */
package com.zentalin.dkm.entity;

import java.io.Serializable;

public class StateForDateEntity implements Serializable {

	/**
	 * Explicit serialVersionUID; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3L;

	/**
	 * 未被编辑
	 */
	public static final String STATE_NOT_BE_SEEN = "0";

	/**
	 * 迟到
	 */
	public static final String STATE_LATE = "p_att_res_02";

	/**
	 * 早退
	 */
	public static final String STATE_LEAVE_EARLY = "p_att_res_03";

	/**
	 * 迟到&早退
	 */
	public static final String STATE_LATE_AND_LEAVE_EARLY = "p_att_res_04";

	/**
	 * 旷工
	 */
	public static final String STATE_ABSENT = "p_att_res_05";

	/**
	 * 休息
	 */
	public static final String STATE_REST = "p_att_res_01";

	/**
	 * 正常
	 */
	public static final String STATE_NORMAL = "p_att_res_00";

	/**
	 * 状态不正常
	 */
	public static final String STATE_UNNORMAL = "0";


	private String date;
	/**
	 * Attendance result code, expected to be one of the p_att_res_* STATE_ constants.
	 */
	private String attres;
	private String state;



	/** attres解释： 旷工:p_att_res_05 早退:p_att_res_03 迟到:p_att_res_02 休息:p_att_res_01 正常:p_att_res_00 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAttres() {
		return attres;
	}

	public void setAttres(String attres) {
		this.attres = attres;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "StateForDateEntity [date=" + date + ", attres=" + attres + ", state=" + state + "]";
	}

	/**
	 * 正常
	 */
	public static final int STATE_CODE_OK = -1;

	/**
	 * 只有未编辑
	 */
	public static final int STATE_CODE_ONLY_UNSEEN = 0 ;

	/**
	 * 只有异常
	 */
	public static final int STATE_CODE_ONLY_UNNORMAl = 1;

	/**
	 * 两者都有
	 */
	public static final int STATE_CODE_BOTH = 3;
}
