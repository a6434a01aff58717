/*
 * Stores and reads recording-file metadata in the SQLite table "recordfile", one row per file,
 * with each FileBean getter written to a column. Every method builds a new
 * ValvoliaSQLiteOpenHelper, opens the database, runs its statement or query and closes the
 * database before a normal return. queryAll also prunes as it reads: rows whose file no longer
 * exists, or whose path contains ".pcm", are passed to deleteFileByName, which deletes the file
 * through FileUtil and then the row. Rows are matched by the "time" column, by path, by company
 * and appname, or by filename and filetype, depending on the method.
 */
package com.valvolia.libraryjiayzsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.valvolia.libraryjiayzsdk.utils.LogUtil;
import com.valvolia.opensdk.bean.AudioMark;
import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.opensdk.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Static helpers for the recordfile table. Each call builds its own ValvoliaSQLiteOpenHelper and
 * opens the database again.
 */
public class RecordDBUtils {
    //添加数据
    public static void insert(Context context, FileBean fileBean){
        //创建SQLiteOpenHelper的子类对象
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        // A write handle is needed because the method inserts a row.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("path", fileBean.getFilePath());
        // The "dir" column holds the parent folder from getFileParant, and "bitsize" below holds
        // getFormat, so column names do not always match the bean's getter names.
        values.put("dir", fileBean.getFileParant());
        values.put("company", fileBean.getCompany());
        values.put("appname", fileBean.getAppName());
        values.put("filename", fileBean.getFileName());
        values.put("samplingrate", fileBean.getSamplingRate());
        values.put("bitsize", fileBean.getFormat());
        values.put("bitrate", fileBean.getBitRate());
        values.put("chanell", fileBean.getChanell());
        values.put("filedate", fileBean.getFileDate());
        values.put("filetime", fileBean.getFileTime());
        values.put("filetype", fileBean.getFileType());
        values.put("filesize", fileBean.getFileSize());
        values.put("marks", fileBean.getMarks());

        // Android's insert returns the new row id, or -1 when the insert fails, so a logged RowId
        // of -1 means no row was stored.
        long rowId=db.insert("recordfile",null, values);
        LogUtil.e("RowId="+rowId+",FilePath="+fileBean.getFilePath()+" --- 保存成功");
        //关闭连接
        db.close();
    }

    //更新文件信息
    public static void updata(Context context, FileBean fileBean, String where[]){
        // Rows are selected by the "time" column, not by path, and every column is overwritten
        // with the bean's values.
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("path", fileBean.getFilePath());
        values.put("dir", fileBean.getFileParant());
        values.put("company", fileBean.getCompany());
        values.put("appname", fileBean.getAppName());
        values.put("filename", fileBean.getFileName());
        values.put("samplingrate", fileBean.getSamplingRate());
        values.put("bitsize", fileBean.getFormat());
        values.put("bitrate", fileBean.getBitRate());
        values.put("chanell", fileBean.getChanell());
        values.put("filedate", fileBean.getFileDate());
        values.put("filetime", fileBean.getFileTime());
        values.put("filetype", fileBean.getFileType());
        values.put("filesize", fileBean.getFileSize());
        values.put("marks", fileBean.getMarks());

        // The where array fills the single "?" placeholder, so it must hold exactly one value, and
        // every row whose time equals it is rewritten.
        db.update("recordfile",values,"time = ?", where);
        db.close();
    }

    //查询所有的文件
    public static ArrayList<FileBean> queryAll(Context context, String company, String appName) {
        // A null company or appName returns null rather than an empty list, so callers must check
        // for null as well as for an empty result.
        if(company==null||appName==null){
            return null;
        }
        ArrayList<FileBean> mFileBeans=new ArrayList<>();
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //查询对应公司和应用的录音文件
        String[] where = {company,appName};
        // No orderBy is given, so rows arrive in SQLite's default order for this query.
        Cursor cursor = db.query("recordfile", null, "company = ? and appname = ?", where, null, null, null);
        // The loop starts at the last row and steps backwards, so the list is in reverse cursor
        // order: rows A, B, C come back as C, B, A.
        boolean state = cursor.moveToLast();
        while (state){
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            String fileParant = cursor.getString(cursor.getColumnIndexOrThrow("dir"));
            String rowCompany = cursor.getString(cursor.getColumnIndexOrThrow("company"));
            String rowAppName = cursor.getString(cursor.getColumnIndexOrThrow("appname"));
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            int samplingRate = cursor.getInt(cursor.getColumnIndexOrThrow("samplingrate"));
            int format = cursor.getInt(cursor.getColumnIndexOrThrow("bitsize"));
            int bitRate = cursor.getInt(cursor.getColumnIndexOrThrow("bitrate"));
            int chanell = cursor.getInt(cursor.getColumnIndexOrThrow("chanell"));
            long fileDate = cursor.getLong(cursor.getColumnIndexOrThrow("filedate"));
            int fileTime = cursor.getInt(cursor.getColumnIndexOrThrow("filetime"));
            int fileType = cursor.getInt(cursor.getColumnIndexOrThrow("filetype"));
            int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
            String marks = cursor.getString(cursor.getColumnIndexOrThrow("marks"));

            //查看文件是否存在,文件存在就加到列表中,不存在就删掉数据库的数据
            File file=new File(filePath);
            // Only rows whose path exists on disk are kept. Other rows are removed during the
            // read, so a call to queryAll can shrink the table.
            if(file.exists()){
                //添加文件过滤器
                //.pcm文件不显示,并删除
                if(filePath.indexOf(".pcm")!=-1){
                    // deleteFileByName opens its own database connection while this cursor is
                    // still open, and it deletes the file as well as the row.
                    deleteFileByName(context, filePath);
                }else {
                    // The last constructor argument is always an empty string for rows read here.
                    mFileBeans.add(new FileBean(filePath,fileParant,rowCompany,rowAppName,fileName,samplingRate,format,bitRate,chanell,fileDate,fileTime,fileType,fileSize,marks,""));
                }
            }else{
                // The row is passed to deleteFileByName even though the file is already gone. The
                // row is removed only if FileUtil returns 0 or 1002 for that path.
                deleteFileByName(context, filePath);
            }
            state = cursor.moveToPrevious();
        }

        //关闭连接
        cursor.close();
        db.close();

        // The returned list is never null once both arguments are non-null. It is empty when no
        // rows match or when every matching row was pruned.
        return mFileBeans;
    }

