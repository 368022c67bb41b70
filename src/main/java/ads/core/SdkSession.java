/*
 * Keeps process-wide SDK session data in one lazily created instance: app and device details, the
 * Android ID, a session id, and the app and user ids. init fills the user info from the
 * application context, reads ANDROID_ID, and attaches it only when the GDPR status is outside the
 * EU or approved by the user; applyAndroidId can attach it later. The app and user ids are cached
 * in fields and persisted through PreferencesManager, and their getters fall back to the stored
 * values. init must run before applyAndroidId, because userInfo stays null until init builds it.
 */
package ads.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import ir.tapsell.plus.model.AdNetworksInfo;
import ir.tapsell.plus.model.GdprEnum;
import ir.tapsell.plus.model.UserInfoBody;

import java.util.Locale;

public class SdkSession {
    public static SdkSession instance;
    public AdNetworksInfo adNetworksInfo;
    public String sessionId;
    public String androidId;
    public boolean androidIdSet;

    public String getUserId() {
        // A null field triggers a preferences read, so a value set through setUserId is returned
        // with no lookup; if nothing is stored, each call reads again.
        if (userId==null){
            userId=PreferencesManager.getInstance().getString("PREF_USER_ID");
        }
        return userId;
    }

    public String userId;
    public UserInfoBody userInfo;
    public String appId = null;

    public static SdkSession getInstance() {

        if (instance == null) {
            TapsellLogger.logDebugWithTag(false,"DataProvider","make instance");
            instance = new SdkSession();
        }
        return instance;
    }

    public SdkSession() {
        this.adNetworksInfo = new AdNetworksInfo();
    }

    public void init(Context context) {
        userInfo = buildUserInfo(context.getApplicationContext());
        androidId=Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // the android id is only attached when GDPR allows it
        GdprEnum gdprStatus = GdprManager.getGdprStatus();
        if (gdprStatus==GdprEnum.OUTSIDE_EU||gdprStatus== GdprEnum.USER_APPROVED){
            applyAndroidId();
        }
        // The session id holds the user agent string from AdUtils rather than a generated
        // identifier.
        sessionId=AdUtils.getUserAgent();
    }

    public void applyAndroidId(){
            // Requires init to have run first, since userInfo is null until then.
            this.userInfo.androidId=androidId;
            // Records that the id has actually been attached, separate from merely being read in
            // init.
            androidIdSet=true;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        PreferencesManager.getInstance().putString("PREF_USER_ID",userId);
    }

    public final UserInfoBody buildUserInfo(Context appContext) {
        UserInfoBody userInfoBody = new UserInfoBody();
        userInfoBody.deviceOs = "android";
        userInfoBody.developmentPlatform = "android";

        PackageInfo packageInfo = null;
        // A lookup failure is swallowed, and the version fields keep their default values.
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (Throwable ignored) {
        }
        if (packageInfo != null) {
            userInfoBody.appVersionCode = packageInfo.versionCode;
            userInfoBody.appVersionName = packageInfo.versionName;
        }

        userInfoBody.deviceManufacturer = Build.MANUFACTURER;
        userInfoBody.deviceBrand = Build.BRAND;
        userInfoBody.deviceModel = Build.MODEL;
        userInfoBody.packageName = appContext.getPackageName();
        // The display name is localised, for example "English" rather than the code "en".
        userInfoBody.deviceLanguage = Locale.getDefault().getDisplayLanguage();
        // This is the numeric API level, for example 33.
        userInfoBody.deviceOsVersion = Build.VERSION.SDK_INT;
        return userInfoBody;
    }

    public void setAppId(String appId) {
        // Null and empty ids are rejected before anything is assigned or persisted.
        if (appId==null){
            throw new RuntimeException("appId should not be null");
        }else if(appId.isEmpty()){
            throw new RuntimeException("appId should not be empty");
        }
        this.appId = appId;
        PreferencesManager.getInstance().putString("PREF_APP_ID",appId);
    }


    public String getAppId() {
        // Falls back to the persisted id; if none is stored, it reads again on every call.
        if (appId==null)
            appId=PreferencesManager.getInstance().getString("PREF_APP_ID");
        return appId;
    }
}
