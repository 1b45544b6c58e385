package com.solderix.android.aacopipe;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Shows each row's columns in "from" in the views "to" of the row layout (the list's title).
 */
public class CursorAdapterForList extends SimpleCursorAdapter {
	public CursorAdapterForList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}
