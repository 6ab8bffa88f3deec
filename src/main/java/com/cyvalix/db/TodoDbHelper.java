package com.cyvalix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TodoDbHelper extends SQLiteOpenHelper {
    final TodoStore store;

    public TodoDbHelper(TodoStore store, Context context) {
        super(context, "TodoDatabase", null, 1);
        this.store = store;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TodoStore.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the table, so every stored entry is lost.
        db.execSQL("DROP TABLE IF EXISTS todo");
        db.execSQL(TodoStore.createTableSql);

    }
}
