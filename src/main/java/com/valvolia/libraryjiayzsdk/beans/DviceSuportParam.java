/*
 * Plain holder for the channel counts, bit depths and sample rates an input device offers, plus
 * its name; each setter stores the array as passed, with no copy or check, and any field may be
 * null.
 */
package com.valvolia.libraryjiayzsdk.beans;

/**
 * 输入设备支持的参数：声道数、位深、采样率和设备名（AppConfig 以 JSON 保存）
 */
public class DviceSuportParam {
    private int[] channelCounts;
    private int[] bit;
    private int[] sampleRates;
    private String name;

    public int[] getChannelCounts() {
        return channelCounts;
    }

    public void setChannelCounts(int[] channelCounts) {
        this.channelCounts = channelCounts;
    }

    public int[] getBit() {
        return bit;
    }

    public void setBit(int[] bit) {
        this.bit = bit;
    }

    public int[] getSampleRates() {
        return sampleRates;
    }

    public void setSampleRates(int[] sampleRates) {
        this.sampleRates = sampleRates;
    }

    public void setName(String name) {
        this.name = name;
    }
}
