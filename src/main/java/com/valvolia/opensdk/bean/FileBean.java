/*
 * A serializable record describing one stored file: its path and parent directory, company and app
 * tags, name, sampling-rate, format, channel and bit-rate values, date, time, size, type, purpose
 * note, custom info and a row-selection flag. It is filled either through the fifteen-argument
 * constructor or through the no-argument constructor plus setters. Every accessor reads or writes
 * its field directly, with no checks or conversions.
 */
package com.valvolia.opensdk.bean;

import java.io.Serializable;

/**
 * Relies on the default serial version computed from the class shape, so adding, removing or
 * retyping a field makes previously serialized instances unreadable.
 */
public class FileBean implements Serializable  {
    private String FilePath;//文件全路径
    private String FileParant;//文件上级目录
    private String Company;//文件公司标识
    private String AppName;//应用标识
    private String FileName;//文件名称
    private int SamplingRate;//文件采样率
    private int Format;//文件格式
    private int Chanell;//文件声道
    private int bitRate;//比特率
    private long FileDate;//文件日期
    private long FileTime;//文件时长
    private long FileSize;//文件大小
    private int FileType;//文件类型
    private String Marks;//文件用途
    /**
     * The full constructor does not set this, so it starts false until setChiose is called; it is
     * serialized along with the other fields.
     */
    private boolean chiose;//是否选中此行
    private String Info;//文件自定义数据

    /**
     * Leaves every String null, every number zero and the selection flag false; callers fill the
     * fields through the setters.
     */
    public FileBean() {
        super();
    }

    /**
     * Parameter order differs from field order: the eighth argument goes to bitRate and the ninth
     * to Chanell, and the twelfth is the file type while the thirteenth is the size, so positional
     * calls must follow this signature, not the field list.
     */
    public FileBean(String filePath, String fileParant, String company, String appName, String name, int samplingRate, int format, int bitRate, int chanell, long fileDate, long fileTime, int fileType, long fileSize, String marks, String info) {
        FilePath = filePath;
        FileParant = fileParant;
        Company = company;
        AppName = appName;
        FileName = name;
        SamplingRate = samplingRate;
        Format = format;
        Chanell = chanell;
        this.bitRate = bitRate;
        FileDate = fileDate;
        FileTime = fileTime;
        FileSize = fileSize;
        FileType = fileType;
        Marks = marks;
        Info = info;
    }

    public int getFileType() {
        return FileType;
    }
    public void setFileType(int fileType) { FileType = fileType; }
    public String getFileName() {
        return FileName;
    }
    public void setFileName(String fileName) {
        this.FileName = fileName;
    }
    public int getSamplingRate() {
        return SamplingRate;
    }
    public void setSamplingRate(int samplingRate) {
        this.SamplingRate = samplingRate;
    }
    public int getChanell() {
        return Chanell;
    }
    public void setChanell(int chanell) {
        this.Chanell = chanell;
    }
    public long getFileDate() {
        return FileDate;
    }
    public void setFileDate(long fileDate) {
        this.FileDate = fileDate;
    }
    public long getFileTime() {
        return FileTime;
    }
    public void setFileTime(long fileTime) {
        this.FileTime = fileTime;
    }
    public long getFileSize() {
        return FileSize;
    }
    public void setFileSize(long fileSize) {
        this.FileSize = fileSize;
    }
    public String getCompany() {
        return Company;
    }
    public void setCompany(String company) {
        this.Company = company;
    }
    public String getAppName() {
        return AppName;
    }
    public void setAppName(String appName) {
        this.AppName = appName;
    }
    public String getFilePath() {
        return FilePath;
    }
    public void setFilePath(String filePath) {
        this.FilePath = filePath;
    }
    /**
     * JavaBeans introspection reads this as a read-only property named isChiose, separate from the
     * write-only chiose property that setChiose defines.
     */
    public boolean getisChiose() {
        return chiose;
    }
    public void setChiose(boolean chiose){
        this.chiose = chiose;
    }
    public String getFileParant() {
        return FileParant;
    }
    public void setFileParant(String fileParant) {
        FileParant = fileParant;
    }
    public String getMarks() {
        return Marks;
    }
    public void setMarks(String marks) {
        Marks = marks;
    }
    public int getFormat() {
        return Format;
    }
    public void setFormat(int format) {
        Format = format;
    }
    public String getInfo() {
        return Info;
    }
    public void setInfo(String info) {
        this.Info = info;
    }

    @Override
    public String toString() {
        // Lists every field except bitRate; String values are wrapped in single quotes, and a null
        // one prints as null.
        return "FileBean = {"
                + "    FilePath='" + FilePath + '\'' +
                ", FileParant='" + FileParant + '\'' +
                ", Company='" + Company + '\'' +
                ", AppName='" + AppName + '\'' +
                ", FileName='" + FileName + '\'' +
                ", SamplingRate=" + SamplingRate +
                ", Format=" + Format +
                ", Chanell=" + Chanell +
                ", FileDate=" + FileDate +
                ", FileTime=" + FileTime +
                ", FileSize=" + FileSize +
                ", FileType=" + FileType +
                ", Marks='" + Marks + '\'' +
                ", chiose=" + chiose +
                ", Info='" + Info + '\'' +
                '}';
    }

    public int getBitRate() { return bitRate; }

    public void setBitRate(int bitRate) { this.bitRate = bitRate; }
}
