/*
 * Static helpers shared across the SDK: logging that is off until enabled, lookup of resource ids
 * by name, and reading the init.properties asset. Both asset readers open and parse the file again
 * on each call, with nothing cached, and throw IOException when the asset cannot be opened or
 * holds no entries. loadInitParams copies many keys into an InitParam at once, while
 * getInitPropertiesValueByKey reads a single key as text.
 */
package com.game.sdk;

import android.content.Context;
import android.util.Log;

import com.game.sdk.pojo.InitParam;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {
    /**
     * Fixed tag for every message written by log().
     */
    private static String TAG = "Passport";
    /**
     * Static and shared by all callers; it starts false, so log() prints nothing until
     * setlog(true) is called.
     */
    private static boolean mCanLog = false;

    public static void setlog(boolean canLog) {
        mCanLog = canLog;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app's own
     * package; for example getId(ctx, "title", "id") looks up R.id.title.
     */
    public static int getId(Context context, String idName, String type) {
        return context.getResources().getIdentifier(idName, type, context.getPackageName());
    }

    public static void log(String message) {
        if (mCanLog) {
            // Written at error level under TAG, and only while logging is enabled.
            Log.e(TAG, message);
        }
    }

    /**
     * Copies values from the init.properties asset into initParam. A key absent from the file
     * leaves the matching field as it was. Throws IOException when the asset is missing or has no
     * entries, or when initParam is null.
     */
    public static void loadInitParams(final Context context, InitParam initParam) throws IOException {
        Properties prop = new Properties();
        InputStream inputStream = context.getAssets().open("init.properties");
        prop.load(inputStream);
        inputStream.close();
        // A file that holds only comments or blank lines also loads as empty and is rejected here.
        if (prop.isEmpty()) {
            throw new IOException();
        }
        // This check runs only after the asset has been read, so a null target still costs one
        // file read.
        if (initParam == null) {
            throw new IOException("initParam is null");
        }
        // Each key below is looked up separately and copied only when present, so any number of
        // keys may be left out without clearing earlier values.
        String temp = prop.getProperty("appId");
        if (temp != null) {
            initParam.setAppId(temp);
        }
        temp = prop.getProperty("passportKey");
        if (temp != null) {
            initParam.setPassportKey(temp);
        }
        temp = prop.getProperty("passportSecret");
        if (temp != null) {
            initParam.setPassportSecret(temp);
        }
        // Property keys are case-sensitive: this reads the lowercase key "paykey", so an entry
        // spelled "payKey" would not be picked up.
        temp = prop.getProperty("paykey");
        if (temp != null) {
            initParam.setPayKey(temp);
        }
        temp = prop.getProperty("paySecret");
        if (temp != null) {
            initParam.setPaySecret(temp);
        }
        temp = prop.getProperty("channelAppId");
        if (temp != null) {
            initParam.setChannelAppId(temp);
        }
        temp = prop.getProperty("channelAppKey");
        if (temp != null) {
            initParam.setChannelAppKey(temp);
        }
        temp = prop.getProperty("channelPayId");
        if (temp != null) {
            initParam.setChannelPayId(temp);
        }
        temp = prop.getProperty("channelPayKey");
        if (temp != null) {
            initParam.setChannelPayKey(temp);
        }
        temp = prop.getProperty("channelServerId");
        if (temp != null) {
            initParam.setChannelServerId(temp);
        }
        temp = prop.getProperty("channelGameId");
        if (temp != null) {
            initParam.setChannelGameId(temp);
        }
        temp = prop.getProperty("channelUserId");
        if (temp != null) {
            initParam.setChannelUserId(temp);
        }
        temp = prop.getProperty("channelMerchantId");
        if (temp != null) {
            initParam.setChannelMerchantId(temp);
        }
        // Both RSA values are copied as plain strings; nothing here parses or checks their format.
        temp = prop.getProperty("channelRsaPrivate");
        if (temp != null) {
            initParam.setChannelRsaPrivate(temp);
        }
        temp = prop.getProperty("channelRsaPublic");
        if (temp != null) {
            initParam.setChannelRsaPublic(temp);
        }
        temp = prop.getProperty("dwSecret");
        if (temp != null) {
            initParam.setDwSecret(temp);
        }
        temp = prop.getProperty("dwProject");
        if (temp != null) {
            initParam.setDwProject(temp);
        }
        temp = prop.getProperty("dwSource");
        if (temp != null) {
            initParam.setDwSource(temp);
        }
        temp = prop.getProperty("dwChannelId");
        if (temp != null) {
            initParam.setDwChannelId(temp);
        }
        temp = prop.getProperty("pbChannel");
        if (temp != null) {
            initParam.setPbChannel(temp);
        }
        temp = prop.getProperty("prChannel");
        if (temp != null) {
            initParam.setPrChannel(temp);
        }
        temp = prop.getProperty("prPayKind");
        if (temp != null) {
            initParam.setPrPayKind(temp);
        }
    }

    /**
     * Reads one key from the same asset, with the same IOException on a missing or empty file; for
     * example, getInitPropertiesValueByKey(ctx, "appId") returns that entry's text.
     */
    public static String getInitPropertiesValueByKey(final Context context, String key) throws IOException {
        Properties prop = new Properties();
        InputStream inputStream = context.getAssets().open("init.properties");
        prop.load(inputStream);
        inputStream.close();
        if (prop.isEmpty()) {
            throw new IOException();
        }
        String p = prop.getProperty(key);
        // An absent key and a key with an empty value both come back as "", so callers cannot tell
        // them apart.
        if (p == null) {
            p = "";
        }
        return p;
    }
}
