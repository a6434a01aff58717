package com.valvolia.libraryjiayzsdk.db;

import com.google.gson.Gson;
import com.valvolia.libraryjiayzsdk.beans.DviceSuportParam;
import com.valvolia.libraryjiayzsdk.utils.Utils;

/**
 * Each getter/setter pair reads and writes one key through Utils, and the getter's second argument
 * is its default. Renaming a key string orphans the value already stored under the old key.
 */
public class AppConfig {


    public void setAudioSource(int audioSource) {
        Utils.setIntValue("audioSource", audioSource);
    }

    /**
     * Defaults to 1 when nothing has been saved, not to 0.
     */
    public int getAudioSource() {
        return Utils.getIntValue("audioSource", 1);
    }

    /**
     * Defaults to -1, so callers can tell "no microphone chosen" apart from microphone index 0.
     */
    public int getCurrentMIC() {
        return Utils.getIntValue("currentMic", -1);
    }

    public void setCurrentMIC(int mic) {
        Utils.setIntValue("currentMic", mic);
    }

    public void setEarphoneMIC(Boolean status) {
        Utils.setBoolValue("EarphoneMIC", status);
    }

    public Boolean getEarphoneMIC() {
        return Utils.getBoolValue("EarphoneMIC", false);
    }

    public void setLightingMIC(Boolean status) {
        Utils.setBoolValue("LightingMIC", status);
    }

    public Boolean getLightingMIC() {
        return Utils.getBoolValue("LightingMIC", false);
    }

    public void setBleName(String name) {
        Utils.setStringValue("bleName", name);
    }

    public String getBleName() {
        return Utils.getStringValue("bleName", "");
    }

    public void setUSBName(String name) {
        Utils.setStringValue("usbName", name);
    }

    public String getUSBName() {
        return Utils.getStringValue("usbName", "");
    }

    public void setBleMIC(Boolean status) {
        Utils.setBoolValue("BleMIC", status);
    }

    public Boolean getBleMIC() {
        return Utils.getBoolValue("BleMIC", false);
    }

    /**
     * The built-in device and the USB device are kept under separate keys ("device" and
     * "usbdevice"), so saving one never overwrites the other.
     */
    public void saveSupportParam(DviceSuportParam param) {
        Gson gson = new Gson();
        String json = gson.toJson(param);
        Utils.setStringValue("device", json);
    }

    public DviceSuportParam getSupportParam() {
        Gson gson = new Gson();
        if (Utils.getStringValue("device", "") != null) {
            // Gson.fromJson returns null for an empty string, so an empty stored value also yields
            // null here, not an empty object.
            return gson.fromJson(Utils.getStringValue("device", ""), DviceSuportParam.class);
        } else {
            return null;
        }

    }

    public void saveUSBSupportParam(DviceSuportParam param) {
        Gson gson = new Gson();
        String json = gson.toJson(param);
        Utils.setStringValue("usbdevice", json);
    }

    public DviceSuportParam getUSBSupportParam() {
        Gson gson = new Gson();
        if (Utils.getStringValue("usbdevice", "") != null) {
            return gson.fromJson(Utils.getStringValue("usbdevice", ""), DviceSuportParam.class);
        } else {
            return null;
        }

    }

    public String getAppName() {
        return Utils.getStringValue("app_name", "");
    }

    public void setAppName(String name) {
        Utils.setStringValue("app_name", name);
    }

    public String getApiKey() {
        return Utils.getStringValue("ApiKey", "");
    }

    public void setApiKey(String name) {
        Utils.setStringValue("ApiKey", name);
    }


    /**
     * Defaults to true, so a fresh install reads as a first run until setFirstRun(false) is
     * called.
     */
    public boolean getFirstRun() {
        return Utils.getBoolValue("isfirst", true);
    }

    /**
     * <p>
     * true :第一次运行
     * flase :不是第一次运行
     *
     * @param bool
     */

    public void setFirstRun(Boolean bool) {
        Utils.setBoolValue("isfirst", bool);
    }

    /**
     * 降噪模式
     */
    public int getMicOrigin() {
        return Utils.getIntValue("mic_origin", 0);
    }

    public void setMicOrigin(int value) {
        Utils.setIntValue("mic_origin", value);
    }


    /**
     * 某个功能 收费相关的变量
     */
    public int getJiazaoGrad() {
        return Utils.getIntValue("JiazaoGrad", 0);
    }

    public void setJiazaoGrad(int value) {
        Utils.setIntValue("JiazaoGrad", value);
    }

    public int getRenSheng() {
        return Utils.getIntValue("RenSheng", 0);
    }

    public void setRenSheng(int value) {
        Utils.setIntValue("RenSheng", value);
    }


    /**
     * 系统语言环境 0 自动模式
     *
     * @return
     */
    public int getLanguage() {
        return Utils.getIntValue("language_mode", 0);
    }

    public void setLanguage(int mode) {
        Utils.setIntValue("language_mode", mode);
    }


    //试听完是否播放下一首
    public boolean getIsRecordPlay() {
        return Utils.getBoolValue("record_play", false);

    }

    public void setIsRecordPlay(boolean mode) {
        Utils.setBoolValue("record_play", mode);
    }

    //盲测模式 是否添加语音提示
    public boolean getAddVoiceTip() {
        return Utils.getBoolValue("voice_tip", false);

    }

    public void setAddVoiceTip(boolean mode) {
        Utils.setBoolValue("voice_tip", mode);
    }


    //盲测模式 是否允许长暂停盲测
    public boolean getLongPause() {
        return Utils.getBoolValue("long_pause", false);

    }

    public void setLongPause(boolean mode) {
        Utils.setBoolValue("long_pause", mode);
    }

    /**
     * 有声书跟读 手环幸运
     */
    public boolean getBandLuck() {
        return Utils.getBoolValue("band_luck", false);

    }

    public void setBandLuck(boolean mode) {
        Utils.setBoolValue("band_luck", mode);
    }


    /**
     * 开机快速指引
     */
    public boolean getShowGuide() {
        return Utils.getBoolValue("show_guide", false);

    }

    public void setShowGuide(boolean mode) {
        Utils.setBoolValue("show_guide", mode);
    }

    /**
     * 设置是否打电话
     */
    public int getCallState() {
        return Utils.getIntValue("CallState", 0);
    }

    public void setCallState(int mode) {
        Utils.setIntValue("CallState", mode);
    }
}
