package com.cyvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cyvalix.WeekPlanApp;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TodoStore {

    /**
     * created holds nowSeconds() and serves as a row's identity in softDeleteSql and hasCreated;
     * deleted defaults to 0 so new rows show in queryByDate.
     */
    public static String createTableSql = "CREATE TABLE todo(_id integer primary key,sever_id integer,date date,time date,desc text,active integer,deleted integer DEFAULT 0,time_set integer,created integer,modified integer);";

    /**
     * Placeholder order for statements built with compileSql: nine values ending with active here,
     * while updateSql takes the row _id as its ninth.
     */
    public static String insertSql = "INSERT OR REPLACE INTO todo ( sever_id,date,desc,time_set,time,created,modified,deleted,active ) values(?,?,?,?,?,?,?,?,?)";
    public static String updateSql = "UPDATE todo SET sever_id= ?,date= ?,desc= ?,time_set= ?,time= ?,created= ?,modified= ?,active= ? WHERE _id = ?";

    public static String softDeleteSql = "UPDATE todo SET date= ?,desc= ?,time_set= ?,time= ?,modified= ?,deleted= ?,active= ? WHERE created = ?";


    SimpleDateFormat timestampFormat = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa", Locale.getDefault());

    TodoDbHelper dbHelper;
    SQLiteDatabase db;

    public TodoStore(Context context) {
        dbHelper = new TodoDbHelper(this, context);
    }

    /**
     * Returns 1 when the source row exists and 0 otherwise. The copy gets a new _id, keeps time
     * and time_set, starts active and gets fresh created and modified stamps, as insertEntry gives.
     */
    public int copyEntry(int entryId,String destinationDate) {
        int result = 0;
        db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from todo where _id=" + entryId, null);

        if (c != null && c.moveToFirst()) {
            String timeFrom = c.getString(c.getColumnIndex("time"));
            String desc = c.getString(c.getColumnIndex("desc"));
            int isTimeSet = c.getInt(c.getColumnIndex("time_set"));

            ContentValues todoData = new ContentValues();
            todoData.put("date", destinationDate);

            todoData.put("desc", desc);
            todoData.put("time", timeFrom);
            todoData.put("time_set", isTimeSet);
            todoData.put("active", 1);
            todoData.put("created", WeekPlanApp.nowSeconds());
            todoData.put("modified", WeekPlanApp.nowSeconds());

            db.insert("todo", null, todoData);
            result = 1;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Overrides any active, created or modified value in the bundle, so each new row starts active
     * with both stamps equal. Returns the new row id, or -1 when SQLite reports an error.
     */
    public long insertEntry(String tableName, ContentValues bundle) {
        bundle.put("active", 1);
        bundle.put("created", WeekPlanApp.nowSeconds());
        bundle.put("modified", WeekPlanApp.nowSeconds());

        return db.insert(tableName, null, bundle);
    }


    public Cursor getEntriesModifiedAfter(long datetime) {
        db = dbHelper.getReadableDatabase();
        // Strictly greater, so a row modified in the same second as datetime is not returned.
        String selectQuery = "SELECT  * FROM todo WHERE modified > " + datetime;
        Cursor c = db.rawQuery(selectQuery, null);
        return c;
    }

    public SQLiteStatement compileSql(String sql) {
        return db.compileStatement(sql);
    }

    public TodoStore open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void deleteEntry(int entryId) {
        db.delete("todo", "_id = " + entryId, null);
    }

    /**
     * Adds modified to the caller's ContentValues before the update, so the bundle carries it
     * afterwards.
     */
    public void updateEntry(ContentValues args, int id) {
        args.put("modified", WeekPlanApp.nowSeconds());

        db.update("todo", args, "_id=" + id, null);
    }

    public void softDeleteBetween(String dateFrom, String dateEnd) {
        ContentValues todoData = new ContentValues();
        todoData.put("deleted", 1);
        todoData.put("modified", WeekPlanApp.nowSeconds());
        // Only inactive rows are flagged; BETWEEN compares the date text, which keeps calendar
        // order for yyyy-MM-dd strings.
        db.update("todo", todoData, "date BETWEEN ? AND ? AND active = 0",
                new String[]{String.valueOf(dateFrom), String.valueOf(dateEnd)});
    }

    public void close() {
        dbHelper.close();
    }

    public void clearTable(String tableName) {
        db.delete(tableName, null, null);
    }

    public boolean hasCreated(long created) {
        db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT  * FROM todo WHERE created = " + created + " limit 1";

        Cursor c = db.rawQuery(selectQuery, null);

        boolean found = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return found;
    }

    public Cursor queryByDate(String date) {
        db = dbHelper.getReadableDatabase();

        // A timed row at 23:59 ties with untimed rows on time, and time_set DESC puts it first.
        String selectQuery = "SELECT  * FROM todo WHERE date LIKE ? AND deleted LIKE ? ORDER BY active DESC, time ASC, time_set DESC";
        // The date is wrapped in % so any stored date containing the string matches; with deleted
        // held at 0 or 1, the pattern %0% lets only 0 through.
        String selectArgs[] = new String[]{"%" + date + "%", "%0%"};
        Cursor c = db.rawQuery(selectQuery, selectArgs);

        return c;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Must be called between beginTransaction and endTransaction; without it endTransaction rolls
     * the changes back.
     */
    public void markTransactionSuccessful() {
        db.setTransactionSuccessful();
    }
}
