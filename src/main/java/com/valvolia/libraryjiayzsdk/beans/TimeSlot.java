/*
 * Reports a time slot's two ends, given in epoch milliseconds, as seconds within one day, clamped
 * to the day fixed by currentDayStartTimeMillis. Each end is measured from the day start that
 * DateUtils.getTodayStart returns for it.
 */
package com.valvolia.libraryjiayzsdk.beans;

import com.valvolia.libraryjiayzsdk.utils.DateUtils;

/**
 * 每天的时间段
 */
public class TimeSlot {
    private long startTime;
    private long endTime;
    private long currentDayStartTimeMillis;

    public TimeSlot(long currentDayStartTimeMillis, long startTime, long endTime) {
        this.currentDayStartTimeMillis = currentDayStartTimeMillis;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public float getStartTime() {

        // A slot that began before this day reports 0; otherwise an end 1.5 hours after its day
        // start gives 5400000 / 1000f = 5400.0.
        if (currentDayStartTimeMillis > startTime) {
            return 0;
        } else {
            return ((startTime - DateUtils.getTodayStart(startTime)) / 1000f);
        }
    }

    public float getEndTime() {

        // 86400000 ms is one day, so an end at or after the next day's start is clamped to 86399,
        // the day's last whole second.
        if (currentDayStartTimeMillis + 86400000L <= endTime) {  //当前的天结束 <= 结束时间
            return 86399;
        } else {
            return ((endTime - DateUtils.getTodayStart(endTime)) / 1000f);
        }
    }

    @Override
    public String toString() {
        return "TimeSlot{" +
                "startTime=" + getStartTime() +
                ", endTime=" + getEndTime() +
                '}';
    }
}
