/*
 * Stores campaign events as rows of one SQLite table and reads them back as objects. Each instance
 * is one row: insert writes its fields and keeps the generated row id, while the static queryOne,
 * queryList and delete take a raw SQL selection, its arguments and an ordering from the caller.
 * Every call opens its own database through the nested helper and closes it before returning, so
 * no connection is shared between calls. The helper creates the table the first time the database
 * file is opened.
 */
package com.meizu.compaign.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件记录: type 1 显示通知, 2 隐藏通知, 3 更新活动
 */
public class EventRecord {
    /**
     * Table name shared by insert, the static queries, delete and the helper's CREATE statement,
     * so all of them must agree on it.
     */
    private static final String TABLE = "EventRecord";
    /**
     * Row id, set only by insert from the database's result or by query from the _id column; a
     * record that was never inserted keeps 0.
     */
    private long id;
    private long compaignId;
    private int type;
    private long happenTime;
    private String info;

    public long getId() {
        return id;
    }

    public long getCompaignId() {
        return compaignId;
    }

    public void setCompaignId(long compaignId) {
        this.compaignId = compaignId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("compaignId", compaignId);
        values.put("type", type);
        values.put("happenTime", happenTime);
        values.put("info", info);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // value is what getId reports afterwards.
            id = db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Passes limit "1" so at most one row is read. With an order such as "happenTime ASC" this
     * gives the earliest matching row, and null when nothing matches.
     */
    public static EventRecord queryOne(Context context, String selection, String[] selectionArgs, String order) {
        List<EventRecord> list = query(context, selection, selectionArgs, order, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<EventRecord> queryList(Context context, String selection, String[] selectionArgs, String order) {
        return query(context, selection, selectionArgs, order, null);
    }

    /**
     * Returns the number of rows removed; a null selection removes every row of the table.
     */
    public static int delete(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            return db.delete(TABLE, selection, selectionArgs);
        } finally {
            db.close();
        }
    }

    /**
     * Builds one record per cursor row. getColumnIndexOrThrow makes a missing column throw instead
     * of reading index -1. The try-with-resources closes the cursor before the finally block
     * closes the database.
     */
    private static List<EventRecord> query(Context context, String selection, String[] selectionArgs, String order, String limit) {
        List<EventRecord> list = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, null, selection, selectionArgs, null, null, order, limit)) {
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord();
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                record.compaignId = cursor.getLong(cursor.getColumnIndexOrThrow("compaignId"));
                record.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                record.happenTime = cursor.getLong(cursor.getColumnIndexOrThrow("happenTime"));
                record.info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
                list.add(record);
            }
        } finally {
            db.close();
        }
        return list;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // All records live in one database file at schema version 1, and every helper opens
            // that same file.
            super(context, "compaign.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is an autoincrement primary key; the other column names must match the keys put
            // by insert and read by query.
            db.execSQL("CREATE TABLE " + TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " compaignId INTEGER, type INTEGER, happenTime INTEGER, info TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
