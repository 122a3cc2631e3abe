/*
 * Keeps the signed-in user's profile, company details and several app flags in one private
 * SharedPreferences file named "dkm", with a static setter and getter for each fixed key. Setters
 * write through commit(), so the value is on disk when they return. Getters fall back to a fixed
 * default when the key is absent. After a login response, setUserEntityAndGoToMainActivity copies
 * the user fields in, then either opens MainActivity at once or first has the server confirm the
 * login using the push registration ID.
 */
package com.zentalin.dkm.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zentalin.dkm.BaseApplication;
import com.zentalin.dkm.MainActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class SharedPrefUtil {

    /**
     * Created once when the class is first loaded, so BaseApplication.getInstance() must already
     * return the running application by then; every method below reads and writes this same file.
     */
    private static final SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("dkm", Context.MODE_PRIVATE);

    public static void setLogined(boolean isLogined){
        prefs.edit().putBoolean("is_logined", isLogined).commit();
    }

    public static boolean getIsLogined(){
        // False when the flag was never set, so a fresh install or a cleared file counts as logged
        // out.
        return prefs.getBoolean("is_logined", false);
    }


    public static void setCustomerId(String customerId){
        prefs.edit().putString("userId", customerId).commit();
    }

    public static String getCustomerId(){
        // Stored under "userId", not under a key matching the method name; loginCheck reads it
        // back through this getter, so it must be set before that request is sent.
        return prefs.getString("userId", "");
    }


    public static void setCompanyId(String compid){
        prefs.edit().putString("compid", compid).commit();
    }

    public static String getCompanyId(){
        return prefs.getString("compid", "");
    }
    

    

    public static void setPid(String pid){
        prefs.edit().putString("pid", pid).commit();
    }

    public static String getPid(){
        return prefs.getString("pid", "");
    }
    

    

    public static void setManagerStr(String manager){
        prefs.edit().putString("manager", manager).commit();
    }

    public static String getManagerStr(){
        return prefs.getString("manager", "");
    }
    

    

    public static void setUserName(String name){
        prefs.edit().putString("name", name).commit();
    }

    public static String getUserName(){
        return prefs.getString("name", "");
    }

    

    

    public static void setCompName(String cname){
        prefs.edit().putString("cname", cname).commit();
    }

    public static String getCompName(){
        return prefs.getString("cname", "");
    }
    

    

    public static void setCompCode(String compCode){
        prefs.edit().putString("compCode", compCode).commit();
    }

    // Returns the stored code split into two groups of four characters: "xxxx xxxx"
    public static String getCompCode(){
        // Drops any characters past the eighth, so "12345678" reads back as "1234 5678". A shorter
        // value, including the default when nothing is stored, is returned as it is.
        if (prefs.getString("compCode", "").length() < 8) {
            return prefs.getString("compCode", "");
        }
        return prefs.getString("compCode", "").substring(0,4)+" "+ prefs.getString("compCode", "").substring(4,8);
    }

    

    

    public static void setPhotoUrl(String photo){
        prefs.edit().putString("photo", photo).commit();
    }

    public static String getPhotoUrl(){
        return prefs.getString("photo", "");
    }

    

    

    public static void setOpenMainType(boolean isBaiduMapView){
        prefs.edit().putBoolean("isBaiduMapView", isBaiduMapView).commit();
    }

    public static boolean getOpenMainType(){
        // Defaults to true, so it reads true until setOpenMainType(false) is called, including
        // again after clearPrefs.
        return prefs.getBoolean("isBaiduMapView", true);
    }

    

    

    public static void setFirstUse(boolean isFirstUse){
        prefs.edit().putBoolean("isFirstUse", isFirstUse).commit();
    }

    public static boolean getFirstUse(){
        return prefs.getBoolean("isFirstUse", true);
    }

    

    

    public static void setIsShowSubtitle(boolean isShowSubtitle){
        prefs.edit().putBoolean("isShowSubtitle", isShowSubtitle).commit();
    }

    public static boolean getIsShowSubtitle(){
        return prefs.getBoolean("isShowSubtitle", true);
    }

    

    

    public static void setAppVersion(String version){
        prefs.edit().putString("version", version).commit();
    }

    public static String getAppVersion(){
        // Unlike the other string getters, the fallback here is "2.0" and not an empty string.
        return prefs.getString("version", "2.0");
    }

    

    

    public static void setIsHaveVacationToApproval(boolean vacation){
        prefs.edit().putBoolean("vacation_to_approval", vacation).commit();
    }

    public static boolean getIsHaveVacationToApproval(){
        return prefs.getBoolean("vacation_to_approval", false);
    }

    

    

    public static void setIfLoginedAtOther(boolean be_logined){
        prefs.edit().putBoolean("be_logined", be_logined).commit();
    }

    public static boolean getIfLoginedAtOther(){
        return prefs.getBoolean("be_logined", false);
    }


    public static void setFreshGuideStr(String fresh_guide){
        prefs.edit().putString("fresh_guide",fresh_guide).commit();
    }

    public static String getFreshGuideStr(){
        return prefs.getString("fresh_guide","");
    }

    public static void clearPrefs() {
        // Removes every key in the file, not only the login fields, so afterwards getFirstUse()
        // and getOpenMainType() return true, getIsLogined() returns false and the string getters
        // return their defaults.
        prefs.edit().clear().commit();
    }
    
    public static void setUserEntityAndGoToMainActivity(Activity ac, JSONObject obj) throws Exception {
        // JSONObject.getString throws when a key is missing, and the fields are saved one at a
        // time, so a missing "cname" leaves userid, compid, manager and name already stored while
        // the exception goes to the caller.
        SharedPrefUtil.setCustomerId(obj.getString("userid"));
        SharedPrefUtil.setCompanyId(obj.getString("compid"));
        SharedPrefUtil.setManagerStr(obj.getString("manager"));
        SharedPrefUtil.setUserName(obj.getString("name"));
        SharedPrefUtil.setCompName(obj.getString("cname"));
        SharedPrefUtil.setCompCode(obj.getString("dptnum"));
        SharedPrefUtil.setPhotoUrl(obj.getString("photo"));

        // A null or empty registration ID skips the server check and logs in locally; otherwise
        // navigation waits for loginCheck's response.
        String registrationId = JPushInterface.getRegistrationID(ac);
        if (!TextUtils.isEmpty(registrationId)) {
            loginCheck(registrationId, ac);
        } else {
            DialogUtil.cancleLoadingDialog();
            // The flag is written before MainActivity starts, and finish() removes the calling
            // activity so Back does not return to it.
            SharedPrefUtil.setLogined(true);
            ActivityUtil.startActivity(ac, MainActivity.class);
            ac.finish();
        }

    }

    private static void loginCheck(String registrationId, final Activity ac) {
        HttpUtil.loginCheck(getCustomerId(), registrationId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                DialogUtil.cancleLoadingDialog();
                try {
                    JSONObject obj = JsonUtil.parseToJsonObj(s);
                    if (JsonUtil.isSuccess(obj)) {
                        // Only a reply that JsonUtil.isSuccess accepts marks the user logged in
                        // and opens MainActivity; any other reply, or an exception caught below,
                        // leaves the user on the calling activity with is_logined unchanged.
                        SharedPrefUtil.setLogined(true);
                        ActivityUtil.startActivity(ac, MainActivity.class);
                        ac.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request only closes the dialog; the profile fields stored earlier stay
                // in place.
                DialogUtil.cancleLoadingDialog();
            }
        });
    }
}
