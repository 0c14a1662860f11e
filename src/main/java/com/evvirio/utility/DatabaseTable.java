/*
 * Keeps chat messages in a single SQLite table, "chat", keyed by the SendTime text. Every public
 * method opens the database through getReadableDatabase or getWritableDatabase, runs one insert,
 * query, update or delete, and closes it again, so callers can call them in any order.
 * getWordMatches works differently: it returns a cursor that is still open, built by the private
 * query helper. deleteMessages removes rows older than two days by comparing timestamp strings.
 */
package com.evvirio.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.evvirio.chatmessages.model.ModelChatMessages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * this is use for to declare methods of SQLite Database handler class
 */
public class DatabaseTable extends SQLiteOpenHelper {

    private static final String TAG = "CricketDatabase";

    private static final String DATABASE_NAME = "evvirio";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored message.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseTable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SendTime is the primary key, so a second message with the same SendTime is rejected.
        // isRead is free text that getAllUnreadMessages matches against "false". When no timestamp
        // is given, SQLite fills it with the current UTC time as "YYYY-MM-DD HH:MM:SS".
        String MESSAGE_TABLE_CREATE = "CREATE TABLE chat" +
                "(SendTime TEXT PRIMARY KEY," +
                "Msg TEXT," +
                "isRead TEXT," +
                "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")";

        db.execSQL(MESSAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Drop then recreate: an upgrade keeps no rows.
        db.execSQL("DROP TABLE IF EXISTS chat");
        onCreate(db);
    }

    //TODO: add to chat table
    public long insertMessage(ModelChatMessages modelChatMessages) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Msg", modelChatMessages.getMsg());
        values.put("SendTime", modelChatMessages.getSendTime());
        values.put("isRead", modelChatMessages.getMessageRead());
        // Returns the new row id, or -1 if the insert fails, for example on a duplicate SendTime.
        long id = db.insert("chat", null, values);

        db.close();
        return id;
    }

    //TODO: get chat by unique key time
    public ModelChatMessages getMessageBySendTime(String sendTime) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The filter is on the primary key, so the query gives at most one row.
        Cursor cursor = db.query("chat", new String[]{"Msg", "SendTime", "isRead", "timestamp"}, "SendTime=?",
                new String[]{sendTime}, null, null, null, null);
        // Stays null when no row has that SendTime.
        ModelChatMessages modelChatMessages = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                modelChatMessages = new ModelChatMessages(cursor.getString(cursor.getColumnIndex("Msg"))
                        , cursor.getString(cursor.getColumnIndex("SendTime"))
                        , cursor.getString(cursor.getColumnIndex("isRead"))
                        , cursor.getString(cursor.getColumnIndex("timestamp")));
            }
            cursor.close();
        }
        db.close();

        return modelChatMessages;
    }

    //TODO: To update chat message
    public void updateMessage(ModelChatMessages message) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only isRead is written. The row is found by SendTime, and when no row matches, nothing
        // changes.
        values.put("isRead", message.getMessageRead());

        // updating row
        db.update("chat", values, "SendTime = ?",
                new String[]{String.valueOf(message.getSendTime())});
        db.close();
    }

    //TODO: To get all messages order by desc (latest)
    public List<ModelChatMessages> getAllMessages() {
        List<ModelChatMessages> messages = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // SendTime is compared as text, so newest-first holds only while the SendTime strings sort
        // in the same order as the times they stand for.
        Cursor cursor = db.query("chat", new String[]{"Msg", "SendTime", "isRead", "timestamp"},
                null, null, null, null, "SendTime DESC", null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ModelChatMessages modelChatMessages = new ModelChatMessages();
                modelChatMessages.setMsg(cursor.getString(cursor.getColumnIndex("Msg")));
                modelChatMessages.setSendTime(cursor.getString(cursor.getColumnIndex("SendTime")));
                modelChatMessages.setMessageRead(cursor.getString(cursor.getColumnIndex("isRead")));
                modelChatMessages.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                messages.add(modelChatMessages);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return messages;
    }

    //TODO: To get all unread messages
    public List<ModelChatMessages> getAllUnreadMessages() {
        List<ModelChatMessages> unreadMessagesList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The value must be exactly "false"; any other text in isRead, such as "False" or "0", is
        // not counted as unread.
        Cursor cursor = db.query("chat", new String[]{"Msg", "SendTime", "isRead", "timestamp"},
                "isRead=?", new String[]{"false"}, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ModelChatMessages modelChatMessages = new ModelChatMessages();
                modelChatMessages.setMsg(cursor.getString(cursor.getColumnIndex("Msg")));
                modelChatMessages.setSendTime(cursor.getString(cursor.getColumnIndex("SendTime")));
                modelChatMessages.setMessageRead(cursor.getString(cursor.getColumnIndex("isRead")));
                modelChatMessages.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                unreadMessagesList.add(modelChatMessages);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return unreadMessagesList;
    }

    //TODO: To get total message count
    public int getChatMessageCount() {
        String countQuery = "SELECT  * FROM chat";
        SQLiteDatabase db = this.getReadableDatabase();
        // The count comes from the number of rows in the cursor, so every row is fetched just to
        // be counted.
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    //TODO: To search from all chat messages
    public Cursor getWordMatches(String query, String[] columns) {
        // chat is an ordinary table, where MATCH is not available, so the message text is searched
        // with LIKE.
        String selection = "Msg" + " LIKE ?";
        // Wrapping the text in % makes this a substring match: "run" matches "Great run!".
        // SQLite's LIKE ignores ASCII case by default. A % or _ inside the query acts as a
        // wildcard, not as a literal character.
        String[] selectionArgs = new String[]{"%" + query + "%"};
        return query(selection, selectionArgs, columns);
    }

    /**
     * Returns a cursor already on its first row, or null when nothing matches. The caller owns the
     * cursor and must close it; this method does not close the database.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("chat");

        Cursor cursor = builder.query(db, columns, selection, selectionArgs, null,
                null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    //TODO: To delete chat message from database after two days
    public void deleteMessages() {

        try {
            // Same layout and zone (UTC) as the text SQLite stores in timestamp, so the "<"
            // comparison works on equal-width strings.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Takes the current time and moves it back by two calendar days. Formatted in UTC, a
            // run at 10:00 UTC gives a cutoff of 10:00 UTC two days earlier.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -2); // minus number would decrement the days
            String timestamp = dateFormat.format(new Date(cal.getTimeInMillis()));
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes every row whose timestamp text sorts before the cutoff.
            db.delete("chat", "timestamp <?", new String[]{timestamp});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //TODO: To clear chat table
    public void deleteChatTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows but leaves the table in place.
        db.delete("chat", null, null);
        db.close();
    }
}
