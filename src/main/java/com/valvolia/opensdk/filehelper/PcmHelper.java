/*
 * Writes raw bytes to one file. initPCM opens the file and empties any existing contents, savePCM
 * appends the first size bytes of each chunk, and realesePCM closes it. A failed open or a closed
 * stream turns later saves into no-ops.
 */
package com.valvolia.opensdk.filehelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存裸 PCM 数据：录到的字节原样追加到文件。
 */
public class PcmHelper {
    private FileOutputStream mOutputStream;

    public synchronized void initPCM(String path) {
        try {
            mOutputStream = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void savePCM(byte[] data, int size) {
        if (mOutputStream == null) return;
        try {
            mOutputStream.write(data, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //关闭文件
    public synchronized void realesePCM() {
        if (mOutputStream == null) return;
        try {
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOutputStream = null;
    }
}
