/*
 * Stores and reads recording settings as separate preference entries through
 * SharedPreferencesHelper, so an instance holds no state of its own. Each getter reads the stored
 * value on every call, and each setter writes it at once, so every instance sees the same values.
 * String getters fall back to "" and int getters to 0 for a key that was never written.
 */
package com.valvolia.opensdk.utils;

import com.google.gson.Gson;
import com.valvolia.opensdk.bean.AudioMark;

import java.util.ArrayList;

public class RecordSetting {

	public void setRecordDir(String recordDir) {
		SharedPreferencesHelper.setStringValue("RecordDir", recordDir);
	}

	public String getRecordDir() {
		return SharedPreferencesHelper.getStringValue("RecordDir", "");
	}


	public void setRecordTempDir(String recordDir) {
		SharedPreferencesHelper.setStringValue("tempDir", recordDir);
	}

	public String getRecordTempDir() {
		return SharedPreferencesHelper.getStringValue("tempDir", "");
	}

	public void setRecordTempPath(String recordPath){
		SharedPreferencesHelper.setStringValue("tempPath", recordPath);
	}

	public String getRecordTempPath() {
		return SharedPreferencesHelper.getStringValue("tempPath", "");
	}

	public void setSampleRateInHz(int recordSampleRate){
		SharedPreferencesHelper.setIntValue("sampleRateInHz", recordSampleRate);
	}

	public int getSampleRateInHz() {
		return SharedPreferencesHelper.getIntValue("sampleRateInHz", 0);
	}

	public void setFormat(int format){
		// Kept under the key "bit". getFormat reads the same key, so both must change together.
		SharedPreferencesHelper.setIntValue("bit", format);
	}

	public int getFormat() {
		return SharedPreferencesHelper.getIntValue("bit", 0);
	}


	public void setFileType(int fileType){
		SharedPreferencesHelper.setIntValue("filetype", fileType);
	}

	public int getFileType() {
		return SharedPreferencesHelper.getIntValue("filetype", 0);
	}

	/**
	 * Passes the stored int to FileUtil.getFileType for display. When no type was ever saved, 0 is
	 * passed.
	 */
	public String getFileClassShow(){
		return FileUtil.getFileType(getFileType());
	}

	public void setFileName(String fileName){
		SharedPreferencesHelper.setStringValue("fileName", fileName);
	}

	public void setChannelConfig(int channelConfig){
		SharedPreferencesHelper.setIntValue("channelConfig", channelConfig);
	}

	public int getChannelConfig(){
		return SharedPreferencesHelper.getIntValue("channelConfig", 0);
	}

	public String getFileName() {
		return SharedPreferencesHelper.getStringValue("fileName", "");
	}

	public void setFilePath(String filePath){
		SharedPreferencesHelper.setStringValue("filePath", filePath);
	}

	public String getFilePath() {
		return SharedPreferencesHelper.getStringValue("filePath", "");
	}

	public void setFileParent(String fileParent){
		SharedPreferencesHelper.setStringValue("parent", fileParent);
	}

	public String getFileParent() {
		return SharedPreferencesHelper.getStringValue("parent", "");
	}

	public void setChannel(int channel){
		SharedPreferencesHelper.setIntValue("channel", channel);
	}

	public int getChannel() {
		return SharedPreferencesHelper.getIntValue("channel", 0);
	}


	/**
	 * The whole list is written as one JSON string and replaces any earlier marks. An empty list
	 * is stored as "[]".
	 */
	public void setRecordMarks(ArrayList<AudioMark> audioMarks){
		//将对象序列化成字符串
		Gson gson = new Gson();
		String json = gson.toJson(audioMarks);
		SharedPreferencesHelper.setStringValue("recordMark", json);
	}


	/**
	 * Returns the raw JSON, not a list, and "" when nothing was saved. Callers must check for
	 * empty before parsing.
	 */
	public String getRecordMarks(){
		return SharedPreferencesHelper.getStringValue("recordMark", "");
	}

}
