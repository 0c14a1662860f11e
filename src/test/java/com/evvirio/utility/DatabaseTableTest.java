/*
 * Checks DatabaseTable's chat store on a Robolectric database. It covers rejecting a second row
 * with the same send time, newest-first order, unread tracking and marking read, word search, and
 * deletion of rows whose stored timestamp is more than two days old. Read state is passed as the
 * strings "true" and "false".
 */
package com.evvirio.utility;

import android.database.Cursor;

import com.evvirio.chatmessages.model.ModelChatMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTableTest {

    private final DatabaseTable table = new DatabaseTable(RuntimeEnvironment.getApplication());

    @Test
    public void storesEachSendTimeOnceNewestFirstAndTracksUnread() {
        assertNotEquals(-1, table.insertMessage(new ModelChatMessages("Older", "2026-12-16T09:00:00", "false", null)));
        assertNotEquals(-1, table.insertMessage(new ModelChatMessages("Newer", "2026-12-17T09:00:00", "true", null)));
        // A row whose send time is already stored is rejected with -1, even with different text.
        assertEquals(-1, table.insertMessage(new ModelChatMessages("Again", "2026-12-16T09:00:00", "false", null)));
        // Rows come back by send time descending, and only rows stored with "false" are unread.
        assertEquals(List.of("Newer", "Older"), texts(table.getAllMessages()));
        assertEquals(List.of("Older"), texts(table.getAllUnreadMessages()));

        // The row is found by send time alone, with no text given, and is marked read.
        table.updateMessage(new ModelChatMessages(null, "2026-12-16T09:00:00", "true", null));
        assertEquals(List.of(), texts(table.getAllUnreadMessages()));
    }

    @Test
    public void wordSearchFindsMessagesByTheirText() {
        table.insertMessage(new ModelChatMessages("Rain stops play in Mumbai", "2026-12-16T09:00:00", "true", null));
        table.insertMessage(new ModelChatMessages("Toss won by India", "2026-12-17T09:00:00", "true", null));
        // The test reads the row without moving the cursor, so the returned cursor is already on
        // its first match.
        Cursor found = table.getWordMatches("Mumbai", new String[]{"Msg", "SendTime"});
        assertEquals(1, found.getCount());
        assertEquals("2026-12-16T09:00:00", found.getString(found.getColumnIndex("SendTime")));
        found.close();
    }

    @Test
    public void deleteMessagesRemovesOnlyRowsOlderThanTwoDaysInTheUsersTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            table.insertMessage(new ModelChatMessages("Just now", "2026-12-17T09:00:00", "true", null));
            insertStoredAgo("46 hours ago", "2026-12-15T11:00:00", "-46 hours");
            insertStoredAgo("50 hours ago", "2026-12-15T07:00:00", "-50 hours");
            table.deleteMessages();
            assertEquals(List.of("Just now", "46 hours ago"), texts(table.getAllMessages()));
        } finally {
            // The default zone is restored so later tests in the same JVM keep their own zone.
            TimeZone.setDefault(zone);
        }
    }

    private void insertStoredAgo(String msg, String sendTime, String age) {
        // A raw insert is needed to set timestamp; SQLite's datetime('now', '-46 hours') gives the
        // UTC time 46 hours back.
        table.getWritableDatabase().execSQL("INSERT INTO chat (SendTime, Msg, isRead, timestamp) VALUES (?, ?, 'true', datetime('now', ?))",
                new Object[]{sendTime, msg, age});
    }

    private static List<String> texts(List<ModelChatMessages> messages) {
        List<String> texts = new ArrayList<>();
        messages.forEach(m -> texts.add(m.getMsg()));
        return texts;
    }
}
