/*
 * Drives the hotel screens of the updated app through Robolectric, against the content server that
 * WithContentServer provides. It covers the finder's spinners and list, the PresentPage files grid
 * with its open and email actions, the tabbed DetailsPage, and the Details fact sheet with image
 * swiping and section emails. Every test starts from the MainPage that updatedApp opens, reaches
 * screens through the header menu, and follows each started screen with Device.open. State passes
 * between screens through Vars statics (hotid, sendEmail, willsend, prevhotid), so several
 * assertions read those fields after a click rather than the screen. The helpers turn adapters and
 * TextViews into strings so that a whole list can be checked with one assertEquals.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The hotel finder, a hotel's presentation and files, and the details page, on updated content. */
public class HotelsTest extends WithContentServer {
	/**
	 * Set anew before every test by updatedApp; menu and the details helper tap rows of its header
	 * menu.
	 */
	MainPage page;

	/**
	 * Runs before each test, so every test begins on a MainPage with the updated content.
	 */
	@Before
	public void updatedApp() throws Exception {
		page = Device.updatedMainPage().get();
	}

	/** Taps the MainPage header menu's row of that title. */
	private void menu(String title) {
		Device.menuRow(page, title).performClick();
	}

	/**
	 * Renders each item with toString, in adapter order. A null adapter yields an empty list
	 * rather than a NullPointerException, so a list with no adapter set still compares equal to
	 * List.of().
	 */
	private static List<String> items(Adapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(adapter.getItem(i).toString());
		}
		return out;
	}

	/**
	 * Selects by item text: the index comes from the spinner's own adapter, so callers need no
	 * positions. Device.settle runs after the selection so the next read sees whatever the
	 * spinner's listener changed.
	 */
	private static void choose(Activity finder, int spinner, String item) {
		Spinner s = finder.findViewById(spinner);
		s.setSelection(items(s.getAdapter()).indexOf(item));
		Device.settle();
	}

	/**
	 * Rows read as id|name, e.g. "1|Harbour View Hotel", because items uses each row object's
	 * toString.
	 */
	private static List<String> hotels(Activity finder) {
		return items(((ListView) finder.findViewById(R.id.listHotels)).getAdapter());
	}

	/**
	 * On the finder, txtHotel holds the count line such as "Hotels: 2"; on a PresentPage the same
	 * id holds the hotel's name.
	 */
	private static String shown(Activity finder) {
		return ((TextView) finder.findViewById(R.id.txtHotel)).getText().toString();
	}

	/** The hotel row a DetailsPage opens: its PresentPage, checked to start with Vars.hotid set. */
	private static PresentPage presentation(Activity from, String hotid) {
		// A list click or own-hotel tap starts DetailsPage, which in turn starts PresentPage, and
		// the two are opened in that order. Vars.hotid is checked between them, so the hotel
		// chosen is verified and not only the page shown.
		Activity details = Device.open(from, DetailsPage.class).get();
		assertEquals(hotid, Vars.hotid);
		return Device.open(details, PresentPage.class).get();
	}

	@Test
	public void theFinderListsTheChosenHotelsAndOpensTheirPresentations() {
		// Only this finder test signs in; the own-hotel row checked below is expected visible
		// after it.
		Device.signIn("P7", "Ann Berg", "MPI02");
		menu("Hotel Finder");
		MainScreen finder = Device.open(page, MainScreen.class).get();
		// Before any filter is chosen, the count reads zero and the list is empty.
		assertEquals("Hotels: 0", shown(finder));
		assertEquals(List.of(), hotels(finder));

		choose(finder, R.id.ddlCountry, "Norway");
		assertEquals("Hotels: 2", shown(finder));
		assertEquals(List.of("1|Harbour View Hotel", "2|Meadow Park Inn"), hotels(finder));
		// Clicking row 0 opens the first hotel, so presentation must find hotid "1".
		shadowOf((ListView) finder.findViewById(R.id.listHotels)).performItemClick(0);
		assertEquals("Harbour View Hotel",
				((TextView) presentation(finder, "1").findViewById(R.id.txtHotel)).getText().toString());

		// the signed-in person's own hotel
		TextView own = finder.findViewById(R.id.txtHotelSales);
		// contHotelSales wraps the own-hotel text and is expected shown for the signed-in user.
		assertEquals(View.VISIBLE, finder.findViewById(R.id.contHotelSales).getVisibility());
		assertEquals("Meadow Park Inn", own.getText().toString());
		// Tapping the own hotel goes through the same DetailsPage hand-over, this time with hotid
		// "2".
		own.performClick();
		assertEquals("Meadow Park Inn",
				((TextView) presentation(finder, "2").findViewById(R.id.txtHotel)).getText().toString());
	}

	@Test
	public void eachFilterNarrowsTheListAndTheCountryNarrowsTheCities() {
		// Runs signed out. The filters combine, so each selection narrows what the others left.
		menu("Hotel Finder");
		MainScreen finder = Device.open(page, MainScreen.class).get();
		Spinner cities = finder.findViewById(R.id.ddlCity);
		// Ireland has no hotel finder link, nor its cities
		assertEquals(List.of("Select Country", "Norway", "Portugal"),
				items(((Spinner) finder.findViewById(R.id.ddlCountry)).getAdapter()));
		// With no country chosen, the city spinner lists the cities of every listed country in
		// alphabetical order.
		assertEquals(List.of("Select City", "Bergen", "Lisbon", "Oslo", "Porto"), items(cities.getAdapter()));
		// A country both filters the hotels and reloads the city spinner with that country's
		// cities only.
		choose(finder, R.id.ddlCountry, "Portugal");
		assertEquals(List.of("Select City", "Lisbon", "Porto"), items(cities.getAdapter()));
		// Riverside Airport Hotel (Lisbon) is not on the hotel finder's list
		assertEquals(List.of("3|Cliffside Resort and Spa"), hotels(finder));
		// Returning to the placeholder item clears the country filter before the category checks
		// begin.
		choose(finder, R.id.ddlCountry, "Select Country");

		// Business alone gives both Norwegian hotels; adding the brand keeps only hotel 1.
		choose(finder, R.id.ddlCategory, "Business");
		assertEquals(List.of("1|Harbour View Hotel", "2|Meadow Park Inn"), hotels(finder));
		choose(finder, R.id.ddlBrand, "Harbourline Hotels");
		assertEquals(List.of("1|Harbour View Hotel"), hotels(finder));
		// Hotel 1 is not in Oslo, so brand plus city leaves none. Clearing the brand then lets
		// hotel 2, the Oslo business hotel, back in.
		choose(finder, R.id.ddlCity, "Oslo");
		assertEquals("Hotels: 0", shown(finder));
		choose(finder, R.id.ddlBrand, "Select Brand");
		assertEquals(List.of("2|Meadow Park Inn"), hotels(finder));
		choose(finder, R.id.ddlCategory, "Select Category");
		choose(finder, R.id.ddlCity, "Select City");
		// With every spinner back on its placeholder, nothing is listed, as at the start.
		assertEquals(List.of(), hotels(finder));
	}

	@Test
	public void thePresentationOpensItselfListsTheFilesAndEmailsTheChosenOnes() {
		// The menu row named after the hotel opens its DetailsPage, which presentation follows
		// through to the PresentPage.
		menu("Harbour View Hotel");
		PresentPage present = presentation(page, "1");
		// Opening the PresentPage starts a view intent by itself, for the hotel's main
		// presentation PDF under /CRHESA/Files.
		Intent opened = shadowOf(present).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getData().getPath().endsWith("/CRHESA/Files/harbour_view_presentation.pdf"));

		GridView grid = present.findViewById(R.id.gridFiles);
		List<String> rows = new ArrayList<>();
		// Child views are read rather than adapter views, so only the rows the grid has laid out
		// are counted; eight are expected.
		for (int i = 0; i < grid.getChildCount(); i++) {
			rows.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtHeader)).getText().toString());
		}
		// Rows come grouped by section in the order shown, each header written as "Section - File
		// title".
		assertEquals(Arrays.asList("Presentations - Harbour View Presentation", "Presentations - Group Overview Presentation",
				"Fact Sheets - Harbour View Fact Sheet", "Fact Sheets - Group Fact Sheet", "Videos - Harbour View Video Tour",
				"Videos - Brand Video", "Floor Plans - Harbour View Floor Plan",
				"Loyalty Club Offers - Loyalty Club Member Offers"), rows);
		// Row 2, a fact sheet, opens as a local file path; row 4, a video, opens by its web
		// address instead.
		grid.getChildAt(2).findViewById(R.id.txtHeader).performClick();
		assertTrue(shadowOf(present).getNextStartedActivity().getData().getPath().endsWith("/harbour_view_factsheet.pdf"));
		grid.getChildAt(4).findViewById(R.id.txtHeader).performClick();
		assertEquals("https://www.example.com/videos/harbour-view", shadowOf(present).getNextStartedActivity().getDataString());

		// With nothing ticked, the email button only shows a toast and starts no activity.
		present.findViewById(R.id.btnEmail).performClick();
		assertEquals("Kindly select files to send.", Device.toast());
		assertNull(shadowOf(present).getNextStartedActivity());

		// Ticking row 1 alone puts just its file id into Vars.sendEmail before EmailForm starts.
		grid.getChildAt(1).findViewById(R.id.chkSend).performClick();
		present.findViewById(R.id.btnEmail).performClick();
		assertEquals(EmailForm.class.getName(), shadowOf(present).getNextStartedActivity().getComponent().getClassName());
		assertEquals("113", Vars.sendEmail);
		// chkAll ticks every row, and the ids are joined with commas in grid order.
		present.findViewById(R.id.chkAll).performClick();
		present.findViewById(R.id.btnEmail).performClick();
		assertEquals(EmailForm.class.getName(), shadowOf(present).getNextStartedActivity().getComponent().getClassName());
		assertEquals("111,113,121,123,131,132,141,151", Vars.sendEmail);
	}

	@Test
	public void detailsPageBuildsItsTabsBeforeHandingOverToThePresentation() {
		// DetailsPage builds its screen and then finishes in favour of PresentPage; the test keeps
		// the finished activity and inspects what it built.
		menu("Harbour View Hotel");
		DetailsPage details = Device.open(page, DetailsPage.class).get();
		assertTrue(details.isFinishing());
		assertEquals(PresentPage.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		assertEquals("Harbour View Hotel", ((TextView) details.findViewById(R.id.txtHotel)).getText().toString());
		// The pager and the indicator must agree: six pages, six tabs, and every tab with a left
		// compound drawable (index 0).
		assertEquals(6, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
		// The indicator's first child is the container that holds the tab views.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) details.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(6, tabs.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertNotNull(((TextView) tabs.getChildAt(i)).getCompoundDrawables()[0]);
		}
		// the first pages are built: the USPs page shows the hotel's facilities
		assertTrue(Device.texts(details).toString().contains("Harbour-front restaurant"));
	}

	/**
	 * Sends down, move and up events 10 ms apart at y=50, going from fromX to toX through the
	 * midpoint. All three share the down time t, so they form one gesture; fromX greater than toX
	 * is a right-to-left swipe.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/** The content's "Hotel Fact Sheet" row (Form:Details) shows the hotel last opened. */
	private Details details() {
		// Opening the hotel first makes it the hotel last opened, which Details then shows.
		menu("Harbour View Hotel");
		Device.open(page, DetailsPage.class);
		// Gives hotel 1 three images and a fact sheet before Details opens. The "n of 3" counter
		// and the fact-sheet buttons depend on these values.
		Device.sql("update hotel set image1 = 'hv_lobby.png', image2 = 'hv_room.png', image3 = 'hv_suite.png',"
				+ " hotfact = 'harbour_view_factsheet.pdf' where hotid = 1");
		menu("Hotel Fact Sheet");
		return Device.open(page, Details.class).get();
	}

	@Test
	public void detailsShowTheHotelSwipeItsImagesOpenItsFilesAndTheLogoOpensWelcome() {
		Details details = details();
		List<String> texts = Device.texts(details);
		assertEquals("Harbour View Hotel", texts.get(0));
		assertTrue(texts.contains("Bryggen 12, 5003 Bergen, Norway"));
		assertTrue(texts.contains("+47 555 01 001"));
		assertTrue(texts.contains("harbour_view_factsheet.pdf"));
		// layoutSales is expected hidden in this signed-out run.
		assertEquals(View.GONE, details.findViewById(R.id.layoutSales).getVisibility());

		View image = details.findViewById(R.id.imageView);
		TextView count = details.findViewById(R.id.txtImageCount);
		// Three images start at "1 of 3". A right-to-left swipe (300 to 50) steps back from 1 and
		// wraps to 3. A left-to-right swipe steps forward: 3 wraps to 1, then 1 goes to 2.
		assertEquals("1 of 3", count.getText().toString());
		assertNotNull(((ImageView) image).getDrawable());
		swipe(image, 300, 50);
		assertEquals("3 of 3", count.getText().toString());
		swipe(image, 50, 300);
		assertEquals("1 of 3", count.getText().toString());
		swipe(image, 50, 300);
		assertEquals("2 of 3", count.getText().toString());

		// btnvFact opens the fact sheet from the download folder with the type application/pdf.
		details.findViewById(R.id.btnvFact).performClick();
		Intent opened = shadowOf(details).getNextStartedActivity();
		assertTrue(opened.getData().getPath().endsWith("/CRHESA/Files/harbour_view_factsheet.pdf"));
		assertEquals("application/pdf", opened.getType());

		details.findViewById(R.id.imageLogo).performClick();
		assertTrue(Device.texts(Device.open(details, Welcome.class).get()).get(0).startsWith("Welcome to"));
	}

	@Test
	public void aSectionsEmailAsksForSignInFirstThenSendsTheSectionToTheServer() throws Exception {
		// Vars holds static state, so the email selection and the previous hotel are reset before
		// this run.
		Vars.sendEmail = "";
		Vars.prevhotid = "";
		Details details = details();
		// Signed out, the section's email button leads to AppSettings and leaves Vars.willsend
		// set.
		details.findViewById(R.id.btneFact).performClick();
		Device.open(details, AppSettings.class);
		assertTrue(Vars.willsend);

		// Once signed in, the same tap goes straight to EmailForm.
		Device.signIn("P7", "Ann Berg", "");
		details.findViewById(R.id.btneFact).performClick();
		EmailForm form = Device.open(details, EmailForm.class).get();
		((TextView) form.findViewById(R.id.txtName)).setText("Ola Nordmann");
		((TextView) form.findViewById(R.id.txtEmail)).setText("ola@example.com");
		form.findViewById(R.id.radio1).performClick();
		form.findViewById(R.id.btnSave).performClick();
		// Sending is asynchronous; waitFor polls for up to 20 s for the success toast before the
		// server's file is read.
		Device.waitFor(() -> "Requested Documents have been sent".equals(Device.toast()), 20000);

		// The content server writes each email request it receives as one line of emails.txt in
		// received's folder.
		File emails = new File(received.getRoot(), "emails.txt");
		assertEquals(List.of("Ola Nordmann|ola@example.com||1|1|Fact||P7"), Files.readAllLines(emails.toPath()));
	}
}
