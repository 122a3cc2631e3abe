/*
 * Wraps each server action in a static method that packs its arguments into form fields and posts
 * them through one shared AsyncHttpClient. Every request first goes through getInstance, which
 * reapplies a ten-second connect and response timeout to that client before handing it out. The
 * methods return at once and never inspect a reply; success, failure or timeout reaches the caller
 * only through the handler it passes in. All values are sent as strings exactly as given, so
 * formatting and validation are left to callers and the server.
 */
package com.zentalin.dkm.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Keeps no per-request state; the static client and the timeout value are shared by every method
 * below.
 */
public class HttpUtil {
	/**
	 * Created once when the class loads and reused by every post and by the download, so all
	 * requests share its settings and connection handling.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	/**
	 * Milliseconds: 10 * 1000 = 10000, i.e. ten seconds, applied to both connecting and waiting
	 * for a response.
	 */
	private static int time = 10 * 1000;
	
	/**
	 * Sets the timeouts on every call instead of once; because the client is shared, changing time
	 * here changes the limits for all later requests at once.
	 */
	private static AsyncHttpClient getInstance(){
		httpClient.setConnectTimeout(time);
		httpClient.setTimeout(time);
		return httpClient;
	}
	
	//获取注册验证码
	public static void sendRegisterCode(String phone,String code, TextHttpResponseHandler res){
		// The code value is supplied by the caller and sent together with the phone number as the
		// fields phone and code.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/sendRegCode";
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("code", code);
		// Asynchronous: this returns before the server answers, and the outcome arrives later
		// through res, which holds for every request method in this class.
		getInstance().post(url,rp,res);
	}
	
	//获取修改密码验证码
	public static void sendPwdCode(String phone,String code, TextHttpResponseHandler res){
		// Sends the same two fields as sendRegisterCode; only the endpoint differs.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/sendPwdCode";
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("code", code);
		getInstance().post(url,rp,res);
	}
	
	//手机注册
	public static void register(String phone,String pwd, TextHttpResponseHandler res){
		// The password goes out under the key password, unchanged from what the caller passes.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/register";
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("password", pwd);
		getInstance().post(url,rp,res);
	}
	
	//登陆接口
	public static void login(String phone,String pwd,TextHttpResponseHandler res){
		// Uses the same keys as register, phone and password.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/login";
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("password", pwd);
		getInstance().post(url,rp,res);
	}
	
	//校验是否登陆
	public static void loginCheck(String userid,String registrationId,TextHttpResponseHandler res){
		// Sends the registrationId with the userid so the server receives both in one check.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/loginCheck";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("registrationId", registrationId);
		getInstance().post(url,rp,res);
	}
	
	//退出系统
	public static void loginOut(String userid,TextHttpResponseHandler res){
		// Only the userid is sent; no session token or other field is added here.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/Logout";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		getInstance().post(url,rp,res);
	}
	
	/**
	 * Resets a password by phone number through the forgetpwd endpoint, and sends the new password
	 * under the key pwd rather than password as login and register do.
	 */
	public static void changePwd(String phone,String pwd,TextHttpResponseHandler res){
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/forgetpwd";
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("pwd", pwd);
		getInstance().post(url,rp,res);
	}
	
	/**
	 * Identifies the user by userid rather than phone and sends both the old password as opwd and
	 * the new one as npwd.
	 */
	public static void changePwdAfterLogined(String userid,String opwd,String npwd,TextHttpResponseHandler res){
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/updpwd";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("opwd", opwd);
		rp.put("npwd", npwd);
		getInstance().post(url,rp,res);
	}
	
	//获取导航结果
	public static void getGuideStr(String userid,String compid,String manager,TextHttpResponseHandler res){
		// The manager value is posted as a plain string alongside the user and company ids.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compPilot";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("compid", compid);
		rp.put("manager", manager);
		getInstance().post(url,rp,res);
	}
	
	//打卡时调用
	public static void signIn(RequestParams rp,TextHttpResponseHandler res){
		// Adds no fields itself; the caller builds the whole RequestParams, so every field this
		// endpoint needs must already be in rp.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attSign";
		getInstance().post(url,rp,res);
	}
	
	//根据某日期查询打卡情况
	public static void signListForToday(String userid,String date,TextHttpResponseHandler res){
		// The date string is passed through untouched, so its format is whatever the caller
		// produced.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetDateSignList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("date", date);
		getInstance().post(url,rp,res);
	}
	
	//根据某天查询最近几天的打卡情况
	public static void signListForThreeDays(String userid,String date,String num,TextHttpResponseHandler res){
		// num is a String and is sent as given, with no parsing or range check here.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetThreeDateSignList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("date", date);
		rp.put("num", num);
		getInstance().post(url,rp,res);
	}
	
	//根据某日期查询某月的考勤状态列表
	public static void getMonthStateList(String userid,String date,String compid,String manager,TextHttpResponseHandler res){
		// Sends the same four fields as getStateListForDate; only the endpoint differs, this one
		// being the month list.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetMonthStateList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("date", date);
		rp.put("compid", compid);
		rp.put("manager", manager);
		getInstance().post(url,rp,res);
	}
	
