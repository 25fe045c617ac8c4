/*
 * Drives the updated app through its section screens by tapping grid tiles and checking what
 * opens: the Loyalty Club page, a Sales Toolkit section with its pages and downloaded files, the
 * Library rows behind sign-in, the email selection of a section page, and a promo page with its
 * swiping image viewer. Each test starts from the main page that the @Before step brings up. Each
 * tap is followed by Device.open to reach the next screen, so a test reads as one path from screen
 * to screen. Tiles are found by matching headers against the same Vars lists that the adapters
 * show, so positions come from the app's own data.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The second home page (MainCC), the sections and their pages, a promo page and its image viewer. */
public class SectionsTest extends WithContentServer {
	MainPage page;

	@Before
	public void updatedApp() throws Exception {
		page = Device.updatedMainPage().get();
	}

	/** Taps the tile with this header in a screen's grid, whose adapter shows the list given. */
	private static void tapTile(Activity screen, List<FileValues> tiles, String header) {
		GridView grid = screen.findViewById(R.id.gridFiles);
		int i = 0;
		// The position is that of the first entry whose fileheader matches. A header that is not
		// in the list runs past the end and makes tiles.get throw, so a misspelt header fails here
		// instead of tapping the wrong tile. The list's order must match the grid adapter's order.
		while (!header.equals(tiles.get(i).fileheader)) {
			i++;
		}
		// getChildAt counts only the views on screen, so the adapter position is shifted by the
		// first visible one; a tile scrolled out of view gives null here.
		grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(R.id.mainImage).performClick();
	}

