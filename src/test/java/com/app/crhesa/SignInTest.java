/*
 * Signs in through AppSettings from three paths (the menu, before an email, and from a quiz tile)
 * and checks three things: what lands in the personnel table, where the screen goes next, and what
 * the menu then offers. Empty fields are refused one by one. Each test starts at MainPage after
 * answering No to the update question, except the quiz test, which answers Yes and runs the
 * update.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends WithContentServer {

	/**
	 * Fills in ID, name and level, always with hotel code HVH01, and taps Sign In. It returns the
	 * same screen, so a caller can retry on one controller.
	 */
	private static AppSettings signIn(ActivityController<AppSettings> settings, String id, String name, String level) {
		AppSettings screen = settings.get();
		((EditText) screen.findViewById(R.id.txtID)).setText(id);
		((EditText) screen.findViewById(R.id.txtName)).setText(name);
		((EditText) screen.findViewById(R.id.txtLevel)).setText(level);
		((EditText) screen.findViewById(R.id.txtHotelCode)).setText("HVH01");
		screen.findViewById(R.id.btnSignIn).performClick();
		return screen;
	}

	@Test
	public void signingInFromTheMenuKeepsThePersonAndTheMenuOffersSignOut() {
		MainPage page = Device.answer(Device.launch(), false).get();
		assertEquals("Sign In", ((TextView) Device.menu(page).findViewById(R.id.txtSignin)).getText().toString());
		Device.menu(page).findViewById(R.id.layoutSignIn).performClick();

		AppSettings settings = signIn(Device.open(page, AppSettings.class), "S100", "Ann Lee", "2");

		// A sign-in from the menu ends the screen with RESULT_OK and starts nothing.
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		assertEquals("S100|Ann Lee|2|HVH01",
				Device.query("select perid || '|' || pername || '|' || userlevel || '|' || perhotcode from personnel"));
		assertEquals("Sign Out - Ann Lee", ((TextView) Device.menu(page).findViewById(R.id.txtSignin)).getText().toString());
	}

	@Test
	public void anEmptyFieldIsRefusedWithItsMessage() {
		MainPage page = Device.answer(Device.launch(), false).get();
		Device.menu(page).findViewById(R.id.layoutSignIn).performClick();
		ActivityController<AppSettings> settings = Device.open(page, AppSettings.class);

		signIn(settings, "S100", "", "2");
		assertEquals("Kindly enter Name.", ShadowToast.getTextOfLatestToast());
		signIn(settings, "", "Ann Lee", "2");
		assertEquals("Kindly enter ID.", ShadowToast.getTextOfLatestToast());
		// A level of one space is refused, so the app trims a field before checking it.
		signIn(settings, "S100", "Ann Lee", " ");
		assertEquals("Kindly enter User Level.", ShadowToast.getTextOfLatestToast());

		// After the three refusals the screen is still open and nothing was saved.
		assertFalse(settings.get().isFinishing());
		assertEquals("0", Device.query("select count(*) from personnel"));
	}

	@Test
	public void beforeAnEmailTheSignInGoesOnToTheEmailForm() {
		MainPage page = Device.answer(Device.launch(), false).get();
		Device.menu(page).findViewById(R.id.layoutSignIn).performClick();
		ActivityController<AppSettings> settings = Device.open(page, AppSettings.class);
		// With willsend set, the sign-in goes on to EmailForm instead of only finishing.
		Vars.willsend = true;

		signIn(settings, "S100", "Ann Lee", "2");

		assertEquals(EmailForm.class.getName(),
				shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aQuizTileAsksForSignInFirstAndSignOutEmptiesPersonnel() throws Exception {
		ActivityController<MainPage> page = Device.answer(Device.launch(), true);
		Device.update(page.get(), page);
		// The tile adapter is built directly, with no cursor, only to call openActivity the way a
		// tile tap would.
		MainCursorAdapter tiles = new MainCursorAdapter(page.get(), null, 0, page.get());
		// The header check makes a change in tile order fail here instead of opening another tile.
		FileValues quiz = Vars.mainvalues.get(5);
		assertEquals("Brand Standards Quiz", quiz.fileheader);

		// The first call, with nobody signed in, opens AppSettings; the same call after signing in
		// opens QuizForm.
		tiles.openActivity(quiz.activityid, quiz.hotid, quiz.fileheader);
		signIn(Device.open(page.get(), AppSettings.class), "S100", "Ann Lee", "2");
		tiles.openActivity(quiz.activityid, quiz.hotid, quiz.fileheader);
		assertEquals(QuizForm.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

		View signOut = Device.menuRow(page.get(), "Sign Out");
		assertEquals("Sign Out - Ann Lee", ((TextView) signOut.findViewById(R.id.txtItem)).getText().toString());
		// Sign Out empties personnel and restarts MainPage, after which the menu row reads Sign
		// In.
		signOut.performClick();
		assertEquals("0", Device.query("select count(*) from personnel"));
		assertEquals(MainPage.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		Device.menuRow(page.get(), "Sign In");
	}
}
