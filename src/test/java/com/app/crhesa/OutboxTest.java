/*
 * Covers email requests and the Outbox: EmailForm's checks and send, the fallback that keeps a
 * request in the applications table when the server is down, and OutBoxView's pending and sent
 * panes with their select, send and delete actions. Rows are put straight into the app's database
 * using the same 29 columns the app writes, so the panes have content without filling in forms
 * through the UI. Results are checked in three ways: toasts, the files the content server writes
 * into received, and SQL reads of applications and sentItems. A row moves from applications to
 * sentItems only when its send succeeds.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Email requests (EmailForm), the Outbox's saved forms and its Sent Items (OutBoxView). */
public class OutboxTest extends WithContentServer {

	/**
	 * One user for every test that signs in. Its id S1 matches the salesperson in the rows put
	 * into the database and ends the server lines that are checked.
	 */
	static void signIn() {
		Device.signIn("S1", "Sam", "HVH01");
	}

	/**
	 * This order fixes both the insert's column list and the index each name maps to in row.
	 */
	static final List<String> COLUMNS = Arrays.asList(("apptitle,appfname,applname,appaddress,appaddress2,appadsress3,"
			+ "appcity,appemail,appphone,appstate,appzipcode,appcountry,appcompany,appbusinesstype,appwebsite,applanguage,"
			+ "appupdates,appmembercard,apptype,apphotel,appsalesperson,apppromo,apppassword,userlevel,appfax,appdob,"
			+ "approomnights,appmeetings,appmobile").split(","));

	/** A row of applications or sentItems as the app writes it: all 29 columns, '' unless named. */
	static void row(String table, String... pairs) {
		// Every value starts as '' so that columns not named match the app's empty strings rather
		// than NULL. pairs alternates name, value, name, value.
		Object[] values = new Object[COLUMNS.size()];
		Arrays.fill(values, "");
		for (int i = 0; i < pairs.length; i += 2) {
			// A name missing from COLUMNS makes indexOf return -1, and the store then throws
			// ArrayIndexOutOfBoundsException.
			values[COLUMNS.indexOf(pairs[i])] = pairs[i + 1];
		}
		// Builds one placeholder per column, 29 in all (one plus 28 from repeat), and binds values
		// by position.
		Device.sql("insert into " + table + " (" + String.join(",", COLUMNS) + ") values (?" + ",?".repeat(COLUMNS.size() - 1)
				+ ")", values);
	}

	/** An email request for files 111 and 112 of hotel 1, as EmailForm saves it. */
	static void emailRequest(String table, String name) {
		// File ids go in applname, and apptype -1 is what the pending pane labels "Type: Send
		// Email". Only sentItems rows get a date in appdob, which the Sent pane shows as its
		// "Date:" line.
		row(table, "apptitle", "1", "appfname", name, "applname", "111,112", "appemail", name.toUpperCase() + "@EXAMPLE.COM",
				"apptype", "-1", "apphotel", "1", "appsalesperson", "S1", "apppromo", "Harbour View Hotel", "userlevel", "2",
				"appdob", table.equals("sentItems") ? "01-02-2024" : "");
	}

	/** An enrollment form of the type, as EnrollFragment saves it. */
	static void form(int type, String first, String hotel) {
		// Types 3 and 0 are shown in the pending pane under their own type labels. The hotel is
		// stored exactly as given, such as "1" or "2".
		row("applications", "apptitle", "Ms", "appfname", first, "applname", "Berg", "appaddress", "Quay 1", "appcity",
				"Bergen", "appemail", first.toUpperCase() + "@EXAMPLE.COM", "appstate", "1", "appcountry", "1", "appcompany",
				"Fjord AS", "appbusinesstype", "Shipping", "applanguage", "1", "appupdates", "1", "appmembercard", "1",
				"apptype", "" + type, "apphotel", hotel, "appsalesperson", "S1", "userlevel", "2", "appdob", "01/02/1990",
				"appmobile", "+47 400 00 001");
	}

