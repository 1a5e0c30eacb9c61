/*
 * Stores finished routine results in a local SQLite database in two tables. The summary table
 * holds app id, time, URL and a success flag and is used for paged history lists; the result table
 * holds the full JSON text per routine id. open() must be called before any query or insert, since
 * each uses the database obtained there, and close() releases it. The nested helper creates both
 * tables on first use and drops and recreates them on any version change, which discards all
 * stored rows.
 */
package com.tencent.huatuo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.protocol.impl.RoutineResultJsonFormatter;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

import java.util.ArrayList;

/**
 * 利用SQLLite管理任务结构记录保存的类
 */
public class RoutineResultDBAdapter {

    private static final String DATABASE_NAME = "routines.db";
    /**
     * Raising this number makes onUpgrade drop both tables, deleting every saved result.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_TABLE_RECENTLY = "recentlyItemTable";
    private static final String DATABASE_TABLE_ROUTINE_RESULT = "routineResultTable";

    private static final String KEY_ID = "id";
    private static final String KEY_ROUTINE_ID = "routineId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_TIME = "time";
    private static final String KEY_URL = "url";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_CONTENT = "content";

    private static final String TAG = "RoutineResultDBAdapter";

    /**
     * Database creation sql statement
     * <li>{@link #DATABASE_TABLE_RECENTLY}
     */
    private static final String DATABASE_CREATE_RECENTLY = "create table "
            + DATABASE_TABLE_RECENTLY + "(" + KEY_ID
            + " integer primary key autoincrement, " + KEY_ROUTINE_ID
            + " nvarchar(64), " + KEY_APP_ID + " nvarchar(32), " + KEY_TIME
            + " integer, " + KEY_SUCCESS + " boolean, " + KEY_URL
            + " text not null);";

    /**
     * Database creation sql statement
     * <li>{@link #DATABASE_TABLE_ROUTINE_RESULT}
     */
    private static final String DATABASE_CREATE_ROUTINE_RESULT = "create table "
            + DATABASE_TABLE_ROUTINE_RESULT + "(" + KEY_ID
            + " integer primary key autoincrement, " + KEY_ROUTINE_ID
            + " nvarchar(64), " + KEY_CONTENT + " text not null);";

    private final Context mContext;

    private SQLiteDatabase mDB;
    private final DatabaseHelper mDatabaseHelper;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param context the Context within which to work
     */
    protected RoutineResultDBAdapter(Context context) {
        mContext = context;
        // mContext must be assigned before the helper is built, because the helper's constructor
        // reads it.
        mDatabaseHelper = new DatabaseHelper();
    }

    /**
     * 打开数据库管理器，可读写
     *
     * @return 打开成功为true
     */
    public boolean open() {
        boolean success;
        try {
            // On failure mDB is not replaced and false is returned.
            mDB = mDatabaseHelper.getWritableDatabase();
            success = true;
        } catch (SQLiteException e) {
            CLog.e(TAG, e);
            success = false;
        }
        return success;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        if (mDB != null) {
            mDB.close();
        }
    }

    /**
     * 向数据库管理器中插入一条探测结果
     *
     * @param routineResult 探测结果
     * @return 插入成功为true
     */
    public boolean insertRoutineResult(Routine.RoutineResult routineResult) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_APP_ID, routineResult.mAppId);
        initialValues.put(KEY_ROUTINE_ID, routineResult.mRoutineId);
        initialValues.put(KEY_URL, routineResult.mUrl);
        initialValues.put(KEY_TIME, Long.valueOf(routineResult.mTime));
        String content = RoutineResultJsonFormatter
                .getRoutineResultText(routineResult);
        // error defaults to 0, so if parsing the text or reading the error key throws
        // JSONException the row is marked successful; an error of 3 stores false.
        int error = 0;
        try {
            JSONObject json = new JSONObject(content);
            error = json.getInt("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initialValues.put(KEY_SUCCESS, Boolean.valueOf(error == 0));
        // The two inserts run outside a transaction, so one can succeed while the other fails; the
        // result is true only if both return a row id other than -1.
        long id = mDB.insert(DATABASE_TABLE_RECENTLY, null, initialValues);

        initialValues = new ContentValues();
        initialValues.put(KEY_ROUTINE_ID, routineResult.mRoutineId);
        initialValues.put(KEY_CONTENT, content);
        long returnId = mDB.insert(DATABASE_TABLE_ROUTINE_RESULT, null,
                initialValues);
        return id != -1 && returnId != -1;
    }

    /**
     * 从数据库中获取对应的探测结果
     *
     * @param routineId 探测任务id
     * @return 探测结果文本，不存在时为null
     */
    public String queryRoutineResultText(String routineId) {
        // With no ORDER BY, when several rows share the routine id the text comes from whichever
        // row SQLite returns first.
        Cursor cursor = mDB.query(DATABASE_TABLE_ROUTINE_RESULT,
                new String[]{KEY_CONTENT}, KEY_ROUTINE_ID + " = ?",
                new String[]{routineId}, null, null, null);
        String text = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                text = cursor.getString(0);
            }
            cursor.close();
        }
        return text;
    }

    /**
     * 从数据库中获取类型为UrlDetectRoutineModel的探测任务。
     *
     * @param key   记录id上限（不含）
     * @param count 个数上限。
     * @return 返回的记录最新不超过key
     */
    public ArrayList<UrlDetectRoutineModel> queryRoutineModels(int key, int count) {
        // Returns null, not an empty list, when count is 0 or negative; an empty list means no
        // rows lie below key.
        if (count <= 0) {
            return null;
        }
        ArrayList<UrlDetectRoutineModel> models = null;
        // Rows with id below key, newest first; key is exclusive, so passing the id of the last
        // loaded row fetches the next older page.
        Cursor cursor = mDB.query(DATABASE_TABLE_RECENTLY, new String[]{
                        KEY_ID, KEY_ROUTINE_ID, KEY_APP_ID, KEY_TIME, KEY_URL, KEY_SUCCESS},
                KEY_ID + " < ?", new String[]{Integer.toString(key)}, null,
                null, KEY_ID + " DESC");
        if (cursor != null) {
            models = new ArrayList<UrlDetectRoutineModel>();
            // moveToNext is evaluated before the counter, so with count 2 and five rows the loop
            // adds two models and stops when count reaches 0; with fewer rows it stops at the
            // cursor's end.
            while (cursor.moveToNext() && (count--) > 0) {
                // Column indexes follow the projection above (0 id, 1 routineId, 3 time, 4 url, 5
                // success), and the success flag is stored as 1 or 0.
                UrlDetectRoutineModel model = new UrlDetectRoutineModel(cursor
                        .getString(1), cursor.getString(4), cursor.getLong(3),
                        cursor.getInt(0), cursor.getInt(5) == 1);
                models.add(model);
            }
            cursor.close();
        }
        return models;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper() {
            super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failure creating either table is only logged, so opening the database still goes
            // ahead.
            try {
                db.execSQL(DATABASE_CREATE_RECENTLY);
                db.execSQL(DATABASE_CREATE_ROUTINE_RESULT);
            } catch (Exception e) {
                CLog.e(TAG, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops both tables regardless of oldVersion and newVersion before recreating them.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_RECENTLY);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ROUTINE_RESULT);
            onCreate(db);
        }
    }

}
