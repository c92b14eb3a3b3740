/*
 * Holds process-wide state for the app: the Application instance and its context in static fields,
 * a lazily opened per-user database, and the server-environment flag. onCreate stores those
 * statics, initialises the JPush client and the image loader, and sets the LogUtils level
 * switches. The tag and alias helpers forward to JPush with a callback that only logs the result.
 * setTags, setAlias, clearAliasAndTags and getDbUtils use the static context, so they rely on
 * onCreate having run.
 */
package com.galnevo.galnevo.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.util.ImageLoaderUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashSet;
import java.util.Set;

public class AApplication extends Application {

    private static AApplication instance;
    private static Context appContext;
    /**
     * onCreate assigns false before choosing the log switches, so after startup isDebugMode
     * reports false.
     */
    private static boolean debugMode = true;

    /** Database */
    private static DbUtils dbUtils;

    @Override
    public void onCreate() {
        LogUtils.d("[ExampleApplication] onCreate");
        super.onCreate();

        // Assigned first so that getInstance returns this system-created instance.
        instance = this;
        appContext = getApplicationContext();

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        ImageLoaderUtils.initImageLoader(getApplicationContext());

        // Because the flag is false at this point, the else branch runs and every LogUtils level
        // is turned off.
        debugMode = false;
        if (debugMode) {
            LogUtils.allowD = true;
            LogUtils.allowE = true;
            LogUtils.allowI = true;
            LogUtils.allowV = true;
            LogUtils.allowW = true;
        } else {
            LogUtils.allowD = false;
            LogUtils.allowE = false;
            LogUtils.allowI = false;
            LogUtils.allowV = false;
            LogUtils.allowW = false;
        }
    }

    public synchronized static AApplication getInstance() {
        if (instance == null) {
            instance = new AApplication();
        }
        return instance;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * A HashSet drops duplicate tags, e.g. {"a","a","b"} sends two tags. A null array throws
     * NullPointerException at tagArray.length.
     */
    public void setTags(String [] tagArray){
        Set<String> tags = new HashSet<String>();

        for (int i = 0; i < tagArray.length; i++) {
            tags.add(tagArray[i]);
        }
        JPushInterface.setTags(appContext, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
                LogUtils.d("gotResult,status="+arg0);
                LogUtils.d("gotResult,alias="+arg1);
                LogUtils.d("gotResult,tags="+arg2);
            }
        });
    }

    public void setAlias(String alias){
        JPushInterface.setAlias(appContext, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
                LogUtils.d("gotResult,status="+arg0);
                LogUtils.d("gotResult,alias="+arg1);
                LogUtils.d("gotResult,tags="+arg2);
            }
        });
    }

    public void clearAliasAndTags(){
        // An empty alias and an empty tag set replace whatever setAlias and setTags registered
        // earlier.
        JPushInterface.setAliasAndTags(appContext, "", new HashSet<String>());
    }

    public DisplayImageOptions getNoPhotoOptions() {
        return ImageLoaderUtils.getDisplayOptions(R.drawable.nophoto);
    }

    public DisplayImageOptions getImageOptions(int defaultImgId) {
        return ImageLoaderUtils.getDisplayOptions(defaultImgId);
    }

    public DbUtils getDbUtils() {
        // The database name comes from login field 1, or "0" when nobody is logged in. For
        // example, user 42 gets "42.db".
        SharedPrefs loginPrefs = new SharedPrefs(appContext, "loginsp");

        String userid = "0";
        if( loginPrefs.isLoggedIn() ){
            userid = loginPrefs.getLoginField(1);
        }

        // The user id only matters when no database is cached. Once it is opened, later calls
        // return the same instance whoever is logged in, until closeDb sets it back to null.
        if (dbUtils == null) {
            // Opens version 2 of the database with a null upgrade listener.
            dbUtils = DbUtils.create(instance, userid+".db", 2, null);
            dbUtils.configAllowTransaction(true);
            dbUtils.configDebug(true);
        }
        return dbUtils;
    }

    public void closeDb(){
        if (dbUtils != null) {
            dbUtils.close();
            dbUtils = null;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public boolean isTestEnv(){
        // The flag is kept in the private "serverConfig" preferences and defaults to true when
        // never set.
        return getSharedPreferences("serverConfig", MODE_PRIVATE).getBoolean("isTest", true);
    }

    public void setTestEnv( boolean flag ){
        // commit writes synchronously, so the new value is stored before My_SwitchingEnvironment
        // goes on to reset the base URL.
        getSharedPreferences("serverConfig", MODE_PRIVATE).edit().putBoolean("isTest", flag).commit();
    }
}
