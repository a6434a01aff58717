/*
 * Table and column names for the record-file SQLite table, shared by the open helper's CREATE
 * TABLE statement and code that reads the table. The outer class cannot be instantiated, and
 * ValvoliaRecordEntry inherits _ID and _COUNT from BaseColumns; _ID becomes the table's primary
 * key.
 */
package com.valvolia.libraryjiayzsdk.db;

import android.provider.BaseColumns;

/**
 * 文件数据去常量模型
 */
public final class ValvoliaDBConstant {

    /**
     * Private constructor keeps this class a constant holder only.
     */
    private ValvoliaDBConstant() {
    }

    /* RecordFile Table */

    public static class ValvoliaRecordEntry implements BaseColumns {
        /**
         * Changing any name here changes the schema, so existing installs need DATABASE_VERSION
         * raised in ValvoliaSQLiteOpenHelper, whose onUpgrade drops and recreates the table.
         */
        public static final String TABLE_NAME = "recordfile";
        // 文件路径
        public static final String COLUMN_NAME_FILE_PATH = "path";
        // 文件路径除去apppath部分
        public static final String COLUMN_NAME_FILE_PATH_PAREMTER = "dir";
        // 公司名称
        public static final String COLUMN_NAME_COMPANY = "company";
        // app名称
        public static final String COLUMN_NAME_APPNAME = "appname";
        // 文件名称
        public static final String COLUMN_NAME_FILE_NAME = "filename";
        // 采样率
        public static final String COLUMN_NAME_SAMPLINGRATE = "samplingrate";
        // 比特数
        public static final String COLUMN_NAME_BITSIZE = "bitsize";
        // 比特率
        public static final String COLUMN_NAME_BITRATE = "bitrate";
        // 声道
        public static final String COLUMN_NAME_CHANELL = "chanell";
        // 文件时间
        public static final String COLUMN_NAME_FILE_DATE = "filedate";
        // 文件时长
        public static final String COLUMN_NAME_FILE_TIMR = "filetime";
        // 文件类型 -1 ：录音 1：导 入
        public static final String COLUMN_NAME_FILE_TYPE = "filetype";
        // 文件大小
        public static final String COLUMN_NAME_FILE_SIZE = "filesize";
        // 标签
        public static final String COLUMN_NAME_MARKS = "marks";

    }

}
