/*
 * Writes and reads single values in one private preferences file named by FILE_NAME. Each method
 * picks the typed SharedPreferences call from the runtime class of the value it is given
 * (setParam) or of the default (getParam). Only String, Integer, Boolean, Float and Long are
 * handled. A value is read back by passing a default of the same type as the one it was stored
 * with.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_date";

    /**
     * 利用SharedPreferences存储简单数据
     *
     * @param context
     * @param key
     * @param object
     */
    public static void setParam(Context context, String key, Object object) {
        // Dispatch uses the simple class name, so a null object throws here. Any other type, such
        // as Double, is not written, although commit still runs.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    /**
     * 从SharedPreferences读取内容
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // The default's type decides which getter runs: a default of 0 boxes to Integer and calls
        // getInt. A key stored under a different type makes that getter throw ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Reached only for a default of an unsupported type, so callers that call toString on the
        // result must pass one of the five types.
        return null;
    }
}
