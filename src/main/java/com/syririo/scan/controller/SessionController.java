/*
 * Keeps one private SharedPreferences file named by PREF_NAME, so the app can hold camera
 * settings, push-notification switches, start-up flags and signed-in account fields across
 * launches. The constructor opens the file and a single editor that all setters reuse. Each setter
 * puts one value and commits at once, so nothing stays pending between calls. Getters read
 * straight from the preferences with a fallback chosen per key, and createSession writes a full
 * set of starting values. Generic savePref and getX overloads reach any key, including the public
 * key constants, with the same commit-per-write pattern.
 */
package com.syririo.scan.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionController {
    /*
     * Constants
     */
    private static final String PREF_NAME = "LearnScan";
    /**
     * Keys in this group are private and are normally reached through their own setters and
     * getters. The generic accessors can still reach them if given the same literal string.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String IS_APP_START = "IsAppStart";
    private static final String IS_PERMISSION = "IsPermission";
    private static final String IS_TUTORIAL = "IsTutorial";
    private static final String IS_LOCK = "IsLock";
    /**
     * Public keys can also be passed to the generic savePref and getBoolean/getString/getInt
     * accessors. The reader must match the stored type, because SharedPreferences throws
     * ClassCastException when a key holds a different type.
     */
    public static final String IS_PREVIEW = "IsPreview";
    public static final String IS_DATE = "IsDate";
    public static final String IS_SOUND = "IsSound";
    public static final String IS_TIMER = "IsTimer";
    public static final String IS_TITLE = "IsTitle";

    public static final String IS_PUSH = "IsPush";
    public static final String IS_PUSH_SOUND = "IsPushSound";
    public static final String IS_PUSH_VIBRATE = "IsPushVibrate";
    public static final String IS_PUSH_POPUP = "IsPushPopup";
    /**
     * createSession does not write this flag, so its value survives a reset.
     */
    public static final String IS_USEREMAIL_SAVED = "IsUserEmailSaved";

    public static final String IS_ASPECT11 = "IsAspect11";
    public static final String IS_EXPOSURE = "IsExposure";
    public static final String IS_HORIZONTAL = "IsHorizontal";

    public static final String IS_FRONTCAMERA = "IsFrontCamera";
    public static final String IS_FLASH = "IsFlash";

    public static final String KEY_LANG = "lang";
    public static final String KEY_SOUND = "soundIdx";
    public static final String KEY_PREVIEW_GRID = "previewGrid";
    public static final String KEY_TITLE = "titleTxt";
    /**
     * Holds an int timer index. The boolean switch lives under the separate IS_TIMER key, and both
     * getTimer and getTimerIdx read this int key.
     */
    public static final String KEY_TIMER = "timerIdx";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_REGID = "regid";
    public static final String KEY_USERIDX = "userIdx";
    public static final String KEY_APPIDX = "appIdx";
    public static final String KEY_USERNAME = "userName";
    /**
     * createSession stores an empty string here. setUserPwd removes the key, after which
     * getUserPwd returns null.
     */
    public static final String KEY_USERPWD = "userPwd";
    public static final String KEY_USERMODEL = "userModel";
    public static final String KEY_ACADEMY_IDX = "academyIdx";
    public static final String KEY_ACADEMY_NAME = "academyName";
    public static final String KEY_USERPHONE_NUMBER = "userPhoneNumber";

    public static final String KEY_USEREMAIL = "userEmail";
    public static final String KEY_PROFILE_STATE_MESSAGE = "profileStateMessage";
    public static final String KEY_PROFILE_PATH = "profilePath";
    public static final String KEY_PROFILE_BG_PATH = "profileBgPath";

    /**
     * createSession seeds this with flash_off, but getFlashValue falls back to 0 when the key is
     * absent. The value read therefore depends on whether createSession has run.
     */
    public static final String KEY_FLASH_VALUE = "flashValue";


    /*
     * Variables
     */
    SharedPreferences pref;
    /**
     * One editor is created in the constructor and shared by every writer. Each writer commits
     * right after its put, so edits from separate calls are never batched together.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;


    public SessionController(Context context) {
        this._context = context;
        // The editor must be obtained after pref, since it is created from it.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    /**
     * Create session
     * Store default data into shared preferences
     */
    public void createSession() {
        // Overwrites every key listed below. Calling it after sign-in therefore clears the token,
        // the user and academy fields and the login flag, and resets all camera and push settings.
        editor.putBoolean(IS_APP_START, false);
        editor.putBoolean(IS_PERMISSION, false);
        editor.putBoolean(IS_TUTORIAL, false);
        editor.putBoolean(IS_LOCK, false);
        editor.putBoolean(IS_LOGIN, false);

        // Preview and sound start enabled here, while their getters fall back to false. Before
        // this method first runs, both read as off.
        editor.putBoolean(IS_PREVIEW, true);
        editor.putBoolean(IS_TITLE, false);
        editor.putBoolean(IS_DATE, false);
        editor.putBoolean(IS_SOUND, true);
        editor.putBoolean(IS_FRONTCAMERA, false);
        editor.putBoolean(IS_TIMER, false);
        editor.putBoolean(IS_FLASH, false);

        // The push switches start on here, which matches the true fallback of their getters.
        editor.putBoolean(IS_PUSH, true);
        editor.putBoolean(IS_PUSH_POPUP, true);
        editor.putBoolean(IS_PUSH_SOUND, true);
        editor.putBoolean(IS_PUSH_VIBRATE, true);

        editor.putBoolean(IS_ASPECT11, false);
        editor.putBoolean(IS_EXPOSURE, false);
        editor.putBoolean(IS_HORIZONTAL, false);


        editor.putString(KEY_LANG, "");
        editor.putInt(KEY_SOUND, 0);
        // The title starts as Learn Scan, whereas getTitleTxt falls back to an empty string if the
        // key was never written.
        editor.putString(KEY_TITLE, "Learn Scan");
        editor.putInt(KEY_TIMER, 0);

        editor.putString(KEY_TOKEN, "");
        editor.putString(KEY_REGID, "");

        editor.putString(KEY_USERIDX, "");
        editor.putString(KEY_APPIDX, "");
        editor.putString(KEY_USERNAME, "");
        editor.putString(KEY_USEREMAIL, "");
        editor.putString(KEY_USERPWD, "");
        editor.putString(KEY_USERMODEL, "");
        editor.putString(KEY_USERPHONE_NUMBER, "");
        editor.putString(KEY_ACADEMY_IDX, "");
        editor.putString(KEY_ACADEMY_NAME, "");

        editor.putString(KEY_PROFILE_STATE_MESSAGE, "");

        editor.putString(KEY_PROFILE_PATH, "");
        editor.putString(KEY_PROFILE_BG_PATH, "");

        // An empty string is stored here, so after a reset getPreviewGrid returns that empty
        // string rather than its preference_grid_none fallback.
        editor.putString(KEY_PREVIEW_GRID, "");

        editor.putString(KEY_FLASH_VALUE, "flash_off");


        // commit writes to storage synchronously on the calling thread and returns whether it
        // succeeded. That result is ignored here and in every setter below.
        editor.commit();
    }

    /**
     * Each setter below writes one key and commits, storing the argument as given with no range or
     * content check.
     */
    public void setPreviewSession(boolean isChoice) {
        editor.putBoolean(IS_PREVIEW, isChoice);
        editor.commit();
    }

    public void setTitleSession(boolean isChoice) {
        editor.putBoolean(IS_TITLE, isChoice);
        editor.commit();
    }

    public void setDateSession(boolean isChoice) {
        editor.putBoolean(IS_DATE, isChoice);
        editor.commit();
    }

    public void setSoundSession(boolean isChoice) {
        editor.putBoolean(IS_SOUND, isChoice);
        editor.commit();
    }

    public void setFrontCameraSession(boolean isChoice) {
        editor.putBoolean(IS_FRONTCAMERA, isChoice);
        editor.commit();
    }

    /**
     * Toggles only the boolean timer switch. The chosen timer index is kept under KEY_TIMER
     * through setTimer.
     */
    public void setTimerSession(boolean isChoice) {
        editor.putBoolean(IS_TIMER, isChoice);
        editor.commit();
    }

    /**
     * Stores the on/off flash flag. The named flash mode string is kept apart through
     * setFlashValue.
     */
    public void setFlash(boolean isChoice) {
        editor.putBoolean(IS_FLASH, isChoice);
        editor.commit();
    }

    public void setPushSession(boolean isChoice) {
        editor.putBoolean(IS_PUSH, isChoice);
        editor.commit();
    }

    public void setPushPopupSession(boolean isChoice) {
        editor.putBoolean(IS_PUSH_POPUP, isChoice);
        editor.commit();
    }

    public void setPushSoundSession(boolean isChoice) {
        editor.putBoolean(IS_PUSH_SOUND, isChoice);
        editor.commit();
    }

    public void setPushVibrateSession(boolean isChoice) {
        editor.putBoolean(IS_PUSH_VIBRATE, isChoice);
        editor.commit();
    }

    public void setUserEmailSaved(boolean isChoice) {
        editor.putBoolean(IS_USEREMAIL_SAVED, isChoice);
        editor.commit();
    }

    public void setAspect11(boolean isChoice) {
        editor.putBoolean(IS_ASPECT11, isChoice);
        editor.commit();
    }

    public void setExposure(boolean isChoice) {
        editor.putBoolean(IS_EXPOSURE, isChoice);
        editor.commit();
    }

    public void setHorizontal(boolean isChoice) {
        editor.putBoolean(IS_HORIZONTAL, isChoice);
        editor.commit();
    }

    public void setLang(String lang) {
        editor.putString(KEY_LANG, lang);
        editor.commit();
    }

    public void setSoundIdxSession(int soundIdx) {
        editor.putInt(KEY_SOUND, soundIdx);
        editor.commit();
    }

    public void setPreviewGrid(String previewGridId) {
        editor.putString(KEY_PREVIEW_GRID, previewGridId);
        editor.commit();
    }

    public void setTitleTxtSession(String titleTxt) {
        editor.putString(KEY_TITLE, titleTxt);
        editor.commit();
    }

    public void setTimer(int timerIdx) {
        editor.putInt(KEY_TIMER, timerIdx);
        editor.commit();
    }

    /**
     * Passing null to putString removes the key, so a null argument makes getUserName return its
     * null fallback. The same holds for the other string setters.
     */
    public void setUserName(String userName) {
        editor.putString(KEY_USERNAME, userName);
        editor.commit();
    }

    public void setToken(String token) {
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public void setRegIdSession(String regID) {
        editor.putString(KEY_REGID, regID);
        editor.commit();
    }

    public void setUserIdx(String userIdx) {
        editor.putString(KEY_USERIDX, userIdx);
        editor.commit();
    }

    /**
     * The password is not kept on the phone (the stored login is the member idx and token), so
     * this removes any stored one instead of storing userPwd.
     */
    public void setUserPwd(String userPwd) {
        // After this commit getUserPwd returns null, even if createSession had stored an empty
        // string.
        editor.remove(KEY_USERPWD);
        editor.commit();
    }

    public void setUserModel(String userModel) {
        editor.putString(KEY_USERMODEL, userModel);
        editor.commit();
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        editor.putString(KEY_USERPHONE_NUMBER, userPhoneNumber);
        editor.commit();
    }

    public void setAcademyIdx(String academyIdx) {
        editor.putString(KEY_ACADEMY_IDX, academyIdx);
        editor.commit();
    }

    public void setAcademyName(String academyName) {
        editor.putString(KEY_ACADEMY_NAME, academyName);
        editor.commit();
    }

    public void setAppIdx(String appIdx) {
        editor.putString(KEY_APPIDX, appIdx);
        editor.commit();
    }

    public void setUserEmail(String userEmail) {
        editor.putString(KEY_USEREMAIL, userEmail);
        editor.commit();
    }

    public void setProfileStateMessage(String profileStateMessage) {
        editor.putString(KEY_PROFILE_STATE_MESSAGE, profileStateMessage);
        editor.commit();
    }

    public void setProfilePathSession(String path) {
        editor.putString(KEY_PROFILE_PATH, path);
        editor.commit();
    }

    public void setProfileBgPathSession(String path) {
        editor.putString(KEY_PROFILE_BG_PATH, path);
        editor.commit();
    }

    public void setAppStart(boolean isChioce) {
        editor.putBoolean(IS_APP_START, isChioce);
        editor.commit();
    }

    public void setPermission(boolean isChioce) {
        editor.putBoolean(IS_PERMISSION, isChioce);
        editor.commit();
    }

    public void setLoginSession(boolean isLogin) {
        // Only this setter and createSession write the login flag; the account-field setters do
        // not change it.
        editor.putBoolean(IS_LOGIN, isLogin);
        editor.commit();
    }

    public void setTutorialSession(boolean isChoice) {
        editor.putBoolean(IS_TUTORIAL, isChoice);
        editor.commit();
    }

    public void setLockSession(boolean isChoice) {
        editor.putBoolean(IS_LOCK, isChoice);
        editor.commit();
    }

    public void setFlashValue(String value) {
        editor.putString(KEY_FLASH_VALUE, value);
        editor.commit();
    }


    public boolean getPreviewSetting() {
        // Falls back to false when the key is absent, though createSession stores true.
        return pref.getBoolean(IS_PREVIEW, false);
    }

    public boolean getTitleSetting() {
        return pref.getBoolean(IS_TITLE, false);
    }

    public boolean getDateSetting() {
        return pref.getBoolean(IS_DATE, false);
    }

    public boolean getSoundSetting() {
        return pref.getBoolean(IS_SOUND, false);
    }

    public String getPreviewGrid() {
        // This fallback applies only while the key is missing. Once createSession has stored an
        // empty string, that empty string is returned instead.
        return pref.getString(KEY_PREVIEW_GRID, "preference_grid_none");
    }

    public boolean getFrontCameraSetting() {
        return pref.getBoolean(IS_FRONTCAMERA, false);
    }

    public boolean getTimerSetting() {
        return pref.getBoolean(IS_TIMER, false);
    }

    public int getTimer() {
        // Reads the same int key as getTimerIdx, so the two getters always agree.
        return pref.getInt(KEY_TIMER, 0);

    }

    public boolean getFlash() {
        return pref.getBoolean(IS_FLASH, false);
    }

    public String getFlashValue() {
        return pref.getString(KEY_FLASH_VALUE, "0");
    }



    public String getLang() {
        return pref.getString(KEY_LANG, "");
    }

    public int getSoundIdx() {
        return pref.getInt(KEY_SOUND, 0);
    }

    public String getTitleTxt() {
        return pref.getString(KEY_TITLE, "");
    }

    public int getTimerIdx() {
        return pref.getInt(KEY_TIMER, 0);
    }

    public String getUserIdx() {
        // Account getters fall back to null, unlike the settings getters. After createSession they
        // return empty strings instead, so a caller testing for a stored user may see either null
        // or an empty string.
        return pref.getString(KEY_USERIDX, null);
    }

    public String getUserPwd() {
        return pref.getString(KEY_USERPWD, null);
    }

    public String getUserModel() {
        return pref.getString(KEY_USERMODEL, null);
    }

    public String getUserPhoneNumber() {
        return pref.getString(KEY_USERPHONE_NUMBER, null);
    }

    public String getAcademyIdx() {
        return pref.getString(KEY_ACADEMY_IDX, null);
    }

    public String getAcademyName() {
        return pref.getString(KEY_ACADEMY_NAME, null);
    }

    public String getAppIdx() {
        return pref.getString(KEY_APPIDX, null);
    }

    public String getUserName() {
        return pref.getString(KEY_USERNAME, null);
    }

    public String getUserEmail() {
        return pref.getString(KEY_USEREMAIL, null);
    }

    public String getToken() {
        return pref.getString(KEY_TOKEN, null);
    }

    public String getProfileStateMessage() {
        return pref.getString(KEY_PROFILE_STATE_MESSAGE, null);
    }

    public String getProfilePath() {
        return pref.getString(KEY_PROFILE_PATH, null);
    }

    public String getProfileBgPath() {
        return pref.getString(KEY_PROFILE_BG_PATH, null);
    }

    public String getRegID() {
        return pref.getString(KEY_REGID, null);
    }

    public boolean isTutorialIn() {
        return pref.getBoolean(IS_TUTORIAL, false);
    }

    public boolean isLock() {
        return pref.getBoolean(IS_LOCK, false);
    }

    public boolean isPush() {
        // The push getters fall back to true, so notifications count as enabled even if
        // createSession never ran.
        return pref.getBoolean(IS_PUSH, true);
    }

    public boolean isPushPopup() {
        return pref.getBoolean(IS_PUSH_POPUP, true);
    }

    public boolean isPushSound() {
        return pref.getBoolean(IS_PUSH_SOUND, true);
    }

    public boolean isPushVibrate() {
        return pref.getBoolean(IS_PUSH_VIBRATE, true);
    }

    public boolean isAspect11() {
        return pref.getBoolean(IS_ASPECT11, false);
    }

    public boolean isExposure() {
        return pref.getBoolean(IS_EXPOSURE, false);
    }

    public boolean isHorizontal() {
        return pref.getBoolean(IS_HORIZONTAL, false);
    }

    public boolean isUserEmailSaved() {
        // Reads false until setUserEmailSaved writes a value, since createSession never seeds this
        // key.
        return pref.getBoolean(IS_USEREMAIL_SAVED, false);
    }

    public boolean isLoggedIn() {
        // Reports only the stored flag; it does not check that a token or user index is present.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isAppStart() {
        return pref.getBoolean(IS_APP_START, false);
    }

    public boolean isPermission() {
        return pref.getBoolean(IS_PERMISSION, false);
    }


    public void savePref(String key, boolean value) {
        // The overloads of savePref are chosen by the value type: savePref(key, 5) stores an int
        // and savePref(key, 5f) stores a float. A later read must use the matching getter.
        editor.putBoolean(key, value).commit();
    }


    // get boolean data from shared preferences
    public boolean getBoolean(String key) {
        // Unknown or never-written keys read as false.
        return pref.getBoolean(key, false);
    }

    // save string data into shared preferences
    public void savePref(String key, String value) {
        editor.putString(key, value).commit();
    }

    // get string data from shared preferences
    public String getString(String key) {
        // Falls back to an empty string, unlike the named account getters, which fall back to null
        // for the same keys.
        return pref.getString(key, "");
    }

    public String getString(String key, String def) {
        return pref.getString(key, def);
    }

    // save int data into shared preferences
    public void savePref(String key, int value) {
        editor.putInt(key, value).commit();
    }

    // get int data from shared preferences
    public int getInt(String key) {
        // An absent key reads as 0, matching the fallback used by getTimer and getSoundIdx.
        return pref.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return pref.getInt(key, def);
    }


    // save float data into shared preferences
    public void savePref(String key, float value) {
        // Floats are only reachable through these generic accessors; no named key in this class
        // stores one.
        editor.putFloat(key, value).commit();
    }

    // get float data from shared preferences
    public float getFloat(String key) {
        // An absent key reads as 0.0f. Use the two-argument overload when 0 is a meaningful stored
        // value and must be told apart from a missing key.
        return pref.getFloat(key, 0.0f);
    }

    public float getFloat(String key, float def) {
        return pref.getFloat(key, def);
    }

}
