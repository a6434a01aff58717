/*
 * Static helpers that read and write typed values in one private preferences file named by NAME.
 * The file is looked up from the application context on every call, so SDKBaseApplication's
 * context must be available first. Getters return the given default when the key is absent.
 * Setters use commit(), which writes to disk synchronously on the calling thread; its success
 * result is ignored.
 */
package com.valvolia.opensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvolia.opensdk.base.SDKBaseApplication;

public class SharedPreferencesHelper {

    private static String NAME = "Valvolia";

    public static void setStringValue(String name , String value) {
        SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(name, value);
        edit.commit();
    }

    public static String getStringValue(String name , String defaultValue){
        SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getString(name, defaultValue);
    }


    public static void setBoolValue(String name , Boolean value) {
        SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        edit.putBoolean(name, value);
        edit.commit();
    }

    public static boolean getBoolValue(String name , Boolean defaultValue){
        SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(name, defaultValue);
    }

    public static void setIntValue(String name , int value) {
        SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(name, value);
        edit.commit();
    }

    public static int getIntValue(String name , int defaultValue){
        SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // If the key holds a value of another type, getInt throws ClassCastException instead of
        // returning the default.
        return sp.getInt(name, defaultValue);
    }


}
