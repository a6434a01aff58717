/*
 * Value object for one waveform mark. Every field is set once in the constructor, and only the
 * name can change later, through setName. With Gson's default naming the field names, underscores
 * included, become the JSON keys, so renaming a field changes the stored format.
 */
package com.valvolia.opensdk.bean;

/**
 * 录音标记：画在波形上的竖线 (start_x, start_y) - (end_x, end_y)，time 为标记所在的播放时间，
 * totaltime 为标记时的总时长（录音中为 0），name 为标记名称。以 Gson 存为 JSON。
 */
public class AudioMark {
    private float start_x;
    private float start_y;
    private float end_x;
    private float end_y;
    private long time;
    private long totaltime;
    private String name;

    public AudioMark(float start_x, float start_y, float end_x, float end_y, long time, long totaltime, String name) {
        this.start_x = start_x;
        this.start_y = start_y;
        this.end_x = end_x;
        this.end_y = end_y;
        this.time = time;
        this.totaltime = totaltime;
        this.name = name;
    }

    public float getStart_x() {
        return start_x;
    }

    public float getStart_y() {
        return start_y;
    }

    public float getEnd_y() {
        return end_y;
    }

    public long getTime() {
        return time;
    }

    public long getTotaltime() {
        return totaltime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
