/*
 * Typed accessors over the app's shared preferences for audio-input choices, connected device
 * names and capability data, app identity and various feature flags. Instances hold no state, so
 * any two AppConfig objects read and write the same stored values; the two device capability
 * records are stored as Gson JSON strings, everything else as plain int, boolean or string values.
 */
package com.valvolia.libraryjiayzsdk.db;

import com.google.gson.Gson;
import com.valvolia.libraryjiayzsdk.beans.DviceSuportParam;
import com.valvolia.opensdk.utils.SharedPreferencesHelper;

/**
 * Each getter/setter pair reads and writes one key through SharedPreferencesHelper, and the getter's second argument
 * is its default. Renaming a key string orphans the value already stored under the old key.
 */
public class AppConfig {


    public void setAudioSource(int audioSource) {
        SharedPreferencesHelper.setIntValue("audioSource", audioSource);
    }

    /**
     * Returns 1 when no audio source has ever been saved.
     */
    public int getAudioSource() {
        return SharedPreferencesHelper.getIntValue("audioSource", 1);
    }

    /**
     * -1 means no microphone has been chosen yet.
     */
    public int getCurrentMIC() {
        return SharedPreferencesHelper.getIntValue("currentMic", -1);
    }

    public void setCurrentMIC(int mic) {
        SharedPreferencesHelper.setIntValue("currentMic", mic);
    }

    public void setEarphoneMIC(Boolean status) {
        SharedPreferencesHelper.setBoolValue("EarphoneMIC", status);
    }

    public Boolean getEarphoneMIC() {
        return SharedPreferencesHelper.getBoolValue("EarphoneMIC", false);
    }

    public void setLightingMIC(Boolean status) {
        SharedPreferencesHelper.setBoolValue("LightingMIC", status);
    }

    public Boolean getLightingMIC() {
        return SharedPreferencesHelper.getBoolValue("LightingMIC", false);
    }

    /**
     * Name of the connected Bluetooth device; an empty string is returned until one is saved.
     */
    public void setBleName(String name) {
        SharedPreferencesHelper.setStringValue("bleName", name);
    }

    public String getBleName() {
        return SharedPreferencesHelper.getStringValue("bleName", "");
    }

    public void setUSBName(String name) {
        SharedPreferencesHelper.setStringValue("usbName", name);
    }

    public String getUSBName() {
        return SharedPreferencesHelper.getStringValue("usbName", "");
    }

    public void setBleMIC(Boolean status) {
        SharedPreferencesHelper.setBoolValue("BleMIC", status);
    }

    public Boolean getBleMIC() {
        return SharedPreferencesHelper.getBoolValue("BleMIC", false);
    }

    /**
     * Serializes the whole object to JSON with a fresh Gson; renaming fields in DviceSuportParam
     * later leaves those fields at their defaults when older JSON is read back, since Gson ignores
     * unknown keys.
     */
    public void saveSupportParam(DviceSuportParam param) {
        Gson gson = new Gson();
        String json = gson.toJson(param);
        SharedPreferencesHelper.setStringValue("device", json);
    }

    public DviceSuportParam getSupportParam() {
        Gson gson = new Gson();
        // With nothing saved the default is an empty string, which Gson turns into null, so
        // callers must expect null from this method.
        if (SharedPreferencesHelper.getStringValue("device", "") != null) {
            return gson.fromJson(SharedPreferencesHelper.getStringValue("device", ""), DviceSuportParam.class);
        } else {
            return null;
        }

    }

    /**
     * Kept under its own key, "usbdevice", so USB capability data never overwrites the data saved
     * by saveSupportParam.
     */
    public void saveUSBSupportParam(DviceSuportParam param) {
        Gson gson = new Gson();
        String json = gson.toJson(param);
        SharedPreferencesHelper.setStringValue("usbdevice", json);
    }

    /**
     * Same reading rules as getSupportParam: null when nothing has been saved under "usbdevice".
     */
    public DviceSuportParam getUSBSupportParam() {
        Gson gson = new Gson();
        if (SharedPreferencesHelper.getStringValue("usbdevice", "") != null) {
            return gson.fromJson(SharedPreferencesHelper.getStringValue("usbdevice", ""), DviceSuportParam.class);
        } else {
            return null;
        }

    }

