/*
 * Robolectric tests that drive the chat screen against the TestBackend fake server and check what
 * its list, the local chat table, dialogs and toasts show. Each test first reaches a logged-in
 * state through TestBackend.dashboard with its own device id, then builds ChatMessagesActivity and
 * polls with TestBackend.waitFor, because history and pushes arrive asynchronously. The
 * LoadContent singleton is shared across tests, so every flag, group id or token a test changes is
 * restored in a finally block. The rows helper reads the texts the list has laid out.
 */
package com.evvirio.chatmessages;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvirio.R;
import com.evvirio.TestBackend;
import com.evvirio.chatmessages.model.ModelChatMessages;
import com.evvirio.utility.DatabaseTable;
import com.evvirio.utility.LoadContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagesActivityTest {

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void historyIsStoredNewestFirstAndPushedMessageAddsDialogAndTopRow() {
        TestBackend.dashboard("chat-history-device");
        DatabaseTable table = new DatabaseTable(RuntimeEnvironment.getApplication());
        // Seeds one message dated three days back straight into the local chat table before the
        // screen opens, so the stored list holds an older entry beside the history fetched from
        // the server.
        table.getWritableDatabase().execSQL("INSERT INTO chat (SendTime, Msg, isRead, timestamp) "
                + "VALUES ('2026-01-01T00:00:00', 'Old message', 'true', datetime('now', '-3 days'))");

        ActivityController<ChatMessagesActivity> controller = Robolectric.buildActivity(ChatMessagesActivity.class).setup();
        ChatMessagesActivity chat = controller.get();
        // History loads in the background, so the test polls until the list has laid out at least
        // one row before reading it.
        TestBackend.waitFor("chat history", () -> !rows(chat).isEmpty());
        assertEquals(List.of("40 over session for India open now.",
                "Drinks break in Mumbai. India 168/3 after 26 overs.",
                "India Vs Australia: toss won by India, elected to bat."), rows(chat).subList(0, 3));
        // The stored list is ordered newest first, so index 0 must be the latest fetched message
        // and not the seeded one.
        List<ModelChatMessages> stored = table.getAllMessages();
        assertEquals(5, stored.size());
        assertEquals("40 over session for India open now.", stored.get(0).getMsg());

        // Pushes a chat message over the hub; its SendTime "2026-12-17T10:00:00" is expected back
        // in the dialog as "17/12/2026 10:00 AM", that is day/month/year with a 12-hour clock.
        TestBackend.SERVER.push("SendChatMessage", "text", "2026-12-17T10:00:00");
        TestBackend.waitFor("message dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("text", ((TextView) dialog.findViewById(R.id.textViewContent)).getText().toString());
        assertEquals("17/12/2026 10:00 AM", ((TextView) dialog.findViewById(R.id.textViewDesc)).getText().toString());
        // The pushed message takes row 0, and the previous newest message moves down to row 1.
        TestBackend.waitFor("pushed row", () -> "text".equals(rows(chat).get(0)));
        assertEquals("40 over session for India open now.", rows(chat).get(1));

        // Back on the screen once messages are no longer allowed, the rows give way to the notice.
        LoadContent.getInstance().setAllowMessages(false);
        try {
            // Pausing and resuming makes the screen load again with messages disallowed; the
            // finally block turns the flag back on so later tests see the default.
            controller.pause().resume();
            TestBackend.waitFor("the notice alone", () -> rows(chat).size() == 1);
            assertEquals(chat.getString(R.string.message_not_allowed), rows(chat).get(0));
        } finally {
            LoadContent.getInstance().setAllowMessages(true);
        }
    }

    @Test
    public void noticesForNotAllowedEmptyGroupAndServerError() {
        TestBackend.dashboard("chat-notice-device");
        LoadContent loadContent = LoadContent.getInstance();
        // Saves the singleton's group id and token so the finally block can put them back;
        // otherwise later tests would run with group 99 or the unknown token.
        long groupId = loadContent.getGroupId();
        String token = loadContent.getToken();
        try {
            loadContent.setAllowMessages(false);
            ChatMessagesActivity notAllowed = Robolectric.buildActivity(ChatMessagesActivity.class).setup().get();
            // Asserted right after setup with no waiting, so the not-allowed notice is expected
            // without any server round trip.
            assertEquals(List.of(notAllowed.getString(R.string.message_not_allowed)), rows(notAllowed));

            loadContent.setAllowMessages(true);
            // A group id the backend returns no messages for, so the list shows only the empty
            // notice.
            loadContent.setGroupId(99);
            ChatMessagesActivity empty = Robolectric.buildActivity(ChatMessagesActivity.class).setup().get();
            TestBackend.waitFor("empty notice", () -> rows(empty).size() == 1);
            assertEquals(empty.getString(R.string.message_array_empty), rows(empty).get(0));

            // A token the backend does not accept, so the request fails and the screen reports it
            // with a toast instead of rows.
            loadContent.setToken("unknown-token");
            ChatMessagesActivity failed = Robolectric.buildActivity(ChatMessagesActivity.class).setup().get();
            TestBackend.waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals(failed.getString(R.string.error_server_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            loadContent.setAllowMessages(true);
            loadContent.setGroupId(groupId);
            loadContent.setToken(token);
        }
    }

    /** The message texts the list shows, top first. */
    private static List<String> rows(ChatMessagesActivity chat) {
        // Counts only the child views the RecyclerView has laid out, so the result is what is on
        // screen, not the adapter's full data.
        RecyclerView list = chat.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.chat_message_title)).getText().toString());
        return texts;
    }
}