    //删除数据库中文件信息
    public static int deleteFileByName(Context context, String filePath) {
        // A null path returns -1, the same value returned when no row matched, so callers cannot
        // tell these two cases apart.
        if(filePath == null){
            return -1;
        }
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        // On Android a readable handle is normally the same writable database, which is why the
        // delete below works through it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where[]={filePath};

        // The file is deleted first, and the row is only removed when deleteSingleFile returns 0
        // or 1002.
        int state = FileUtil.deleteSingleFile(filePath);
        if (state == 0) {
            int result = db.delete("recordfile", "path = ?", where);
            LogUtil.e("删除数据: "+ filePath + ((result==0)?" 失败":" 成功"));

            db.close();
            // The method returns 0 when at least one row with this path was removed, and -1 when
            // none matched.
            if(result==0){
                return -1;
            }else{
                return 0;
            }
        } else if (state == 1002){
            int result = db.delete("recordfile", "path = ?", where);
            LogUtil.e("删除数据: "+ filePath + ((result==0)?" 失败":" 成功"));

            db.close();
            if(result==0){
                return -1;
            }else{
                return 0;
            }
        }else {
            // Any other FileUtil code is returned unchanged and the row is left in the table, so
            // callers receive either -1, 0 or FileUtil's own code.
            db.close();
            return state;
        }
    }

    //修改数据库文件名称
    public static boolean changeFileName(Context context, FileBean fileBean, String newFileName) {
        // Only the database row is changed here. The method does not rename the file on disk.
        if(newFileName == null){
            LogUtil.e("没有输入文件名");
            return false;
        }
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        // The new path is the parent folder, a slash and the new name: dir "/sdcard/rec" with name
        // "b.wav" gives "/sdcard/rec/b.wav".
        values.put("path", fileBean.getFileParant()+"/"+newFileName);
        values.put("dir", fileBean.getFileParant());
        values.put("company", fileBean.getCompany());
        values.put("appname", fileBean.getAppName());
        values.put("filename", newFileName);
        values.put("samplingrate", fileBean.getSamplingRate());
        values.put("bitsize", fileBean.getFormat());
        values.put("bitrate", fileBean.getBitRate());
        values.put("chanell", fileBean.getChanell());
        values.put("filedate", fileBean.getFileDate());
        values.put("filetime", fileBean.getFileTime());
        values.put("filetype", fileBean.getFileType());
        values.put("filesize", fileBean.getFileSize());
        values.put("marks", fileBean.getMarks());
        // The row is found by the bean's current, old path, so the bean must still hold the path
        // stored in the table.
        String[] where = {fileBean.getFilePath()};
        int result = db.update("recordfile", values, "path = ?", where);
        LogUtil.e("修改: "+ fileBean.getFilePath()+((result==0)?" 失败":" 成功"));
        db.close();
        // The method returns true when at least one row was updated, and false when no row had the
        // old path.
        if(result==0){
            return false;
        }else{
            return true;
        }
    }