    /**
     * Stored name, not the packaged label; empty until setAppName is called.
     */
    public String getAppName() {
        return SharedPreferencesHelper.getStringValue("app_name", "");
    }

    public void setAppName(String name) {
        SharedPreferencesHelper.setStringValue("app_name", name);
    }

    /**
     * Empty string until setApiKey stores a value.
     */
    public String getApiKey() {
        return SharedPreferencesHelper.getStringValue("ApiKey", "");
    }

    public void setApiKey(String name) {
        SharedPreferencesHelper.setStringValue("ApiKey", name);
    }


    /**
     * Defaults to true, so a fresh install reports a first run until setFirstRun(false) is called.
     */
    public boolean getFirstRun() {
        return SharedPreferencesHelper.getBoolValue("isfirst", true);
    }

    /**
     * <p>
     * true :第一次运行
     * flase :不是第一次运行
     *
     * @param bool
     */

    public void setFirstRun(Boolean bool) {
        SharedPreferencesHelper.setBoolValue("isfirst", bool);
    }

    /**
     * 降噪模式
     */
    public int getMicOrigin() {
        // 0 is returned when no mode has been stored.
        return SharedPreferencesHelper.getIntValue("mic_origin", 0);
    }

    public void setMicOrigin(int value) {
        SharedPreferencesHelper.setIntValue("mic_origin", value);
    }


    /**
     * 某个功能 收费相关的变量
     */
    public int getJiazaoGrad() {
        // Both this and getRenSheng default to 0 when nothing has been stored.
        return SharedPreferencesHelper.getIntValue("JiazaoGrad", 0);
    }

    public void setJiazaoGrad(int value) {
        SharedPreferencesHelper.setIntValue("JiazaoGrad", value);
    }

    public int getRenSheng() {
        return SharedPreferencesHelper.getIntValue("RenSheng", 0);
    }

    public void setRenSheng(int value) {
        SharedPreferencesHelper.setIntValue("RenSheng", value);
    }


    /**
     * 系统语言环境 0 自动模式
     *
     * @return
     */
    public int getLanguage() {
        return SharedPreferencesHelper.getIntValue("language_mode", 0);
    }

    public void setLanguage(int mode) {
        SharedPreferencesHelper.setIntValue("language_mode", mode);
    }


    //试听完是否播放下一首
    public boolean getIsRecordPlay() {
        // Defaults to false, so the next track is not played unless the flag was set.
        return SharedPreferencesHelper.getBoolValue("record_play", false);

    }

    public void setIsRecordPlay(boolean mode) {
        SharedPreferencesHelper.setBoolValue("record_play", mode);
    }

    //盲测模式 是否添加语音提示
    public boolean getAddVoiceTip() {
        // False by default; only setAddVoiceTip(true) turns it on.
        return SharedPreferencesHelper.getBoolValue("voice_tip", false);

    }

    public void setAddVoiceTip(boolean mode) {
        SharedPreferencesHelper.setBoolValue("voice_tip", mode);
    }


    //盲测模式 是否允许长暂停盲测
    public boolean getLongPause() {
        // False by default.
        return SharedPreferencesHelper.getBoolValue("long_pause", false);

    }

    public void setLongPause(boolean mode) {
        SharedPreferencesHelper.setBoolValue("long_pause", mode);
    }

    /**
     * 有声书跟读 手环幸运
     */
    public boolean getBandLuck() {
        // False by default.
        return SharedPreferencesHelper.getBoolValue("band_luck", false);

    }

    public void setBandLuck(boolean mode) {
        SharedPreferencesHelper.setBoolValue("band_luck", mode);
    }


    /**
     * 开机快速指引
     */
    public boolean getShowGuide() {
        // False by default, so the guide flag reads unset on a fresh install.
        return SharedPreferencesHelper.getBoolValue("show_guide", false);

    }

    public void setShowGuide(boolean mode) {
        SharedPreferencesHelper.setBoolValue("show_guide", mode);
    }

    /**
     * 设置是否打电话
     */
    public int getCallState() {
        // 0 is returned until setCallState stores another value.
        return SharedPreferencesHelper.getIntValue("CallState", 0);
    }

    public void setCallState(int mode) {
        SharedPreferencesHelper.setIntValue("CallState", mode);
    }
}
