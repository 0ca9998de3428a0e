/*
 * Persists a signed-in user's session details and a few app flags in one private SharedPreferences
 * file, which the constructor opens once. Each setter writes one key through the shared editor and
 * commits it at once. Each getter reads the same key back with its own default, so values survive
 * process restarts.
 */
package com.fendalor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * Zero equals Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "YellowLeafKey";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static String TAG= SessionManager.class.getSimpleName();
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor serves every setter. commit() writes synchronously, and its boolean result is
        // not checked.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public void setUserId(String id){
        // Passing null removes the key, so sessionUserId then returns its null default.
        editor.putString("KEY_LOGIN_ID",id);
        editor.commit();
    }
    public String sessionUserId(){
        return pref.getString("KEY_LOGIN_ID",null);
    }

    public void setUserMobile(String mobile){
        editor.putString("KEY_LOGIN_MOBILE",mobile);
        editor.commit();
    }

    public String sessionUserMobile(){
        return pref.getString("KEY_LOGIN_MOBILE",null);
    }

    public void setUserName(String name){
        editor.putString("KEY_LOGIN_NAME",name);
        editor.commit();
    }

    public String sessionUserName(){
        return pref.getString("KEY_LOGIN_NAME",null);
    }

    public void setUserEmail(String email){
        editor.putString("KEY_LOGIN_EMAIL",email);
        editor.commit();
    }

    public String sessionUserEmail(){
        return pref.getString("KEY_LOGIN_EMAIL",null);
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
     */
    public void setUpdate(Boolean b){
        editor.putBoolean("KEY_UPDATE",b);
        editor.commit();
    }

    /**
     * Defaults to true when nothing has been stored, as isFirstTimeLaunch does; the other boolean
     * getters default to false.
     */
    public boolean sessionUpdate(){
        return pref.getBoolean("KEY_UPDATE",true);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setFlag(boolean flag){
        editor.putBoolean("IS_FLAG",flag);
        editor.commit();
    }

    public boolean getFlag(){
        return pref.getBoolean("IS_FLAG",false);
    }

    public void setWalletAmt(String amt){
        editor.putString("KEY_WALLET_AMT",amt);
        editor.commit();
    }

    public String sessionWalletAmt(){
        return pref.getString("KEY_WALLET_AMT",null);
    }

    public void setReferralCode(String code){
        editor.putString("KEY_REFERRAL_CODE",code);
        editor.commit();
    }

    public String getReferralCode(){
        // Returns an empty string when unset, unlike the other string getters, which return null.
        return pref.getString("KEY_REFERRAL_CODE","");
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
