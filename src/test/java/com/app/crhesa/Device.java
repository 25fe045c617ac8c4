/*
 * Static helpers that drive the app through Robolectric controllers and shadows. launch and answer
 * have to run in that order: launch records the intent MainActivity used for Splash and the Splash
 * controller in two static fields, and answer reads them to hand Splash's result code back to
 * MainActivity. Screens are opened by taking the next started intent from the shadow and building
 * that activity from it, and background work is waited on by polling, with the main looper idled
 * between polls.
 */
package com.app.crhesa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Does what the device does for the app under Robolectric, for the tests and the start command:
 * the data folder, the launcher, delivering results and new intents, the DownloadManager's
 * fetching, and reading what a screen shows.
 */
final class Device {
	/**
	 * The same path DBAdapter opens, so helpers here read and write the app's own database.
	 */
	static final File DATA = new File("/data/data/com.app.crhesa");
	static final File DB = new File(DATA, "save.db");

	private Device() {
	}

	/** The app's data folder, which a device always has; fresh drops the database Splash copied. */
	static void dataFolder(boolean fresh) {
		// mkdirs is harmless when the folder exists; fresh removes only the database file.
		DATA.mkdirs();
		if (fresh) {
			DB.delete();
		}
	}

	/** Launches MainActivity and waits for Splash's question; the controllers are returned. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Peeking leaves the intent queued, so open can take it as Splash's start intent straight
		// after.
		splashIntent = shadowOf(main.get()).peekNextStartedActivity();
		splash = open(main.get(), Splash.class);
		// Waits up to 10 seconds for Splash's question dialog to show.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		return main;
	}

	/**
	 * Shared between launch and answer; each launch replaces them.
	 */
	static Intent splashIntent;
	static ActivityController<Splash> splash;

	/** Answers Splash's question and follows MainActivity to MainPage. */
	static ActivityController<MainPage> answer(ActivityController<MainActivity> main, boolean yes) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yes presses the positive button and No the negative one.
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets Splash handle the click and set its result before the result code is read.
		idle();
		// The result is delivered by hand, because the two activities are built separately and
		// nothing routes Splash's result back to MainActivity.
		shadowOf(main.get()).receiveResult(splashIntent, shadowOf(splash.get()).getResultCode(), null);
		// MainActivity must have started MainPage in answer to that result, or open throws.
		return open(main.get(), MainPage.class);
	}

	/** The next activity started from this one, created and shown, checked against its class. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent or one for another class fails the test and names what was started
		// instead.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// setup takes the activity through create, start, resume and becoming visible.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the screen posts for the next second (e.g. its reveal animation). */
	static void settle() {
		// Advances the looper's clock by one second, running tasks posted with delays up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Lets background work (AsyncTask, Timer, HTTP) run, idling the main looper, until done. */
	static void waitFor(BooleanSupplier done, long millis) {
		// Uses a wall-clock deadline because background threads run in real time, not on the
		// looper's clock.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Gives the background threads 50 ms between polls.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The DownloadManager's part: fetches every queued download, writes its destination file,
	 * marks it successful and broadcasts its completion. Returns how many were done.
	 */
	static int downloads(Context context) throws Exception {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		List<Long> ids = new ArrayList<>();
		// The status flags are ORed so the query finds pending, running and paused downloads
		// together.
		Cursor c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
		// Ids are gathered and the cursor closed before any status is changed.
		while (c.moveToNext()) {
			ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
		}
		c.close();
		for (long id : ids) {
			DownloadManager.Request request = shadow.getRequest(id);
			File destination = new File(shadowOf(request).getDestination().getPath());
			// Creates the destination's parent folders, as the download manager would.
			destination.getParentFile().mkdirs();
			// Fetches the request's URL over HTTP; a failing fetch throws and stops the downloads
			// still after it.
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
					OutputStream out = new FileOutputStream(destination)) {
				in.transferTo(out);
			}
			// Marked successful before the broadcast so a receiver querying this id finds it
			// finished.
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			// Lets the completion receiver run before the next download is handled.
			idle();
		}
		return ids.size();
	}

	/** The stand-in content server, at the address save.db names, keeping what it receives. */
	static ContentServer server(File received) {
		// Port 8089 is the port the base URL in the tests' database uses.
		ContentServer server = new ContentServer(8089, new File("stubs/server/content"), received);
		server.start();
		return server;
	}

	/**
	 * Waits for a content update the screen's header started, does the downloads it queued and,
	 * when it brings MainPage back, delivers that to the MainPage given. Returns the downloads.
	 */
	static int update(Activity screen, ActivityController<MainPage> mainPage) throws Exception {
		// the progress dialog stays up until the update has its answer
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
		// The downloads are handled only after the dialog closes, when all of them have been
		// queued.
		int files = downloads(screen);
		// Peeking first means a screen that started nothing is left alone; bringBack then checks
		// that what was started is MainPage.
		if (mainPage != null && shadowOf(screen).peekNextStartedActivity() != null) {
			bringBack(mainPage, screen);
		}
		return files;
	}

	/** Launches the app, answers Yes and runs the content update from the stand-in server. */
	static ActivityController<MainPage> updatedMainPage() throws Exception {
		ActivityController<MainPage> page = answer(launch(), true);
		// The update is run with the same controller, so the returned page is the one the update
		// came back to.
		update(page.get(), page);
		return page;
	}

	/** Opens the screen's header menu; its view is returned. */
	static LinearLayout menu(Activity screen) {
		screen.findViewById(R.id.btnMenu).performClick();
		// The menu opens as a PopupWindow, found as the application's latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (LinearLayout) popup.getContentView();
	}

	/** The header menu's row (from the content's mainmenu) whose text starts with the title. */
	static View menuRow(Activity screen, String title) {
		LinearLayout links = menu(screen).findViewById(R.id.layoutLinks);
		for (int i = 0; i < links.getChildCount(); i++) {
			// Matches on the start of the text, so a row whose title has more after it is still
			// found.
			if (((TextView) links.getChildAt(i).findViewById(R.id.txtItem)).getText().toString().startsWith(title)) {
				return links.getChildAt(i);
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** Writes to the app's database what the app itself would have written. */
	static void sql(String sql, Object... args) {
		// try-with-resources closes the connection after each statement.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			db.execSQL(sql, args);
		}
	}

	/** The personnel row AppSettings writes when someone signs in. */
	static void signIn(String perid, String name, String hotcode) {
		// The user level is always '2' here.
		sql("insert into personnel (perid, pername, userlevel, perhotcode) values (?, ?, '2', ?)", perid, name, hotcode);
	}

	/** Delivers an intent to the activity already running, as CLEAR_TOP|SINGLE_TOP does. */
	static void bringBack(ActivityController<? extends Activity> running, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(running.get().getClass().getName())) {
			throw new AssertionError("expected " + running.get().getClass().getSimpleName() + " back, got " + intent);
		}
		// newIntent calls onNewIntent on the running activity instead of building a new one.
		running.newIntent(intent);
		settle();
	}

	/** The texts a screen shows: visible text views and buttons, and the item count of lists. */
	static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view is skipped together with everything inside it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Buttons are bracketed so they stand apart from labels: a button reading Save gives
			// "[Save]".
			out.add((v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText().toString()));
		}
		// Lists are reported by item count, because their children are only the rows currently
		// drawn.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			out.add("(" + ((AdapterView<?>) v).getAdapter().getCount() + " items)");
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** One value read straight from the app's database. */
	static String query(String sql, String... args) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(sql, args)) {
			// The first column of the first row, or null when there are no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
