/*
 * Robolectric tests of the content update, run against a local content server through the Device
 * helpers. Each test launches the app, answers the splash question, lets the update's background
 * work and queued downloads finish, then checks the toast, the grid, database counts and the files
 * folder. Together they cover a first fill, an already current app, a failed download, a moved
 * server, an unreachable server, and the header menu with and without content.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContentUpdateTest extends WithContentServer {

	/**
	 * The folder in external storage the downloaded content files end up in.
	 */
	private static File files() {
		return new File(Environment.getExternalStorageDirectory(), "CRHESA/Files");
	}

	/**
	 * Number of tiles the main page's grid adapter holds.
	 */
	private static int gridCount(MainPage page) {
		return ((GridView) page.findViewById(R.id.gridFiles)).getAdapter().getCount();
	}

	@Test
	public void yesOnSplashFillsTheAppAndMainPageShowsTheNewTiles() throws Exception {
		ActivityController<MainPage> page = Device.answer(Device.launch(), true);
		// Before any update the grid is empty.
		assertEquals(0, gridCount(page.get()));

		// Passing the controller lets Device.update deliver the MainPage the update starts back to
		// this same page.
		int downloads = Device.update(page.get(), page);

		assertEquals("CRHESA updated successfully", ShadowToast.getTextOfLatestToast());
		// The grid shows exactly the active type-1 rows of mainfiles.
		assertEquals(Device.query("select count(*) from mainfiles where active = 1 and type = 1"),
				"" + gridCount(page.get()));
		assertEquals("9", "" + gridCount(page.get()));
		assertEquals("4", Device.query("select count(*) from hotel"));
		// The first fill has files to fetch, so at least one download was queued.
		assertTrue(downloads > 0);
		// every file the content names, under its own name (some are named twice, queued twice)
		assertEquals(new TreeSet<>(Arrays.asList(new File("stubs/server/content/files").list())),
				new TreeSet<>(Arrays.asList(files().list())));
		// the token of the content it now holds
		assertEquals(Device.query("select stat from updatestatus"), Device.query("select stat from status"));

		// the banners it brought, on the page it brought back
		page.get().findViewById(R.id.img1).performClick();
		assertEquals("https://www.example.com/offers/spring", shadowOf(page.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void anUpToDateAppShowsTheServersTextAndFetchesOnlyMissingFiles() throws Exception {
		ActivityController<MainPage> page = Device.updatedMainPage();

		// the content's "Check for Updates" tile
		int tile = 0;
		// Walks the shared tile list until it finds the update tile; a list without one runs past
		// its end and fails with an index error.
		while (!"Check for Updates".equals(Vars.mainvalues.get(tile).fileheader)) {
			tile++;
		}
		FileValues updates = Vars.mainvalues.get(tile);
		// Calls the adapter's openActivity with the tile's own values instead of tapping the grid.
		new MainCursorAdapter(page.get(), null, 0, page.get()).openActivity(updates.activityid, updates.hotid,
				updates.fileheader);
		// With every file present nothing is queued, and with no controller given no MainPage is
		// brought back.
		assertEquals(0, Device.update(page.get(), null));
		assertEquals("Your content is already up to date.", ShadowToast.getTextOfLatestToast().trim());

		// the menu's "Check for Updates" row, with one file gone
		assertTrue(new File(files(), "tile_finder_l.png").delete());
		LinearLayout links = Device.menu(page.get()).findViewById(R.id.layoutLinks);
		// The first menu row is the update row, as the menu test asserts.
		links.getChildAt(0).performClick();
		assertEquals(1, Device.update(page.get(), page));
		assertTrue(new File(files(), "tile_finder_l.png").exists());
	}

	@Test
	public void aFailedDownloadGetsNoFileAndTheUpdateStillEnds() throws Exception {
		ActivityController<MainPage> page = Device.answer(Device.launch(), true);
		// The progress dialog closing means the update has queued its downloads.
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
		DownloadManager dm = (DownloadManager) page.get().getSystemService(Context.DOWNLOAD_SERVICE);
		// The first pending download is failed and announced before Device.downloads runs, so it
		// is no longer pending and never fetched.
		Cursor c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING));
		c.moveToFirst();
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		c.close();
		DownloadManager.Request failed = shadowOf(dm).getRequest(id);
		// Drops the tmp_ prefix to get the name the file would have had once finished.
		String name = new File(shadowOf(failed).getDestination().getPath()).getName().replace("tmp_", "");
		shadowOf(failed).setStatus(DownloadManager.STATUS_FAILED);
		page.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Device.idle();

		// The other downloads still run and the update ends with the success toast.
		assertTrue(Device.update(page.get(), page) > 0);
		assertEquals("CRHESA updated successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(files(), name).exists());
	}

	@Test
	public void aMovedServerMovesTheAppAndTheUpdateGoesOnThere() throws Exception {
		// The server now answers under /v2/, and the assertions check that both the stored base
		// URL and Vars.baseURL follow it.
		server.moveTo("/v2/");
		Device.updatedMainPage();

		assertEquals("http://127.0.0.1:8089/v2/", Device.query("select url from baseurl"));
		assertEquals("http://127.0.0.1:8089/v2/", Vars.baseURL);
		assertEquals("CRHESA updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("4", Device.query("select count(*) from hotel"));
	}

	@Test
	public void anUnreachableServerLeavesTheContentAndSaysSo() throws Exception {
		// With the server down nothing is queued, the connection toast shows and the hotel table
		// stays empty.
		server.stop();
		ActivityController<MainPage> page = Device.answer(Device.launch(), true);
		assertEquals(0, Device.update(page.get(), page));

		assertEquals("Kindly check if you are connected to the internet. Kindly try again.",
				ShadowToast.getTextOfLatestToast());
		assertEquals("0", Device.query("select count(*) from hotel"));
	}

	@Test
	public void theMenuListsTheContentsRowsAndTheirTargetsOpen() throws Exception {
		MainPage page = Device.updatedMainPage().get();
		LinearLayout menu = Device.menu(page);

		LinearLayout links = menu.findViewById(R.id.layoutLinks);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < links.getChildCount(); i++) {
			titles.add(((TextView) links.getChildAt(i).findViewById(R.id.txtItem)).getText().toString());
		}
		// One row per active mainmenu entry.
		assertEquals(Device.query("select count(*) from mainmenu where active = 1"), "" + titles.size());
		assertEquals("Check for Updates", titles.get(0));
		assertTrue(titles.contains("Sign In"));
		// With content rows present the fixed update row is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.layoutCheckUpdates).getVisibility());

		// The Hotel Finder row starts MainScreen.
		links.getChildAt(titles.indexOf("Hotel Finder")).performClick();
		assertEquals(MainScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyMenuShowsTheFixedRows() throws Exception {
		// Answering No leaves the app without content, so the menu has no content rows and shows
		// its fixed rows instead.
		MainPage page = Device.answer(Device.launch(), false).get();
		LinearLayout menu = Device.menu(page);

		assertEquals(0, ((LinearLayout) menu.findViewById(R.id.layoutLinks)).getChildCount());
		for (int id : new int[] { R.id.layoutMainPage, R.id.layoutCheckUpdates, R.id.layoutSignIn, R.id.layoutTemp }) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertEquals("Sign In", ((TextView) menu.findViewById(R.id.txtSignin)).getText().toString());

		// The fixed update row still runs a full update, as the hotel count afterwards shows.
		menu.findViewById(R.id.layoutCheckUpdates).performClick();
		Device.update(page, null);
		assertEquals("4", Device.query("select count(*) from hotel"));
	}
}