    //更新录音标记
    public static boolean updatFileMarks(Context context, FileBean fileBean, ArrayList<AudioMark> audioMarks){
        // A null list returns false and nothing is written. An empty list still goes through and
        // stores "[]".
        if(audioMarks == null){
            LogUtil.e("没有标记");
            return false;
        }

        Gson gson = new Gson();
        // Gson turns the whole list into one JSON array string, which replaces the marks column.
        // Earlier marks are not merged with the new ones.
        String result = gson.toJson(audioMarks);


        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("path", fileBean.getFilePath());
        values.put("dir", fileBean.getFileParant());
        values.put("company", fileBean.getCompany());
        values.put("appname", fileBean.getAppName());
        values.put("filename", fileBean.getFileName());
        values.put("samplingrate", fileBean.getSamplingRate());
        values.put("bitsize", fileBean.getFormat());
        values.put("bitrate", fileBean.getBitRate());
        values.put("chanell", fileBean.getChanell());
        values.put("filedate", fileBean.getFileDate());
        values.put("filetime", fileBean.getFileTime());
        values.put("filetype", fileBean.getFileType());
        values.put("filesize", fileBean.getFileSize());
        values.put("marks", result);
        // The row is matched by path, and the other columns are also overwritten with the bean's
        // current values.
        String[] where = {fileBean.getFilePath()};
        int state = db.update("recordfile", values, "path = ?", where);
        LogUtil.e("修改: "+ fileBean.getFilePath()+((state==0)?" 失败":" 成功"));
        db.close();
        if(state==0){
            return false;
        }else{
            return true;
        }
    }

    //根据文件名称查询文件信息
    public static FileBean queryFileByName(Context context, String recordStartTime, String fileType) {
        // The recordStartTime argument is compared against the filename column.
        if(recordStartTime == null ||fileType == null){
            return null;
        }
        FileBean fileBean = null;
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //按文件名和文件类型查询
        String[] where = {recordStartTime, fileType};
        Cursor cursor = db.query("recordfile", null, "filename = ? and filetype = ?", where, null, null, null);
        // Each matching row replaces fileBean, so the last row in cursor order wins. The result is
        // null when nothing matches.
        while (cursor.moveToNext()){
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            String fileParant = cursor.getString(cursor.getColumnIndexOrThrow("dir"));
            String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
            String appName = cursor.getString(cursor.getColumnIndexOrThrow("appname"));
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            int samplingRate = cursor.getInt(cursor.getColumnIndexOrThrow("samplingrate"));
            int format = cursor.getInt(cursor.getColumnIndexOrThrow("bitsize"));
            int bitRate = cursor.getInt(cursor.getColumnIndexOrThrow("bitrate"));
            int chanell = cursor.getInt(cursor.getColumnIndexOrThrow("chanell"));
            long fileDate = cursor.getLong(cursor.getColumnIndexOrThrow("filedate"));
            int fileTime = cursor.getInt(cursor.getColumnIndexOrThrow("filetime"));
            int rowFileType = cursor.getInt(cursor.getColumnIndexOrThrow("filetype"));
            int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
            String marks = cursor.getString(cursor.getColumnIndexOrThrow("marks"));
            fileBean = new FileBean(filePath,fileParant,company,appName,fileName,samplingRate,format,bitRate,chanell,fileDate,fileTime,rowFileType,fileSize,marks,"");
        }
        //关闭连接
        cursor.close();
        db.close();
        return  fileBean;
    }

    //根据文件名称查询文件信息
    public static ArrayList<FileBean> queryFileListByName(Context context, String recordStartTime, String fileType) {
        // Null arguments return null. When nothing matches, the method returns an empty list.
        if(recordStartTime == null ||fileType == null){
            return null;
        }
        ArrayList<FileBean> fileBeans = new ArrayList<>();
        ValvoliaSQLiteOpenHelper dbHelper = new ValvoliaSQLiteOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //按文件名和文件类型查询
        String[] where = {recordStartTime, fileType};
        Cursor cursor = db.query("recordfile", null, "filename = ? and filetype = ?", where, null, null, null);
        // Unlike queryAll, rows are read in forward cursor order, and there is no check that the
        // file exists or is not a .pcm file.
        while (cursor.moveToNext()){
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            String fileParant = cursor.getString(cursor.getColumnIndexOrThrow("dir"));
            String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
            String appName = cursor.getString(cursor.getColumnIndexOrThrow("appname"));
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            int samplingRate = cursor.getInt(cursor.getColumnIndexOrThrow("samplingrate"));
            int format = cursor.getInt(cursor.getColumnIndexOrThrow("bitsize"));
            int bitRate = cursor.getInt(cursor.getColumnIndexOrThrow("bitrate"));
            int chanell = cursor.getInt(cursor.getColumnIndexOrThrow("chanell"));
            long fileDate = cursor.getLong(cursor.getColumnIndexOrThrow("filedate"));
            int fileTime = cursor.getInt(cursor.getColumnIndexOrThrow("filetime"));
            int rowFileType = cursor.getInt(cursor.getColumnIndexOrThrow("filetype"));
            int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
            String marks = cursor.getString(cursor.getColumnIndexOrThrow("marks"));
            FileBean fileBean = new FileBean(filePath,fileParant,company,appName,fileName,samplingRate,format,bitRate,chanell,fileDate,fileTime,rowFileType,fileSize,marks,"");
            fileBeans.add(fileBean);
        }
        //关闭连接
        cursor.close();
        db.close();
        return  fileBeans;
    }
}