	//查询某日期的考勤状态列表
	public static void getStateListForDate(String userid,String date,String compid,String manager,TextHttpResponseHandler res){
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetDateStateList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("date", date);
		rp.put("compid", compid);
		rp.put("manager", manager);
		getInstance().post(url, rp, res);
	}
	
	//某一天考勤异常情况的结果处理
	public static void appproval(String userid,String date,String res,TextHttpResponseHandler resh){
		// The String res is the posted result value, while the handler is named resh so the two do
		// not clash.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attResApproval";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("date", date);
		rp.put("res", res);
		getInstance().post(url,rp,resh);
	}
	
	//请假申请
	public static void makeVacation(String userid,String stime,String etime,String type,
			String hour,String note,TextHttpResponseHandler res){
		// None of the six values is checked here; for example an stime later than etime or a
		// non-numeric hour is posted unchanged.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attVatApplication";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("stime", stime);
		rp.put("etime", etime);
		rp.put("type", type);
		rp.put("hour", hour);
		rp.put("note", note);
		getInstance().post(url,rp,res);
	}
	
	//我的待审批的请假(下属)
	public static void myUnderlingUnderApprovalList(String userid,String compid,String manager,TextHttpResponseHandler res){
		// Takes the same three fields as isHaveUnderApprVacation and getGuideStr, differing only
		// in endpoint.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetVatApprList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("compid", compid);
		rp.put("manager", manager);
		getInstance().post(url,rp,res);
	}
	
	//请假审批
	public static void approvalVacation(String userid,String vatid,String state,String note,TextHttpResponseHandler res){
		// vatid selects the leave request and state carries the decision, both sent as strings.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attVatApprove";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("vatid", vatid);
		rp.put("state", state);
		rp.put("note", note);
		getInstance().post(url,rp,res);
	}
	
	
	//获取月审批列表
	public static void approvalListForManth(String userid,String compid,String manager,String date,TextHttpResponseHandler res){
		// Same fields as myUnderlingUnderApprovalList plus a date that selects the month.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetVatMonthApprList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("compid", compid);
		rp.put("manager", manager);
		rp.put("date", date);
		getInstance().post(url,rp,res);
	}
	
	//获取我的请假列表
	public static void myVacationList(String userid,TextHttpResponseHandler res){
		// Only the userid is sent; the server decides which requests belong to that user.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetVatMyApprList";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		getInstance().post(url,rp,res);
	}
	
	//发送打卡月报邮件
	public static void emailSignInMonthReport(String userid,String compid,String date,TextHttpResponseHandler res){
		// Sends compid and date with the userid; unlike the other attendance queries, no manager
		// field is included.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attMonthSendMail";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("compid", compid);
		rp.put("date", date);
		getInstance().post(url,rp,res);
	}
	
	
	//是否下属有请假需要审批
	public static void isHaveUnderApprVacation(String userid,String compid,String manager,TextHttpResponseHandler res){
		// Mirrors myUnderlingUnderApprovalList's fields but posts to a different endpoint.
		String url = "http://www.clockin-app.example/axis2/services/DkmAttendanceAction/attGetVatAppr";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("compid", compid);
		rp.put("manager", manager);
		getInstance().post(url,rp,res);
		
	}
	
	//获取公司所有的员工信息
	public static void getCompAllMembers(String compid,String userid,TextHttpResponseHandler res){
		// Sends the same compid and userid pair as getAllMembers but to a different endpoint.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compGetAllStfsList213";
		RequestParams rp = new RequestParams();
		rp.put("compid", compid);
		rp.put("userid", userid);
		getInstance().post(url,rp,res);
	}
	
	//设置员工信息
	public static void setAboutMember(String userid,String type,String note,TextHttpResponseHandler res){
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compStfsInforSet";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("type", type);
		rp.put("note", note);
		getInstance().post(url,rp,res);
	}
	
	//按上级id(pid)逐级获取公司部门
	public static void getAllDepartmentsByPid(String compid,String pid,TextHttpResponseHandler res){
		// Returns one level per call, so walking the tree takes one request for each pid.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compGetLevelDeptList";
		RequestParams params = new RequestParams();
		params.put("compid", compid);
		params.put("pid", pid);
		getInstance().post(url, params, res);
	}
	
	//获取员工信息
	public static void getAllMembers(String compid,String userid,TextHttpResponseHandler res){
		// Same two fields as getCompAllMembers, posted to the settings list endpoint.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compGetAllStfsListSet";
		RequestParams rp = new RequestParams();
		rp.put("compid", compid);
		rp.put("userid", userid);
		getInstance().post(url,rp,res);
	}
	
	//获取所有部门
	public static void getAllDepartments(String compid,TextHttpResponseHandler res ){
		// Only the company id is sent, with no parent filter as in getAllDepartmentsByPid.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compGetAllDeptListSet";
		RequestParams params = new RequestParams();
		params.put("compid", compid);
		getInstance().post(url, params, res);
	}
	
