/*
 * Builds one list row per ChatMessage, choosing the left or right layout by the message's left
 * flag and filling its text and timestamp views.
 */
package com.elbero.version5.Adata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The messages of a conversation: the other user's on the left, one's own on the right.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

	public ChatArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = getItem(position);
		// convertView is ignored and a fresh row is inflated on every call, so a row built for one
		// side is never refilled with a message for the other side.
		View row = LayoutInflater.from(getContext()).inflate(message.left ? R.layout.left : R.layout.right, parent, false);
		((TextView) row.findViewById(R.id.msgr)).setText(message.message);
		((TextView) row.findViewById(R.id.timestamp)).setText(message.timestamp);
		return row;
	}
}