	List<String> received(String file) throws Exception {
		File f = new File(received.getRoot(), file);
		// A file the server never wrote reads as an empty list, so a test can assert that nothing
		// was sent.
		return f.exists() ? Files.readAllLines(f.toPath()) : List.of();
	}

	/** The pane (PendingFragment in R.id.framePending, SentFileFragment in R.id.frameSent). */
	static View pane(Activity outbox, int frame) {
		// Both panes live in the same OutBoxView; the frame id picks which fragment's root view is
		// searched.
		return ((FragmentActivity) outbox).getSupportFragmentManager().findFragmentById(frame).getView();
	}

	/** The Outbox's saved forms, opened from the menu, after an email request (Ann) and two enrollments (Kari, Ola). */
	static View pendingWithThreeForms(MainPage page) {
		// Added in this order, the pending grid lists them in the same order: the request, the
		// type 3 form, then the type 0 form.
		emailRequest("applications", "Ann");
		form(3, "Kari", "1");
		form(0, "Ola", "2");
		// layoutTemp in the header menu opens OutBoxView.
		Device.menu(page).findViewById(R.id.layoutTemp).performClick();
		return pane(Device.open(page, OutBoxView.class).get(), R.id.framePending);
	}

	/** Row i of a pane's grid, as its adapter shows it. */
	static View item(View pane, int i) {
		GridView grid = pane.findViewById(R.id.gridFiles);
		// getView with a null convertView builds a fresh row from the adapter, so rows can be read
		// even when the grid has not laid them out.
		return grid.getAdapter().getView(i, null, grid);
	}

