/*
 * Tracks whether a menu item should show a new-content badge, storing one BadgeInfo per key as
 * JSON in the Badge_Settings private preferences. initBadge creates or replaces a key's record,
 * isShowBadge reads the record to decide, and viewBadge counts views by rewriting it. Each call
 * parses the JSON afresh with Gson and keeps no state in memory. A record with child keys defers
 * to those children, while a leaf record uses either its expiry time or its view count.
 */
package com.welsaro.base.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.Expose;
import logging.Logger;

public class BadgeInfo {
    private static final String CLASSNAME = BadgeInfo.class.getSimpleName();
    /**
     * The Z in this pattern is a quoted literal, not a time zone, so a stored expiredTime is read
     * in the device's default time zone rather than as UTC.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    public static final String PF_BADGE_SETTINGS = "Badge_Settings";

    @Expose
    private String key;
    @Expose
    private int version;
    @Expose
    private int viewCount;
    @Expose
    private int expiredViewCount;
    @Expose
    private String expiredTime;
    @Expose
    private List<String> childList;

    /**
     * Writes a fresh record for pKey unless a stored record parses and has the same version. The
     * new record starts with viewCount 0, so changing the version resets the view count.
     */
    public static void initBadge(final Context pContext, final String pKey, int pVersion, int pExpiredViewCount, String pExpiredTime, final String... pChild) {
        if (pContext == null || TextUtils.isEmpty(pKey)) {
            return;
        }

        SharedPreferences prefs = pContext.getSharedPreferences(PF_BADGE_SETTINGS, Context.MODE_PRIVATE);

        String jsonBadge = prefs.getString(pKey, "");
        if (!TextUtils.isEmpty(jsonBadge)) {
            try {
                Gson gsonParser = new Gson();
                BadgeInfo badgeInfo = gsonParser.fromJson(jsonBadge, BadgeInfo.class);
                // same version return;
                if (badgeInfo.version == pVersion) {
                    return;
                }
            } catch (Exception e) {
                Logger.getInstance().log(CLASSNAME, "isShowBadge JsonSyntaxException " + e.getMessage());
            }
        }

        try {
            BadgeInfo badgeInfo = new BadgeInfo();
            badgeInfo.version = pVersion;
            badgeInfo.key = pKey;
            // With no child arguments the varargs array is empty, not null, so childList becomes
            // an empty list and isShowBadge treats the key as a leaf; null comes only from an
            // explicit null argument.
            if (pChild != null) {
                badgeInfo.childList = Arrays.asList(pChild);
            } else {
                badgeInfo. childList = null;
            }
            badgeInfo.expiredViewCount = pExpiredViewCount;
            badgeInfo.expiredTime = pExpiredTime;
            Gson gsonParser = new Gson();
            String jsonUpdateBadge = gsonParser.toJson(badgeInfo);
            SharedPreferences.Editor badgeEditor = prefs.edit();
            badgeEditor.putString(pKey, jsonUpdateBadge);
            badgeEditor.apply();
        } catch (Exception e) {
            Logger.getInstance().log(CLASSNAME, "isShowBadge JsonSyntaxException " + e.getMessage());
        }
    }

    /**
     * @param pKey 子選單的key
     * @return 回傳選單是否要顯示badge
     */
    public static boolean isShowBadge(final Context pContext, final String pKey) {
        // A missing context, an empty key or a missing record each answer false, so a key must be
        // set up with initBadge before it can show a badge.
        if (pContext == null || TextUtils.isEmpty(pKey)) {
            return false;
        }

        SharedPreferences prefs = pContext.getSharedPreferences(PF_BADGE_SETTINGS, Context.MODE_PRIVATE);
        String jsonBadge = prefs.getString(pKey, "");
        if (TextUtils.isEmpty(jsonBadge)) {
            // not found badge need remove
            return false;
        }

        try {
            Gson gsonParser = new Gson();
            BadgeInfo badgeInfo = gsonParser.fromJson(jsonBadge, BadgeInfo.class);
            // A key with children ignores its own time and count; it shows a badge only while one
            // of its child keys does, checked recursively and stopping at the first true.
            if (badgeInfo.childList != null && badgeInfo.childList.size() > 0) {
                // option 2 子選單有新的 return true
                for (String child : badgeInfo.childList) {
                    if (!TextUtils.isEmpty(child)) {
                        boolean newItem = isShowBadge(pContext, child);
                        if (newItem) {
                            return true;
                        }
                    } else {
                        continue;
                    }
                }
                // not child show badge
                return false;
            } else {
                // option 1 有設定時間: 超過設定時間 return true; 否則 顯示次數 沒到最大的話 return true
                if (!TextUtils.isEmpty(badgeInfo.expiredTime)) {
                    try {
                        // When expiredTime parses, the answer depends only on the clock and is
                        // true once the current time passes that instant; a parse failure falls
                        // through to the view-count rule.
                        Date expiredDate = DATE_FORMAT.parse(badgeInfo.expiredTime);
                        long expiredTimeMillis = expiredDate.getTime();
                        long nowTimeMillis = System.currentTimeMillis();
                        return nowTimeMillis > expiredTimeMillis;
                    } catch (ParseException e) {
                        Logger.getInstance().log(CLASSNAME, "isShowBadge ParseException for date " + e.getMessage());
                    }
                }
                // For example, expiredViewCount 3 shows the badge for viewCount 0 to 3, so four
                // viewBadge calls reach 4 and hide it; expiredViewCount 0 never shows a badge.
                return badgeInfo.viewCount <= badgeInfo.expiredViewCount && badgeInfo.expiredViewCount != 0;
            }
        } catch (Exception e) {
            Logger.getInstance().log(CLASSNAME, "isShowBadge JsonSyntaxException " + e.getMessage());
            return false;
        }

    }

    /**
     * 有觀看到新版的更新
     */
    public static void viewBadge(final Context pContext, final String pKey) {
        // Increments the stored viewCount for pKey and writes the record back; it does nothing if
        // the key has no record.
        if (pContext == null || TextUtils.isEmpty(pKey)) {
            return;
        }

        SharedPreferences prefs = pContext.getSharedPreferences(PF_BADGE_SETTINGS, Context.MODE_PRIVATE);

        String jsonBadge = prefs.getString(pKey, "");
        if (TextUtils.isEmpty(jsonBadge)) {
            return;
        }

        try {
            Gson gsonParser = new Gson();
            BadgeInfo badgeInfo = gsonParser.fromJson(jsonBadge, BadgeInfo.class);
            // The count stops at expiredViewCount + 1, the first value that hides the badge, so
            // repeated views cannot push it higher. For parent keys and time-based records the
            // count is stored but never consulted.
            if (badgeInfo.viewCount <= badgeInfo.expiredViewCount) {
                // view count+1
                badgeInfo.viewCount = badgeInfo.viewCount + 1;
            }
            String jsonUpdateBadge = gsonParser.toJson(badgeInfo);
            SharedPreferences.Editor badgeEditor = prefs.edit();
            badgeEditor.putString(pKey, jsonUpdateBadge);
            badgeEditor.apply();
        } catch (Exception e) {
            Logger.getInstance().log(CLASSNAME, "isShowBadge JsonSyntaxException " + e.getMessage());
        }
    }

    public List<String> getChildList() {
        return childList;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public int getExpiredViewCount() {
        return expiredViewCount;
    }

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setChildList(List<String> childList) {
        this.childList = childList;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setExpiredViewCount(int expiredViewCount) {
        this.expiredViewCount = expiredViewCount;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
