/*
 * Mutable holder whose two millisecond fields stay 0 until their setters run; only the current
 * time can be read back.
 */
package com.valvolia.opensdk.bean;

/**
 * 播放进度：当前时间和总时长，单位毫秒
 */
public class ValvoliaTimeInfoBean {
    private long currentTime;
    private long totalTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
