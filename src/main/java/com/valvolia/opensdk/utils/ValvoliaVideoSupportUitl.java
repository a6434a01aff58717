/*
 * Maps FFmpeg codec names to Android MIME types through a static table filled once, and checks the
 * device's codec list for a decoder of that type. Unmapped names give "" and count as unsupported
 * without querying the device.
 */
package com.valvolia.opensdk.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.HashMap;
import java.util.Map;

/**
 * FFmpeg 解码器名称与 MediaCodec MIME 类型的对应，以及是否有硬解码器
 */
public class ValvoliaVideoSupportUitl {

    private static Map<String, String> mCodecMap = new HashMap<>();

    static {
        mCodecMap.put("h264", "video/avc");
        mCodecMap.put("h265", "video/hevc");
        // Both names lead to the same MIME type.
        mCodecMap.put("hevc", "video/hevc");
        mCodecMap.put("mpeg4", "video/mp4v-es");
        mCodecMap.put("h263", "video/3gpp");
        mCodecMap.put("mpeg2video", "video/mpeg2");
        mCodecMap.put("vp8", "video/x-vnd.on2.vp8");
        mCodecMap.put("vp9", "video/x-vnd.on2.vp9");
        mCodecMap.put("av1", "video/av01");
    }

    /**
     * MIME type for an FFmpeg codec name, or "" when it has none here.
     */
    public static String findVideoCodecName(String ffcodename) {
        String mime = mCodecMap.get(ffcodename);
        // Returns "" instead of null so isSupportCodec can test isEmpty.
        return mime == null ? "" : mime;
    }

    /**
     * True when some decoder of this device takes the codec's MIME type.
     */
    public static boolean isSupportCodec(String ffcodecname) {
        String mime = findVideoCodecName(ffcodecname);
        if (mime.isEmpty()) {
            return false;
        }
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Only decoders count, so encoders are skipped.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // The compare ignores case, and the first matching decoder ends the search.
                if (type.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }
        return false;
    }
}
