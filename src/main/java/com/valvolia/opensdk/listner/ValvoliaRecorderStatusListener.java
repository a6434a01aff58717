package com.valvolia.opensdk.listner;

import com.valvolia.opensdk.bean.FileBean;

/**
 * Volume is reported as a channel count, then overall, left and right levels.
 */
public interface ValvoliaRecorderStatusListener {
       void onRecordError(int code,String msg);
       void onRecordOutData(byte[] data,int size);
       void onRecordTimeShow(long timeMills);
       void onRecordStop();
       void onRecordResult(FileBean fileBean);
       void onRecordStartSave();
       void onRecordPauseSave();
       void onRecordStart();
       void onRecordPause();
       void onTimeSpace(long timeMills);
       void onRecordValumeDB(int channels,int valum,int left,int right);
}
