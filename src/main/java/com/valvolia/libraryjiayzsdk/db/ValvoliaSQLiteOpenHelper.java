/*
 * Creates and upgrades the valvolia.db SQLite database holding the single recordfile table built
 * from ValvoliaRecordEntry names. Android's SQLiteOpenHelper calls onCreate when the file is first
 * created and onUpgrade when the stored version is below DATABASE_VERSION. Upgrading drops the
 * table and recreates it, so every stored record is lost on a version bump.
 */
package com.valvolia.libraryjiayzsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvolia.libraryjiayzsdk.db.ValvoliaDBConstant.ValvoliaRecordEntry;

/**
 * 数据库
 */
public class ValvoliaSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Lowercase "int" is still a type name containing INT, so SQLite gives these columns integer
     * affinity like INTEGER.
     */
    private static final String INT = " int";
    /**
     * The column order and names here must match ValvoliaRecordEntry. An _ID declared INTEGER PRIMARY
     * KEY aliases the rowid and is assigned automatically on insert.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ValvoliaRecordEntry.TABLE_NAME + " (" +
                    ValvoliaRecordEntry._ID + INTEGER + " PRIMARY KEY," +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_PATH + TEXT_TYPE + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_PATH_PAREMTER + TEXT_TYPE + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_COMPANY + TEXT_TYPE + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_APPNAME + TEXT_TYPE + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_NAME + TEXT_TYPE + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_SAMPLINGRATE + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_BITSIZE + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_BITRATE + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_CHANELL + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_DATE + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_TIMR + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_TYPE + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_FILE_SIZE + INT + COMMA_SEP +
                    ValvoliaRecordEntry.COLUMN_NAME_MARKS + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets the drop succeed even if the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ValvoliaRecordEntry.TABLE_NAME;

    //如果要修改表结构 得改DATABASE_VERSION 这个版本号
    public static final int DATABASE_VERSION = 1;
    /**
     * File name used by both constructors.
     */
    public static final String DATABASE_NAME = "valvolia.db";

    public ValvoliaSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * The name and version arguments are not used; this always opens DATABASE_NAME at
     * DATABASE_VERSION and only passes factory through.
     */
    public ValvoliaSQLiteOpenHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this once per new database file, inside its own transaction.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 升级时删除旧表并重建

        db.execSQL(SQL_DELETE_ENTRIES);
        // Reusing onCreate keeps an upgraded schema identical to a fresh install's.
        onCreate(db);
    }
}
