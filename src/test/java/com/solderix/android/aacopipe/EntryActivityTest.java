/*
 * Drives EntryActivity under Robolectric and checks what a save leaves in the database, the toast
 * and the next activity. The static helpers rows and repeat are also used by ThrowActivityTest, so
 * both test classes read saves back the same way: rows reopens the database through the app's own
 * constants and returns every row ordered by _id. The tests click the paste button (button2) and
 * the save button (button1) in the order a user would.
 */
package com.solderix.android.aacopipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest implements GlobalConstant {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs a new query on each call, so the count reflects every save made before the call.
	 */
	static Cursor rows(Context context) {
		return G.createSQLiteDatabase(context, DBNAME, TABLENAME, DBVERSION, FNAME_LIST, FTYPE_LIST)
				.query(TABLENAME, FNAME_LIST, null, null, null, null, "_id");
	}

	static String repeat(char ch, int count) {
		return String.valueOf(ch).repeat(count);
	}

	@Test
	public void entryOnItsOwnPastesSavesUntitledAndOpensTheList() {
		G.selectedID = 3;
		Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("aa", "from clipboard"));
		EditText text = entry.findViewById(R.id.editText3);
		text.setText("typed");
		// Paste replaces the typed text rather than appending to it, as the next assertion shows.
		entry.findViewById(R.id.button2).performClick();
		assertEquals("from clipboard", text.getText().toString());
		entry.findViewById(R.id.button1).performClick();

		Cursor c = rows(context);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The title field was left empty, so index 1 holds the placeholder title the activity
		// writes; index 4 holds the saved text.
		assertEquals("タイトルなし", c.getString(1));
		assertEquals("from clipboard", c.getString(4));
		assertEquals("保存しました", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(TitlelistActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void textOverTenKilobytesIsRefusedAndTheScreenStays() {
		Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		EditText text = entry.findViewById(R.id.editText3);
		// 'あ' takes three bytes in UTF-8, so 3414 of them make 10242 bytes, just over 10240, while
		// the 10240 'a' below make exactly 10240 bytes and are accepted; the limit is expected to
		// count bytes, not characters.
		text.setText(repeat('あ', 3414));
		entry.findViewById(R.id.button1).performClick();
		assertEquals("10KBを超えるテキストは保存できません", ShadowToast.getTextOfLatestToast());
		// A refused save must neither write a row nor finish, so the user can shorten the text and
		// try again.
		assertFalse(entry.isFinishing());
		assertEquals(0, rows(context).getCount());

		text.setText(repeat('a', 10240));
		entry.findViewById(R.id.button1).performClick();
		assertEquals(1, rows(context).getCount());
		assertTrue(entry.isFinishing());
	}
}
