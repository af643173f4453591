/*
 * Signs in, waits for the unread badge to show 1, then follows it to the users list and into a
 * conversation, checking that the same message text and time appear at each step. It then sends
 * one reply with the send button and another with Enter. Each reply must reach the server's stored
 * messages as sent from the signed-in user to the other user, and text typed after the first send
 * must stay in the field.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChatTest extends AppTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void anotherUsersMessageShowsInTheBadgeTheListAndTheConversationAndAReplyReachesTheServer() throws Exception {
		// The expected timestamps assume UTC, so the default zone is fixed before any screen
		// formats a time.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		final MainActivity main = signedIn();
		waitFor("the unread badge", new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CounterBadge != null && MainActivity.CounterBadge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", MainActivity.CounterBadge.getText().toString());

		((View) MainActivity.CounterBadge.getParent()).findViewById(R.id.imagebuttonid).performClick();
		waitFor("the users list", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		ChatUsersList users = next(main, ChatUsersList.class);
		final RecyclerView rows = (RecyclerView) users.findViewById(R.id.rv);
		waitFor("alice's unread count", new Callable<Boolean>() {
			public Boolean call() {
				return text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.textView2).equals("1");
			}
		});
		View alice = rows.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("alice", text(alice, R.id.textView));
		assertEquals("Truck 101 is late", text(alice, R.id.textView3));
		assertEquals("12/11/2025 08:00:00", text(alice, R.id.textView4));

		alice.performClick();
		ChatLayout chat = next(users, ChatLayout.class);
		final ListView messages = (ListView) chat.findViewById(R.id.msgview);
		waitFor("the conversation", new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 1;
			}
		});
		View first = messages.getAdapter().getView(0, null, messages);
		assertEquals("Truck 101 is late", text(first, R.id.msgr));
		assertEquals("12/11/2025 08:00:00", text(first, R.id.timestamp));

		final EditText field = (EditText) chat.findViewById(R.id.msg);
		field.setText("On my way");
		chat.findViewById(R.id.send).performClick();
		// Typing again before the send completes checks that sending does not wipe text typed
		// since; the field must still hold it afterwards.
		field.setText("Still typ");
		waitFor("the sent message", new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 2;
			}
		});
		assertEquals("On my way", text(messages.getAdapter().getView(1, null, messages), R.id.msgr));
		assertEquals("Still typ", field.getText().toString());
		// server.data holds what the server stored, and the reply is expected as its last message.
		final JSONArray stored = server.data.getJSONArray("messages");
		JSONObject sent = stored.getJSONObject(stored.length() - 1);
		assertEquals("demo", sent.getString("from"));
		assertEquals("alice", sent.getString("to"));
		assertEquals("On my way", sent.getString("message"));

		field.setText("Here soon");
		// Only the ACTION_DOWN event of Enter is dispatched, so the message must be sent on key
		// down.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor("the message sent with Enter", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stored.getJSONObject(stored.length() - 1).getString("message").equals("Here soon");
			}
		});
	}
}
