/*
 * Persists the currently selected FileBean as one JSON string under the "FileBean" preference key
 * and reads it back, using a single Gson created per instance. Passing null writes null instead of
 * JSON; the getter returns null whenever the stored string is null, including before any save.
 */
package com.valvolia.libraryjiayzsdk.db;

import com.google.gson.Gson;
import com.valvolia.opensdk.utils.SharedPreferencesHelper;
import com.valvolia.opensdk.bean.FileBean;

/**
 * 播放器设置数据模型
 */
public class PlayerSetting {
    private Gson gson;

    public PlayerSetting() {
        gson = new Gson();
    }

    public void saveCurentFilebean(FileBean filebean) {
        if (filebean != null) {
            String json = gson.toJson(filebean);
            SharedPreferencesHelper.setStringValue("FileBean", json);
        } else {
            SharedPreferencesHelper.setStringValue("FileBean", null);
        }
    }

    public FileBean getCurentFilebean() {
        FileBean bean = null;
        String json = SharedPreferencesHelper.getStringValue("FileBean", null);
        if (json != null) {
            bean = gson.fromJson(json, FileBean.class);
        }

        return bean;

    }


}
