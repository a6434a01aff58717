package com.valvolia.libraryjiayzsdk.utils;

import com.valvolia.libraryjiayzsdk.beans.DviceSuportParam;
import com.valvolia.libraryjiayzsdk.db.AppConfig;

import java.math.BigDecimal;

/**
 * 录音参数换算与显示
 */
public class SumUtils {

    /**
     * Channel count to record with for a channel config: 10002 stereo -> 2; 10003 left, 10004
     * right, 10005 mono -> 1 (OpenRecorder saves those as one channel); 10001 auto -> 2 unless the
     * stored device params (USB first, else built-in) offer one channel only.
     */
    public static int get_realy_channll(int channelConfig) {
        switch (channelConfig) {
            case 10003:
            case 10004:
            case 10005:
                return 1;
            case 10001:
                AppConfig appConfig = new AppConfig();
                DviceSuportParam param = appConfig.getUSBSupportParam();
                if (param == null) {
                    param = appConfig.getSupportParam();
                }
                if (param != null && param.getChannelCounts() != null && param.getChannelCounts().length > 0) {
                    for (int count : param.getChannelCounts()) {
                        if (count >= 2) {
                            return 2;
                        }
                    }
                    return 1;
                }
                return 2;
            default:
                return 2;
        }
    }

    /**
     * 44100 -> "44.1kHz", 48000 -> "48kHz".
     */
    public static String show_sample_rate(int sampleRate) {
        return BigDecimal.valueOf(sampleRate, 3).stripTrailingZeros().toPlainString() + "kHz";
    }

    /**
     * 16 -> "16bit".
     */
    public static String show_file_format(int format) {
        return format + "bit";
    }

    /**
     * File extension of a file type: 1001 pcm, 1002 wav, 1003 aac, 1004 mp3 (".wav" with
     * withDot); "" for any other type.
     */
    public static String show_file_type(int fileType, boolean withDot) {
        String type;
        switch (fileType) {
            case 1001:
                type = "pcm";
                break;
            case 1002:
                type = "wav";
                break;
            case 1003:
                type = "aac";
                break;
            case 1004:
                type = "mp3";
                break;
            default:
                return "";
        }
        return withDot ? "." + type : type;
    }
}
