/*
 * Shared constants: request codes for activity results, Handler message what values, Intent extra
 * keys, a broadcast action, the web service base address, and the jpushtype codes that
 * JPushDIYReveiver compares with push payloads. Most int codes are built by adding to an earlier
 * constant, so changing one shifts every code derived from it.
 */
package com.zentalin.dkm.util;

public class ConstUtil {

	/*
	 * 打开外部相册
	 */
	public static final int REQUEST_CODE_OF_OPEN_EXTERNAL_GALLERY = 1;

	/** 拍照 */
    public static final int REQUEST_CODE_OF_LAUNCH_CAMERA = 2;

	/** 去审批页面的请求码 */
	public static final int REQUEST_CODE_OF_GOTO_APPROVAL_VIEW = REQUEST_CODE_OF_LAUNCH_CAMERA + 3;

    /** 跳到MainList页的请求码 */
    public static final int REQUEST_CODE_OF_GOTO_MAINLIST_VIEW = REQUEST_CODE_OF_LAUNCH_CAMERA + 2;

	/**
	 * 跳转到休假审批的请求码
	 */
	public static final int REQUEST_CODE_OF_GOTO_VACATION_APPROVLA = REQUEST_CODE_OF_GOTO_APPROVAL_VIEW + 1;

	/** 跳到上级选择时的请求码 */
    public static final int REQUEST_CODE_OF_GOTO_SUPERRIOR_SELECT = REQUEST_CODE_OF_GOTO_VACATION_APPROVLA + 1;

	/** 去部门页面 */
    public static final int REQUEST_CODE_OF_GOTO_DEPARTMENT_SELECT = REQUEST_CODE_OF_GOTO_SUPERRIOR_SELECT + 1;

	/** 去部门编辑页面 */
    public static final int REQUEST_CODE_OF_GOTO_DEPARTMENT_EDIT = REQUEST_CODE_OF_GOTO_DEPARTMENT_SELECT + 1;

    /**
     * Value 10: the chain from LAUNCH_CAMERA (2) runs APPROVAL_VIEW 5, VACATION_APPROVLA 6,
     * SUPERRIOR_SELECT 7, DEPARTMENT_SELECT 8 and DEPARTMENT_EDIT 9, with MAINLIST_VIEW at 4.
     */
    public static final int REQUEST_CODE_OF_GOTO_EDIT_USER_INFO = REQUEST_CODE_OF_GOTO_DEPARTMENT_EDIT + 1;

    /**
     * Values 11, 12 and 13; MAIN_TO_TEAM_MAIN adds 10 to 11 for 21, and the join-team codes
     * continue 14, 15 and 16, then CHANGE_USER_PHOTO 17.
     */
    public static final int REQUEST_CODE_OF_MAIN_TO_TEAM = REQUEST_CODE_OF_GOTO_EDIT_USER_INFO + 1;
    public static final int REQUEST_CODE_OF_MAIN_TO_MAINLIST = REQUEST_CODE_OF_MAIN_TO_TEAM + 1;
    public static final int REQUEST_CODE_OF_MAINLIST_TO_MAIN= REQUEST_CODE_OF_MAIN_TO_MAINLIST+1;

	/** 主页面去团队主页 */
	public static final int REQUEST_CODE_OF_MAIN_TO_TEAM_MAIN= REQUEST_CODE_OF_MAIN_TO_TEAM + 10;

	/** mainlist到加入团队的请求码 */
	public static final int REQUEST_CODE_OF_MAINLIST_TO_JOINTEAM = REQUEST_CODE_OF_MAINLIST_TO_MAIN+1;


	/** main到加入团队的请求码 */
	public static final int REQUEST_CODE_OF_MAIN_TO_JOINTEAM = REQUEST_CODE_OF_MAINLIST_TO_JOINTEAM+1;

	/** teammanager页面到加入团去的请求码 */
	public static final int REQUEST_CODE_OF_TEAM_MANAGER_TO_JOINTEAM = REQUEST_CODE_OF_MAIN_TO_JOINTEAM+1;

    /**
     * Reuses EDIT_USER_INFO's value 10 instead of extending the chain, so a result code of 10
     * matches both names.
     */
    public static final int REQUEST_CODE_OF_TEAMMANAGER_TO_TEAMMAIN = REQUEST_CODE_OF_GOTO_EDIT_USER_INFO;

    /**压缩图片完毕*/
	public static final int MESSAGE_WHAT_COMPRESS_FILE_OK = 3;

    /**
     * Handler message codes: this is 7, CONTACTS_OK and LOCATION_OK follow as 8 and 9, and
     * COMPRESS_FILE_OK is 3.
     */
    public static final int MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK=7;

		/** 获取联系人完成*/
	public static final int MESSAGE_WHAT_GET_CONTACTS_OK = MESSAGE_VACATION_GET_MY_UNDERLING_DATA_OK + 1;

	/** 获取定位完成 */
	public static final int MESSAGE_WHAT_GET_LOCATION_OK =MESSAGE_WHAT_GET_CONTACTS_OK + 1;

	/** 查看审批界面启动审批界面跳转广播 */
	public final static String INTENT_KEY_VACATION_APPROVAL = "INTENT_KEY_VACATION_APPROVAL";

	/** 自定义广播 */
	public final static String RECEIVER_VACATION = "RECEIVER_VACATION";

	/** 假期日历界面intent传过来的用户id key值 */
	public final static String INTENT_KEY_CALENDAR_USERID = "INTENT_KEY_CALENDAR_USERID";

	/** 假期日历界面intent传过来的用户名 */
	public static final String INTENT_KEY_CALENDAR_NAME = "INTENT_KEY_CALENDAR_NAME";

	/** 假期日历界面intent传过来的用户头像 */
	public static final String INTENT_KEY_CALENDAR_PHOTO = "INTENT_KEY_CALENDAR_PHOTO";

	/**
	 * Extra key whose value equals its own name, like the other INTENT_KEY_CALENDAR_ keys.
	 */
	public static final String INTENT_KEY_CALENDAR_START_MONTH = "INTENT_KEY_CALENDAR_START_MONTH";

	/** 假期日历界面intent传过来的日期 */
	public static final String INTENT_KEY_CALENDAR_DATE = "INTENT_KEY_CALENDAR_DATE";

	/*
   * 头像修改
   * */
	public static final int REQUEST_CODE_OF_CHANGE_USER_PHOTO = REQUEST_CODE_OF_TEAM_MANAGER_TO_JOINTEAM + 1;
	/**
	 * 服务器地址
	 */
	public static final String BASE_URL =
			"http://www.service.example/axis2/services/";

	/* jpush自定义消息类型 */
	/*一般*/
	public static final String EXTRA = "100";
               /*签到*/
    public static final String EXTRAATTSIGN = "101";
              /*审批*/
    public static final String EXTRAATTVATAPPROVE = "102";
             /*审批结果*/
    public static final String EXTRAATTGETVATMYAPPRLIST = "103";
			 /*新员工*/
	public static final String EXTRACOMPGETALLSTFSLIST = "104";
/*登录*/
	public static final String EXTRAMESSAGELOGIN = "200";
}
