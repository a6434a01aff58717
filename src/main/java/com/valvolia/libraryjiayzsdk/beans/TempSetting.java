/*
 * Serializable holder for four int settings read and written through plain getters and setters
 * with no range checks; every field is 0 until set.
 */
package com.valvolia.libraryjiayzsdk.beans;

import java.io.Serializable;

public class TempSetting implements Serializable {

    /**
     * Sample rate in hertz, going by its name; any int is accepted.
     */
    private int tempSampleRateInHz;

    private int tempBit;

    private int tempClass;

    private int tempChanll;

    public int getTempSampleRateInHz() {
        return tempSampleRateInHz;
    }

    public void setTempSampleRateInHz(int tempSampleRateInHz) {
        this.tempSampleRateInHz = tempSampleRateInHz;
    }

    public int getTempBit() {
        return tempBit;
    }

    public void setTempBit(int tempBit) {
        this.tempBit = tempBit;
    }

    public int getTempClass() {
        return tempClass;
    }

    public void setTempClass(int tempClass) {
        this.tempClass = tempClass;
    }

    public int getTempChanll() {
        return tempChanll;
    }

    public void setTempChanll(int tempChanll) {
        this.tempChanll = tempChanll;
    }
}
