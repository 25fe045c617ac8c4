/*
 * Robolectric tests of editing a saved form from the Outbox, using the OutboxTest and Device
 * helpers to seed forms, open the Outbox and tap a pending row into EditPage. The first test
 * checks that the form comes back filled in, that Save with errors keeps the screen open and the
 * stored row unchanged, and that valid input replaces the row and closes the screen. The second
 * empties every text field on four form types and compares the error labels each type shows.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Editing a saved enrollment form: Outbox row, EditPage, EnrollFragment's rules and "Save". */
public class EditPageTest extends WithContentServer {

	/**
	 * Text of the TextView with that id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * toString of the spinner's selected item.
	 */
	static String selected(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Every item the spinner offers, in order.
	 */
	static List<String> items(Activity a, int id) {
		List<String> out = new ArrayList<>();
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			out.add(s.getItemAtPosition(i).toString());
		}
		return out;
	}

	/** Saves, then lets the form scroll to its first error as the device does. */
	static void save(Activity edit) {
		edit.findViewById(R.id.btnSaveLater).performClick();
		// Lets the form's posted scroll to its first error run before the test looks at the
		// errors.
		Device.idle();
	}

	@Test
	public void anOutboxFormOpensFilledInEditPageAndSaveChecksItThenReplacesIt() throws Exception {
		MainPage page = Device.updatedMainPage().get();
		// Sign-in and a type-0 form are written straight into the database before the Outbox
		// opens.
		OutboxTest.signIn();
		OutboxTest.form(0, "Kari", "1");
		Device.menuRow(page, "Outbox").performClick();
		ActivityController<OutBoxView> outbox = Device.open(page, OutBoxView.class);
		View pending = OutboxTest.pane(outbox.get(), R.id.framePending);
		OutboxTest.item(pending, 0).findViewById(R.id.layourTemp).performClick();
		EditPage edit = Device.open(outbox.get(), EditPage.class).get();

		assertEquals("Outbox - Club Carlson for Business", text(edit, R.id.txtHotelName));
		// The six fields are joined with "|" so one assertion compares them all; the email comes
		// back uppercased, as it was stored.
		assertEquals("Kari|Berg|KARI@EXAMPLE.COM|Fjord AS|Shipping|Quay 1", String.join("|", text(edit, R.id.txtFname),
				text(edit, R.id.txtLname), text(edit, R.id.txtEmail), text(edit, R.id.txtCompany),
				text(edit, R.id.txtBusinessType), text(edit, R.id.txtAddress)));
		// the countries and hotels the content gives Form:EditPage
		assertEquals(List.of("Select Country", "Ireland", "Norway", "Portugal"), items(edit, R.id.ddlCountry));
		assertEquals("Norway|Bergen|Vestland|English|Harbour View Hotel", String.join("|", selected(edit, R.id.ddlCountry),
				selected(edit, R.id.ddlCity), selected(edit, R.id.ddlState), selected(edit, R.id.ddlLang),
				selected(edit, R.id.ddlHotel)));
		// In edit mode the save-later button reads Save and the send button is hidden.
		assertEquals("Save", text(edit, R.id.btnSaveLater));
		assertEquals(View.GONE, edit.findViewById(R.id.btnSave).getVisibility());

		type(edit, R.id.txtFname, "");
		type(edit, R.id.txtEmail, "kari@");
		// An empty first name and a malformed email should both be reported at once.
		save(edit);
		assertEquals("First Name is required", text(edit, R.id.lblFnameErr));
		assertEquals("Your Email Address is invalid ", text(edit, R.id.lblEmailErr));
		assertFalse(edit.isFinishing());
		// A rejected save leaves the stored row as it was.
		assertEquals("Kari", Device.query("select appfname from applications"));

		type(edit, R.id.txtFname, "Karin");
		type(edit, R.id.txtEmail, "karin@example.com");
		save(edit);
		assertEquals("Enrollment Form saved in Outbox", Device.toast());
		assertTrue(edit.isFinishing());
		// One row is concatenated into a single string, with the new email stored uppercased.
		assertEquals("Karin|KARIN@EXAMPLE.COM|0|1|1|Bergen|1|S1|+47 400 00 001", Device.query("select group_concat(appfname "
				+ "|| '|' || appemail || '|' || apptype || '|' || appcountry || '|' || apphotel || '|' || appcity || '|' "
				+ "|| applanguage || '|' || appsalesperson || '|' || appmobile) from applications"));

		// Pausing and resuming the Outbox makes its pending list show the saved change.
		outbox.pause().resume();
		assertEquals("Name: Ms Karin Berg",
				((TextView) OutboxTest.item(pending, 0).findViewById(R.id.txtName)).getText().toString());
	}

	/** The error labels that show text, by name (lblFnameErr gives Fname). */
	static String errors(Activity edit) {
		List<String> out = new ArrayList<>();
		// Only the form's scroll view is searched, so labels outside the form are ignored.
		collect(edit.findViewById(R.id.scrollView), out);
		return String.join(" ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		} else if (v instanceof TextView && v.getId() != View.NO_ID && ((TextView) v).getText().length() > 0) {
			String name = v.getResources().getResourceEntryName(v.getId());
			if (name.endsWith("Err")) {
				out.add(name.substring(3, name.length() - 3));
			}
		}
	}

	@Test
	public void eachFormTypeRequiresItsOwnFields() {
		MainPage page = Device.answer(Device.launch(), false).get();
		// Four forms of types 0, 1, 3 and 4 are seeded, and rows 0 to 3 are then opened in the
		// order the pending list shows them.
		for (int type : new int[] { 0, 1, 3, 4 }) {
			OutboxTest.form(type, "Kari", "1");
		}
		// With no content, the Outbox is reached through the menu's fixed row.
		Device.menu(page).findViewById(R.id.layoutTemp).performClick();
		Activity outbox = Device.open(page, OutBoxView.class).get();
		View pending = OutboxTest.pane(outbox, R.id.framePending);
		List<String> found = new ArrayList<>();
		for (int row = 0; row < 4; row++) {
			OutboxTest.item(pending, row).findViewById(R.id.layourTemp).performClick();
			EditPage edit = Device.open(outbox, EditPage.class).get();
			for (int id : new int[] { R.id.txtTitle, R.id.txtFname, R.id.txtLname, R.id.txtEmail, R.id.txtCompany,
					R.id.txtBusinessType, R.id.txtAddress, R.id.txtCity }) {
				type(edit, id, "");
			}
			// For the third row the member-card box is clicked, which brings up the error
			// requiring both an email address and a country.
			if (row == 2) {
				edit.findViewById(R.id.chkMemberCard).performClick();
			}
			save(edit);
			found.add(errors(edit));
			if (row == 0) {
				assertEquals("Email Address is required", text(edit, R.id.lblEmailErr));
				assertTrue(text(edit, R.id.lblMemberCardErr).startsWith("Address, City, Country "));
			} else if (row == 2) {
				assertEquals("Both an Email Address and Country are required to opt out of receiving a printed member "
						+ "card.", text(edit, R.id.lblMemberCardErr));
			}
			// A form with errors always keeps its screen open.
			assertFalse(edit.isFinishing());
		}
		// One string of error label names per row, in the order the labels appear in the form.
		assertEquals(List.of("Title Fname Lname Email Address Country City Lang Company BusinessType MemberCard",
				"Fname Lname Email Address Country City Lang MemberCard",
				"Fname Lname Email Address Country City Lang MemberCard",
				"Title Fname Lname Email Address Country City Company Hotel"), found);
	}
}
