// Stand-in for the SearchView library's SearchHistoryTable (no registry here serves it): the past
// queries, kept in an SQLite table, each once, newest first.
package com.lapism.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTable extends SQLiteOpenHelper {

    public SearchHistoryTable(Context context) {
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A repeated query replaces its old row, so it moves to the top. */
    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put("text", item.getText().toString());
        getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    List<SearchItem> getAllItems() {
        List<SearchItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("history", new String[]{"text"}, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            items.add(new SearchItem(cursor.getString(0)));
        }
        cursor.close();
        return items;
    }
}
