/*
 * Resolves the launch intent the package manager gives for this app, builds that activity through
 * its full setup, and walks the window's view tree depth-first to print it. print skips any view
 * that is not VISIBLE together with everything under it, prints TextViews that have a resource
 * name, and prints a ListView's rows from its adapter instead of descending into the list's child
 * views.
 */
package com.solderix.android.aacopipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the launcher activity that the manifest names under Robolectric and prints
 * what its screen holds. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + launcher.getSimpleName() + " (" + screen.getTitle() + ") ==");
		print(screen.getWindow().getDecorView(), context);
	}

	private static void print(View v, Context context) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id have a negative id (View.NO_ID), so they get an empty name and are
		// never printed as text.
		String id = v.getId() > 0 ? context.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView && id.length() > 0) {
			System.out.println(id + ": " + ((TextView) v).getText());
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Assumes a cursor-backed adapter; column 1 is the column the tests read as the
				// title.
				System.out.println(id + "[" + i + "]: " + ((Cursor) list.getAdapter().getItem(i)).getString(1));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), context);
			}
		}
	}
}