	static List<String> types(View pane) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ((GridView) pane.findViewById(R.id.gridFiles)).getAdapter().getCount(); i++) {
			// Reads each row's txtType: "Type: ..." in the pending pane and "Date: ..." in the
			// sent pane.
			out.add(((TextView) item(pane, i).findViewById(R.id.txtType)).getText().toString());
		}
		return out;
	}

	static void answer(int button) {
		// Taps a button of the newest alert dialog, then Device.idle, so the chosen action and its
		// toast happen before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Device.idle();
	}

	/** From the menu's Harbour View Hotel to its files list, asking to email the first file. */
	static EmailForm emailForm(MainPage page) {
		Device.menuRow(page, "Harbour View Hotel").performClick();
		DetailsPage details = Device.open(page, DetailsPage.class).get();
		PresentPage present = Device.open(details, PresentPage.class).get();
		GridView files = present.findViewById(R.id.gridFiles);
		// Each PresentPage row has its own btnSend; tapping row 0's asks to send that one file,
		// which is why the saved requests carry 111.
		files.getAdapter().getView(0, null, files).findViewById(R.id.btnSend).performClick();
		return Device.open(present, EmailForm.class).get();
	}

	static void fill(EmailForm form) {
		((EditText) form.findViewById(R.id.txtName)).setText("Ann Lee");
		((EditText) form.findViewById(R.id.txtEmail)).setText("ann@example.com");
		// Fills the three fields the form checks, with radio2 as the gender, so a save gets past
		// validation.
		form.findViewById(R.id.radio2).performClick();
	}

	@Test
	public void anEmailRequestIsCheckedInOrderThenSentAndCopiedToSentItems() throws Exception {
		MainPage page = Device.updatedMainPage().get();
		signIn();
		EmailForm form = emailForm(page);
		View send = form.findViewById(R.id.btnSave);
		assertEquals("Send", ((TextView) send).getText().toString());

		// The form checks name, then email format, then gender, and shows a toast for the first
		// problem only; each fix moves the check on to the next one.
		send.performClick();
		assertEquals("Kindly enter Recipient Name.", Device.toast());
		((EditText) form.findViewById(R.id.txtName)).setText("Ann Lee");
		((EditText) form.findViewById(R.id.txtEmail)).setText("ann@");
		send.performClick();
		assertEquals("Kindly enter a valid Recipient Email.", Device.toast());
		((EditText) form.findViewById(R.id.txtEmail)).setText("ann@example.com");
		send.performClick();
		assertEquals("Kindly select Recipient Gender.", Device.toast());
		form.findViewById(R.id.radio2).performClick();
		send.performClick();
		// The form finishes itself when the send ends, so isFinishing marks the end of the
		// asynchronous send.
		Device.waitFor(form::isFinishing, 10000);

		assertEquals("Requested Documents have been sent", Device.toast());
		// Splitting with limit -1 keeps trailing empty fields, so field positions stay fixed.
		String[] sent = received("emails.txt").get(0).split("\\|", -1);
		assertEquals(List.of("Ann Lee", "ann@example.com", "", "0", "1"), Arrays.asList(sent).subList(0, 5));
		assertEquals(List.of("111", "S1"), Arrays.asList(sent).subList(6, 8));
		// The request is copied to sentItems with the email upper-cased and the file ids in
		// applname, and applications is left empty.
		assertEquals("Ann Lee|ANN@EXAMPLE.COM|111|-1", Device.query(
				"select appfname || '|' || appemail || '|' || applname || '|' || apptype from sentItems"));
		assertEquals("0", Device.query("select count(*) from applications"));
	}

	@Test
	public void signedOutTheEmailRequestAsksForSignInFirstThenSends() throws Exception {
		EmailForm form = emailForm(Device.updatedMainPage().get());
		fill(form);
		form.findViewById(R.id.btnSave).performClick();
		// Signed out, the sign-in screen is started asynchronously, so the test polls for the
		// started activity.
		Device.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 10000);

		ShadowActivity.IntentForResult signIn = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(AppSettings.class.getName(), signIn.intent.getComponent().getClassName());
		// receiveResult below answers this request code. Up to this point nothing has reached the
		// server.
		assertEquals(1890, signIn.requestCode);
		assertEquals(List.of(), received("emails.txt"));
		signIn();
		// Returning RESULT_OK to the form, now signed in, makes it send without another tap.
		shadowOf(form).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		Device.waitFor(form::isFinishing, 10000);

		assertEquals("Requested Documents have been sent", Device.toast());
		assertTrue(received("emails.txt").get(0).endsWith("|111|S1"));
	}

	@Test
	public void withTheServerDownTheEmailRequestIsKeptInTheOutbox() throws Exception {
		MainPage page = Device.updatedMainPage().get();
		signIn();
		EmailForm form = emailForm(page);
		fill(form);
		// The server stops after the form is open, so only the send itself fails.
		server.stop();
		form.findViewById(R.id.btnSave).performClick();
		Device.waitFor(form::isFinishing, 10000);

		assertEquals("File Transmission saved in Outbox", Device.toast());
		// The saved row keeps the request's shape: upper-cased email, ids in applname, apptype -1,
		// the hotel, and apptitle 0.
		assertEquals("Ann Lee|ANN@EXAMPLE.COM|111|-1|1|0", Device.query("select appfname || '|' || appemail || '|' "
				+ "|| applname || '|' || apptype || '|' || apphotel || '|' || apptitle from applications"));
		assertEquals("0", Device.query("select count(*) from sentItems"));
	}

	@Test
	public void theOutboxSendsEachSelectedFormToItsPageAndRemovesTheSentOnes() throws Exception {
		MainPage page = Device.answer(Device.launch(), false).get();
		signIn();
		View pending = pendingWithThreeForms(page);
		// chkAll starts ticked, so every saved form is selected by default.
		assertEquals(List.of("Type: Send Email", "Type: Club Carlson", "Type: Club Carlson for Business"), types(pending));
		assertTrue(((CheckBox) pending.findViewById(R.id.chkAll)).isChecked());

		// Unticking one row also clears chkAll.
		item(pending, 2).findViewById(R.id.chkSend).performClick();
		assertTrue(!((CheckBox) pending.findViewById(R.id.chkAll)).isChecked());
		pending.findViewById(R.id.btnSave).performClick();
		// Sending runs in the background and removes each row it sends; the wait ends when only
		// the unticked form is left.
		Device.waitFor(() -> "1".equals(Device.query("select count(*) from applications")), 10000);

		assertEquals("Ola", Device.query("select appfname from applications"));
		assertEquals(List.of("Type: Club Carlson for Business"), types(pending));
		// The email request goes to emails.txt and the enrollment to enrollments.txt; the unticked
		// form is neither sent nor removed.
		assertTrue(received("emails.txt").get(0).startsWith("Ann|ANN@EXAMPLE.COM||1|"));
		assertTrue(received("emails.txt").get(0).endsWith("|111,112|S1"));
		List<String> enrollment = Arrays.asList(received("enrollments.txt").get(0).split("\\|", -1));
		assertEquals(List.of("Ms", "Kari", "Berg"), enrollment.subList(0, 3));
		// Fields 18 to 20 follow COLUMNS order: apptype, apphotel and appsalesperson.
		assertEquals(List.of("3", "1", "S1"), enrollment.subList(18, 21));
		// Only the email request is copied to sentItems; the enrollment is not.
		assertEquals("Ann", Device.query("select appfname from sentItems"));
	}

	@Test
	public void deleteAsksThenRemovesEverySelectedFormAndSaysWhenNoneIs() throws Exception {
		MainPage page = Device.answer(Device.launch(), false).get();
		View pending = pendingWithThreeForms(page);
		View delete = pending.findViewById(R.id.btnDelete);

		// chkAll starts ticked, so this tap clears every row and the delete that follows has
		// nothing selected.
		pending.findViewById(R.id.chkAll).performClick();
		delete.performClick();
		assertEquals("Are you sure you want to delete selected Forms?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The confirmation is asked even with nothing selected; only after the answer is yes does
		// the form report that none is selected.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Kindly select at least one Form to delete.", Device.toast());
		// sending none starts nothing that would end a wait
		pending.findViewById(R.id.btnSave).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Ticking all again and then unticking row 1 selects the request and the type 0 form,
		// leaving the type 3 form unselected.
		pending.findViewById(R.id.chkAll).performClick();
		item(pending, 1).findViewById(R.id.chkSend).performClick();
		delete.performClick();
		// Answering no keeps all three rows.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("3", Device.query("select count(*) from applications"));
		delete.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals("Forms deleted.", Device.toast());
		assertEquals("Kari", Device.query("select group_concat(appfname) from applications"));
		assertEquals(List.of("Type: Club Carlson"), types(pending));
	}

	@Test
	public void sentItemsListWithTheirDateResendAndDelete() throws Exception {
		MainPage page = Device.updatedMainPage().get();
		signIn();
		emailRequest("sentItems", "Bob");
		emailRequest("sentItems", "Eve");
		Device.menuRow(page, "Outbox").performClick();
		Activity outbox = Device.open(page, OutBoxView.class).get();
		View sent = pane(outbox, R.id.frameSent);
		assertEquals(List.of("Date: 01-02-2024", "Date: 01-02-2024"), types(sent));
		assertEquals("Name: Eve\nGender: Male\nTel #: ",
				((TextView) item(sent, 1).findViewById(R.id.txtName)).getText().toString());

		// The sent pane also starts all ticked, so this tap unticks both rows, and sending with
		// none ticked leaves no dialog up.
		sent.findViewById(R.id.chkAll).performClick();
		sent.findViewById(R.id.btnSave).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		sent.findViewById(R.id.chkAll).performClick();

		// After all are ticked again, unticking row 0 leaves only the second row, so a single line
		// reaches the server.
		item(sent, 0).findViewById(R.id.chkSend).performClick();
		sent.findViewById(R.id.btnSave).performClick();
		// A progress dialog shows while the resend runs; its closing marks the end.
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals("Forms sent sucessfully.\n\nEmail Sent", Device.toast());
		assertEquals(1, received("emails.txt").size());
		assertTrue(received("emails.txt").get(0).startsWith("Eve|EVE@EXAMPLE.COM|"));

		// Unticking a row cleared chkAll, so this tap ticks every row again and the delete removes
		// both.
		sent.findViewById(R.id.chkAll).performClick();
		sent.findViewById(R.id.btnDelete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Forms deleted.", Device.toast());
		assertEquals("0", Device.query("select count(*) from sentItems"));
		assertEquals(List.of(), types(sent));
	}
}