	//更改公司名称
	public static void changeCompName(String compid,String name,TextHttpResponseHandler res){
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compUpdCompanyName";
		RequestParams rp = new RequestParams();
		rp.put("compid", compid);
		rp.put("name", name);
		getInstance().post(url,rp,res);
	}
	
	//批量编辑公司的部门
	public static void editDepts(String compid,String cont,TextHttpResponseHandler res){
		// All edits travel in the single cont string, built by the caller in whatever form the
		// server expects.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compSetDept";
		RequestParams rp = new RequestParams();
		rp.put("compid", compid);
		rp.put("cont", cont);
		getInstance().post(url,rp,res);
	}
	
	//加入一个公司
	public static void joinInTeam(String userid,String code,TextHttpResponseHandler res){
		// The code is posted with the userid, and that pair is all this endpoint receives.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compUserJoinTeam";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("code", code);
		getInstance().post(url,rp,res);
	}
	
	//邀请朋友加入自己的公司
	public static void inviteFriendsToTeam(String compid,String name,String phone,TextHttpResponseHandler res){
		// Sends the friend's name and phone with the inviting company's id.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compInviteStfsJoin";
		RequestParams rp = new RequestParams();
		rp.put("compid", compid);
		rp.put("name", name);
		rp.put("phone", phone);
		getInstance().post(url, rp, res);
	}
	
	
	//根据userid获取用户信息
	public static void getUserInfoByUserid(String userid,TextHttpResponseHandler res){
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compGetStfsInfor";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		getInstance().post(url,rp,res);
	}
	
	//更改我的资料
	public static void editMyInfo(RequestParams rp,TextHttpResponseHandler res){
		// Like signIn, posts a caller-built RequestParams with nothing added.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compUpdStfsInfor";
		getInstance().post(url,rp,res);
	}
	
	
	//意见反馈
	public static void feedBackOptions(String userid,String cont,TextHttpResponseHandler res){
		// The feedback text is sent as cont with the userid.
		String url = "http://www.clockin-app.example/axis2/services/DkmSyspAction/syspUpdFeedBack";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("cont", cont);
		getInstance().post(url,rp,res);
	}
	
	//检查版本更新
	public static void checkVersion(String vercode,String userid,TextHttpResponseHandler res){
		// The current version code is sent as a string, so any comparison happens on the server.
		String url = "http://www.clockin-app.example/axis2/services/DkmSyspAction/syspCheckVersion";
		RequestParams rp = new RequestParams();
		rp.put("vercode", vercode);
		rp.put("userid", userid);
		getInstance().post(url,rp,res);
	}
	
	//获取用户信息，判断是否有管理权限
	public static void checkManager(String userid,TextHttpResponseHandler res){
		// Unlike the other methods, the user id is sent under the key id, not userid.
		String url = "http://www.clockin-app.example/axis2/services/DkmLoginAction/getUserInfor";
		RequestParams rp = new RequestParams();
		rp.put("id", userid);
		getInstance().post(url,rp,res);
	}
	
	//下载apk
	public static void downloadApk(String url,AsyncHttpResponseHandler res){
		// Uses GET on the caller's URL with no parameters, and accepts a plain
		// AsyncHttpResponseHandler rather than a text one so the body need not be text; the shared
		// ten-second timeouts apply here too.
		getInstance().get(url, res);
	}
	
	//打卡提醒
	public static void getSignInRemindList(String compid,TextHttpResponseHandler res){
		// Only compid is sent, so the list covers the whole company.
		String url = "http://www.clockin-app.example/axis2/services/DkmSyspAction/syspGetSignRemind";
		RequestParams rp = new RequestParams();
		rp.put("compid",compid);
		getInstance().post(url,rp,res);
	}
	public static void changeSignInRemind(String id,String compid,String time,String valid,TextHttpResponseHandler res){
		// id selects the reminder to change, and time and valid are posted as strings with no
		// checking here.
		String url = "http://www.clockin-app.example/axis2/services/DkmSyspAction/syspSetSignRemind";
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		rp.put("compid",compid);
		rp.put("time", time);
		rp.put("valid", valid);
		getInstance().post(url,rp,res);
	}
	public static void removeSignInRemind(String id,TextHttpResponseHandler res){
		// Deletes by id alone, with no company id sent.
		String url = "http://www.clockin-app.example/axis2/services/DkmSyspAction/syspDelSignRemind";
		RequestParams rp = new RequestParams();
		rp.put("id",id);
		getInstance().post(url,rp,res);
	}
	
	//审批加入公司状态
	public static void approvalJoinComp(String userid,String type,TextHttpResponseHandler res){
		// The decision is carried in type and sent with the userid of the person who asked to
		// join.
		String url = "http://www.clockin-app.example/axis2/services/DkmCompAction/compUserJoinTeamState";
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("type", type);
		getInstance().post(url,rp,res);
	}
}
