/*
 * Exercises TitlelistActivity end to end: its ordering tabs, filter dialog, clipboard copy,
 * long-press edit and delete, menu backup and restore, the intercept mode that returns text to its
 * caller, the first-start database copy and the font choice. Rows are seeded straight into the
 * database before the activity opens, so they are present when the list is built. The controller
 * field keeps the opened activity so @After can end its lifecycle, and next() follows an intent
 * the list started into a real EntryActivity. Menu items 1 and 2 are backup and restore as these
 * tests use them.
 */
package com.solderix.android.aacopipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitlelistActivityTest implements GlobalConstant {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<TitlelistActivity> controller;

	/**
	 * Static fields outlive a single test in the same class loader, so each test resets both to a
	 * fixed starting state.
	 */
	@Before
	public void freshProcess() {
		G.tf = null;
		G.selectedID = -1;
	}

	@After
	public void closeList() {
		if (controller != null) {
			// Ending the lifecycle here, rather than inside each test, also covers tests that fail
			// partway through.
			controller.pause().stop().destroy();
		}
	}

	private SQLiteDatabase db() {
		return G.createSQLiteDatabase(context, DBNAME, TABLENAME, DBVERSION, FNAME_LIST, FTYPE_LIST);
	}

	/**
	 * mon_date and ccount are set directly so the ordering tests control both sort keys; the
	 * database is closed after each insert.
	 */
	private void seed(String title, String text, long monDate, int ccount) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("aatext", text);
		values.put("mon_date", monDate);
		values.put("ccount", ccount);
		db.insert(TABLENAME, null, values);
		db.close();
	}

	private TitlelistActivity open(Intent intent) {
		controller = Robolectric.buildActivity(TitlelistActivity.class, intent).setup();
		return controller.get();
	}

	private TitlelistActivity open() {
		return open(new Intent(context, TitlelistActivity.class));
	}

	private static String shown(Activity a) {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	private static List<String> titles(Activity a) {
		ListView list = a.findViewById(R.id.listView1);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			titles.add(row.getString(1));
		}
		return titles;
	}

	private static void tapRow(Activity a, int position) {
		ListView list = a.findViewById(R.id.listView1);
		// The position doubles as the row id; a built row view is passed so the click goes through
		// the ListView's normal item-click path.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void longPressRow(Activity a, int position) {
		ListView list = a.findViewById(R.id.listView1);
		// Calls the listener directly with a null view, so the test relies on the handler using
		// only the position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/**
	 * Exact title match; each test seeds unique titles, so at most one row comes back.
	 */
	private Cursor row(String title) {
		return db().query(TABLENAME, FNAME_LIST, "title = ?", new String[] {title}, null, null, null);
	}

	/**
	 * Fails unless the last activity the list started is EntryActivity, then builds it with that
	 * same intent so its extras arrive.
	 */
	private Activity next(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(EntryActivity.class, started).setup().get();
	}

	@Test
	public void launcherListsNewestFirstAndShowsTheFirstRow() {
		seed("old", "old text", 1, 0);
		seed("new", "new text", 2, 0);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(TitlelistActivity.class.getName(), launch.getComponent().getClassName());
		TitlelistActivity a = open(launch);
		// Seeded with mon_date 1 and 2, the list is expected newest first, with the first row's
		// text shown without any tap.
		assertEquals(List.of("new", "old"), titles(a));
		assertEquals("new text", shown(a));
		assertEquals("最近使用", ((Button) a.findViewById(R.id.button3)).getText().toString());
		assertEquals("よく使う", ((Button) a.findViewById(R.id.button4)).getText().toString());
		assertEquals("絞り込み", ((Button) a.findViewById(R.id.button5)).getText().toString());
	}

	@Test
	public void tappingARowShowsItsText() {
		seed("old", "old text", 1, 0);
		seed("new", "new text", 2, 0);
		TitlelistActivity a = open();
		// Position 1 is "old" because the list is newest first.
		tapRow(a, 1);
		assertEquals("old text", shown(a));
	}

	@Test
	public void copyPutsTheTextOnTheClipboardAndCountsIt() {
		seed("aa", "(´・ω・`)", 1, 0);
		TitlelistActivity a = open();
		a.findViewById(R.id.button1).performClick();
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("(´・ω・`)", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("クリップボードにコピーしました", ShadowToast.getTextOfLatestToast());
		// Tapping the text view is expected to count a use as well: from the seeded 0, the copy
		// and the tap together give ccount 2 (index 6) and push mon_date (index 5) past the seeded
		// 1.
		a.findViewById(R.id.textView1).performClick();
		Cursor c = row("aa");
		c.moveToFirst();
		assertEquals(2, c.getInt(6));
		assertTrue(c.getLong(5) > 1);
	}

	@Test
	public void frequentTabOrdersByCountThenDate() {
		seed("rare", "r", 9, 1);
		seed("often old", "o", 1, 5);
		seed("often new", "n", 2, 5);
		TitlelistActivity a = open();
		a.findViewById(R.id.button4).performClick();
		// ccount sorts first, descending, so "rare" ends last despite the newest date (9); the two
		// rows with count 5 fall back to mon_date, 2 before 1.
		assertEquals(List.of("often new", "often old", "rare"), titles(a));
	}

	@Test
	public void filterListsTitlesContainingTheText() {
		seed("cat face", "c", 1, 0);
		seed("dog face", "d", 2, 0);
		seed("bird", "b", 3, 0);
		TitlelistActivity a = open();
		a.findViewById(R.id.button5).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("face");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted to the main looper after the OK click run before the list is read.
		ShadowLooper.idleMainLooper();
		// Matches keep newest-first order, so "dog face" (2) comes before "cat face" (1), and
		// "bird" is dropped.
		assertEquals(List.of("dog face", "cat face"), titles(a));

		// The search key opens the same dialog, and Enter in its field applies the filter.
		a.onSearchRequested();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText("cat");
		// Enter applies the filter and closes the dialog with no OK click and no looper idle.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(List.of("cat face"), titles(a));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void newEntryFromTheListIsSavedAndListed() {
		seed("old", "old text", 1, 0);
		TitlelistActivity a = open();
		a.findViewById(R.id.button2).performClick();
		Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
		// The request code also travels in the "aacopipe" extra, not only as the
		// startActivityForResult code.
		assertEquals(REQUEST_CODE, started.getIntExtra("aacopipe", 0));
		Activity entry = next(a);
		((EditText) entry.findViewById(R.id.editText2)).setText("fresh");
		((EditText) entry.findViewById(R.id.editText3)).setText("fresh text");
		entry.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		assertTrue(entry.isFinishing());
		// Robolectric does not deliver the result by itself, so the entry's result is handed back
		// to the list by hand; the list then shows the new row first and displays its text.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		assertEquals(List.of("fresh", "old"), titles(a));
		assertEquals("fresh text", shown(a));
	}

	@Test
	public void longPressEditOpensTheRowAndSaveUpdatesIt() {
		seed("first", "first text", 1, 0);
		seed("second", "second text", 2, 0);
		TitlelistActivity a = open();
		longPressRow(a, 1);
		// Row 1 is "first" under newest-first order; item 0 of the long-press dialog is edit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity entry = next(a);
		EditText text = entry.findViewById(R.id.editText3);
		assertEquals("first", ((EditText) entry.findViewById(R.id.editText2)).getText().toString());
		assertEquals("first text", text.getText().toString());
		text.setText("edited");
		entry.findViewById(R.id.button1).performClick();
		Cursor c = row("first");
		// A single row with that title means the save updated the row in place rather than
		// inserting a new one.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("edited", c.getString(4));
	}

	@Test
	public void longPressDeleteRemovesTheRowAfterOk() {
		seed("keep", "k", 1, 0);
		seed("drop", "d", 2, 0);
		TitlelistActivity a = open();
		// Row 0 is "drop", the newest; item 1 of the long-press dialog is delete, which asks for
		// confirmation before removing the row.
		longPressRow(a, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, row("drop").getCount());
		assertEquals(List.of("keep"), titles(a));
		// After the shown row is deleted, the text view is cleared rather than moved to the
		// remaining row.
		assertEquals("", shown(a));
	}

	private File backupFile() {
		// The external path the backup menu item writes to and restore reads from.
		return new File(Environment.getExternalStorageDirectory(), "data/com.solderix.android.aacopipe/" + BACKUP);
	}

	@Test
	public void backupCopiesTheDatabaseToExternalStorage() {
		seed("aa", "a", 1, 0);
		TitlelistActivity a = open();
		shadowOf(a).clickMenuItem(1);
		assertTrue(backupFile().length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(backupFile().getPath()));
	}

	@Test
	public void restoreBringsBackTheBackedUpRows() {
		seed("kept", "k", 1, 0);
		TitlelistActivity a = open();
		shadowOf(a).clickMenuItem(2);
		// Restore before any backup reports the missing file and leaves the rows alone.
		assertEquals("バックアップファイルがありません", ShadowToast.getTextOfLatestToast());

		shadowOf(a).clickMenuItem(1);
		// Rows are wiped directly in the database, so "kept" appearing in the list afterwards can
		// only come from the restored file.
		db().delete(TABLENAME, null, null);
		assertEquals(0, row("kept").getCount());
		shadowOf(a).clickMenuItem(2);
		assertEquals(List.of("kept"), titles(a));
	}

	@Test
	public void inputMethodCallHandsTheTextBack() {
		seed("aa", "(・∀・)", 1, 0);
		// ACTION_INTERCEPT switches button1 to paste mode, which returns the shown text under
		// REPLACE_KEY with RESULT_OK and finishes, instead of copying.
		TitlelistActivity a = open(new Intent(ACTION_INTERCEPT));
		Button paste = a.findViewById(R.id.button1);
		assertEquals("貼付け", paste.getText().toString());
		paste.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("(・∀・)", shadowOf(a).getResultIntent().getStringExtra(REPLACE_KEY));
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstStartCopiesTheBundledDatabase() {
		File dbFile = context.getDatabasePath(DBNAME);
		assertFalse(dbFile.exists());
		// Only create() runs before the check, showing the copy happens during onCreate.
		controller = Robolectric.buildActivity(TitlelistActivity.class).create();
		assertTrue(dbFile.exists());
		controller.start().resume().visible();
		// The bundled database holds no rows, so the list starts empty.
		assertEquals(List.of(), titles(controller.get()));
	}

	@Test
	public void monaFontOfTheExactSizeIsUsed() throws Exception {
		File font = new File(Environment.getExternalStorageDirectory(), "2chMate/font/mona.otf");
		font.getParentFile().mkdirs();
		// The bundled asset is copied to the font path the activity checks; with a file of the
		// length set below present, the test expects G.tf to be non-null and to be the very
		// typeface used by both the list's text view and ThrowActivity's text field.
		try (InputStream in = context.getAssets().open("mona.otf"); FileOutputStream out = new FileOutputStream(font)) {
			in.transferTo(out);
		}
		try (RandomAccessFile padded = new RandomAccessFile(font, "rw")) {
			// setLength extends or truncates the copy to exactly 1972500 bytes.
			padded.setLength(1972500L);
		}
		TitlelistActivity a = open();
		assertNotNull(G.tf);
		assertSame(G.tf, ((TextView) a.findViewById(R.id.textView1)).getTypeface());
		Activity share = Robolectric.buildActivity(ThrowActivity.class).setup().get();
		assertSame(G.tf, ((TextView) share.findViewById(R.id.editText3)).getTypeface());
	}

	@Test
	public void withoutAFontTheAssetIsCopiedAndTheDefaultStays() {
		TitlelistActivity a = open();
		// With no font at the checked path, the asset is still copied out to the app's external
		// data folder, G.tf stays null, and the text view keeps the same typeface as a new
		// TextView.
		File copied = new File(Environment.getExternalStorageDirectory(), "data/com.solderix.android.aacopipe/mona.otf");
		assertTrue(copied.length() > 0);
		assertNull(G.tf);
		assertEquals(new TextView(a).getTypeface(), ((TextView) a.findViewById(R.id.textView1)).getTypeface());
	}
}
