/*
 * Checks ThrowActivity as the receiver of shared plain text: that the manifest routes ACTION_SEND
 * to it, that its trim button drops the first three lines, and that saving keeps the same
 * 10240-byte limit as EntryActivity. Rows are read back through EntryActivityTest.rows.
 */
package com.solderix.android.aacopipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
public class ThrowActivityTest implements GlobalConstant {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Limiting the intent to this package and resolving it first proves the manifest filter picks
	 * ThrowActivity before the activity is built with that same intent.
	 */
	private Activity share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		send.setPackage(context.getPackageName());
		String target = context.getPackageManager().resolveActivity(send, 0).activityInfo.name;
		assertEquals(ThrowActivity.class.getName(), target);
		return Robolectric.buildActivity(ThrowActivity.class, send).setup().get();
	}

	@Test
	public void sharedTextLosesThreeLinesAndIsSaved() {
		Activity a = share("header 1\nheader 2\nheader 3\n(´・ω・`)\nbody");
		EditText text = a.findViewById(R.id.editText3);
		// button2 removes the three header lines, leaving the text from the fourth line on.
		a.findViewById(R.id.button2).performClick();
		assertEquals("(´・ω・`)\nbody", text.getText().toString());
		((EditText) a.findViewById(R.id.editText2)).setText("shared");
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
		Cursor c = EntryActivityTest.rows(context);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("shared", c.getString(1));
		assertEquals("(´・ω・`)\nbody", c.getString(4));
	}

	@Test
	public void sharedTextOverTenKilobytesIsRefused() {
		// 10241 ASCII characters are one byte over the limit; 10240 are accepted in
		// EntryActivityTest.
		Activity a = share(EntryActivityTest.repeat('a', 10241));
		a.findViewById(R.id.button1).performClick();
		assertEquals("10KBを超えるテキストは保存できません", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(0, EntryActivityTest.rows(context).getCount());
	}

	@Test
	public void shareWithoutTextOpensEmpty() {
		// An ACTION_SEND with no EXTRA_TEXT at all must still open, with an empty field.
		Activity a = Robolectric.buildActivity(ThrowActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
		assertEquals("", ((EditText) a.findViewById(R.id.editText3)).getText().toString());
	}
}