	private static String text(Activity screen, int id) {
		// This screen version trims the text; the row version below compares the text exactly as
		// it is shown.
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reaches a Sales Toolkit page in two taps, the main tile and then the section tile, with no
	 * sign-in.
	 */
	private static AppSectionPage toolkitPage(MainPage page, String name) {
		tapTile(page, Vars.mainvalues, "Sales Toolkit");
		AppSection section = Device.open(page, AppSection.class).get();
		tapTile(section, Vars.appsecvalues, name);
		return Device.open(section, AppSectionPage.class).get();
	}

	@Test
	public void theLoyaltyClubShowsItsTitleAndTilesAndATileDispatches() {
		Device.signIn("S1", "Ann Lee", "HVH01");
		tapTile(page, Vars.mainvalues, "Loyalty Club");
		MainCC club = Device.open(page, MainCC.class).get();

		assertEquals("Loyalty Club", text(club, R.id.txtHotel));
		assertEquals(4, ((GridView) club.findViewById(R.id.gridFiles)).getAdapter().getCount());

		tapTile(club, Vars.ccvalues, "Club News");
		PromoPage news = Device.open(club, PromoPage.class).get();
		// The tapped tile leaves its page id in Vars.pageid.
		assertEquals("9", Vars.pageid);
		assertTrue(text(news, R.id.txtDesc).startsWith("Welcome to the Loyalty Club"));
	}

	@Test
	public void aSectionShowsItsPagesAsTilesAndAPageItsDownloadedFilesWhichOpen() {
		tapTile(page, Vars.mainvalues, "Sales Toolkit");
		AppSection section = Device.open(page, AppSection.class).get();
		GridView grid = section.findViewById(R.id.gridFiles);
		assertEquals(2, grid.getAdapter().getCount());
		// In this section the tiles show their image and hide the header layout; the Library test
		// below checks the opposite, rows with only a header.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.mainImage).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.layoutHeader).getVisibility());

		tapTile(section, Vars.appsecvalues, "Meeting Planner Guide");
		ActivityController<AppSectionPage> controller = Device.open(section, AppSectionPage.class);
		AppSectionPage sectionPage = controller.get();
		assertEquals("Sales Toolkit - Meeting Planner Guide", text(sectionPage, R.id.txtHotel));
		assertEquals("Checklists and room set-ups for meeting planners", text(sectionPage, R.id.txt1));
		GridView files = sectionPage.findViewById(R.id.gridFiles);
		assertEquals("Meeting Planner Checklist", text(files.getChildAt(0), R.id.txtHeader));
		assertEquals("Room Set-up Diagrams", text(files.getChildAt(1), R.id.txtHeader));

		// Tapping the second file's header starts a VIEW intent for the downloaded PDF under
		// CRHESA/Files on external storage, with its MIME type set.
		files.getChildAt(1).findViewById(R.id.txtHeader).performClick();
		Intent view = shadowOf(sectionPage).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File setups = new File(Environment.getExternalStorageDirectory(), "CRHESA/Files/room_setups.pdf");
		assertEquals(setups.getPath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());

		// a file no longer on the device leaves the list when the page comes back
		assertTrue(setups.delete());
		// Pausing and resuming runs the page's resume path. Idle lets any posted work finish
		// before the count is read, so the list goes from the two files above to one.
		controller.pause().resume();
		Device.idle();
		assertEquals(1, files.getAdapter().getCount());
	}

	@Test
	public void theLibraryAsksForSignInFirstAndThenListsItsPagesAsRows() {
		// Before anyone signs in, this tile leads to AppSettings, the sign-in screen, and not to
		// the section.
		tapTile(page, Vars.mainvalues, "Library and Resources");
		Device.open(page, AppSettings.class);

		Device.signIn("S1", "Ann Lee", "HVH01");
		tapTile(page, Vars.mainvalues, "Library and Resources");
		AppSection section = Device.open(page, AppSection.class).get();
		GridView grid = section.findViewById(R.id.gridFiles);
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getChildAt(1);
		// Library entries are rows: the image is gone and the header is shown, so the row is
		// tapped on layoutHeader.
		assertEquals(View.GONE, row.findViewById(R.id.mainImage).getVisibility());
		assertEquals("Templates", text(row, R.id.txtHeader));

		row.findViewById(R.id.layoutHeader).performClick();
		AppSectionPage sectionPage = Device.open(section, AppSectionPage.class).get();
		assertEquals("Library and Resources - Templates", text(sectionPage, R.id.txtHotel));
	}

	@Test
	public void selectedFilesGoToTheEmailFormAndNoneSelectedSaysSo() {
		AppSectionPage sectionPage = toolkitPage(page, "Group Sales Kit");
		View email = sectionPage.findViewById(R.id.btnEmail);

		// With nothing selected, the button only shows a toast and starts no activity.
		email.performClick();
		assertEquals("Kindly select files to send.", Device.toast());
		assertNull(shadowOf(sectionPage).getNextStartedActivity());

		GridView files = sectionPage.findViewById(R.id.gridFiles);
		// Ticking the second file selects it alone, and its id 508APC is what reaches
		// Vars.sendEmail for the email form.
		files.getChildAt(1).findViewById(R.id.chkSend).performClick();
		email.performClick();
		Device.open(sectionPage, EmailForm.class);
		assertEquals("508APC", Vars.sendEmail);

		// chkAll marks both links of page 12 as selected in the database, and the ids then go out
		// joined by a comma in list order.
		sectionPage.findViewById(R.id.chkAll).performClick();
		assertEquals("2", Device.query("select count(*) from appsectionpagelink where appsecpageid = 12 and selected = 1"));
		email.performClick();
		assertEquals("507APC,508APC", Vars.sendEmail);
	}

	@Test
	public void aPromoPageShowsItsTextAndImagesAndTheViewerSwipesThroughThem() {
		tapTile(page, Vars.mainvalues, "Summer Escapes");
		PromoPage promo = Device.open(page, PromoPage.class).get();
		assertTrue(Device.texts(promo).contains("Summer Escapes"));
		assertEquals("Three nights for the price of two at our resorts from June to August.", text(promo, R.id.txtDesc));
		ViewGroup quilt = promo.findViewById(R.id.quilt);
		assertEquals(2, quilt.getChildCount());

		// The second image opens the viewer at position 1, so the viewer starts on the image that
		// was tapped.
		quilt.getChildAt(1).performClick();
		ViewPage viewer = Device.open(promo, ViewPage.class).get();
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Rooftop Pool", text(shown(viewer, 1), R.id.txtLink));

		// A left-to-right swipe moves back one page, from 1 to 0.
		swipeRight(pager);
		assertEquals(0, pager.getCurrentItem());
		View link = shown(viewer, 0).findViewById(R.id.LayoutLink);
		assertEquals("Beach Terrace", text(link, R.id.txtLink));
		// A viewer page's link row opens its URL.
		link.performClick();
		assertEquals("https://www.example.com/offers/summer", shadowOf(viewer).getNextStartedActivity().getDataString());
	}

	/** The view of the pager's page at this position. */
	private static View shown(ViewPage viewer, int position) {
		// Finds the page by the tag that FragmentPagerAdapter gives its fragments; getView is null
		// for a page the pager has not created yet.
		return viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView();
	}

	/** A finger drawn across most of the pager, left to right. */
	private static void swipeRight(ViewPager pager) {
		// The events are built by hand: down at a tenth of the width, moves at two to nine tenths
		// spaced 10 ms apart, and up at nine tenths after 100 ms. For a 1000 px pager that is x =
		// 100, 200 up to 900, a drag of 800 px.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float step = pager.getWidth() / 10f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, step, y, 0));
		for (int i = 2; i <= 9; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, step * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, step * 9, y, 0));
		// Settling after the last event means the caller reads getCurrentItem only once the swipe
		// has been handled.
		Device.settle();
	}
}
