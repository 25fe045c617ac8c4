package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public TemporaryFolder received = new TemporaryFolder();

	ContentServer server;

	@Before
	public void freshDevice() {
		Device.dataFolder(true);
		server = Device.server(received.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static LinearLayout openMenu(Activity page) {
		page.findViewById(R.id.btnMenu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (LinearLayout) popup.getContentView();
	}

	/** The content's menu row of that title. */
	private static TextView menuRow(LinearLayout menu, String title) {
		LinearLayout links = menu.findViewById(R.id.layoutLinks);
		for (int i = 0; i < links.getChildCount(); i++) {
			TextView item = links.getChildAt(i).findViewById(R.id.txtItem);
			if (item.getText().toString().startsWith(title)) {
				return item;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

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
		assertEquals("Sign In", ((TextView) openMenu(page).findViewById(R.id.txtSignin)).getText().toString());
		openMenu(page).findViewById(R.id.layoutSignIn).performClick();

		AppSettings settings = signIn(Device.open(page, AppSettings.class), "S100", "Ann Lee", "2");

		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		assertEquals("S100|Ann Lee|2|HVH01",
				Device.query("select perid || '|' || pername || '|' || userlevel || '|' || perhotcode from personnel"));
		assertEquals("Sign Out - Ann Lee", ((TextView) openMenu(page).findViewById(R.id.txtSignin)).getText().toString());
	}

	@Test
	public void anEmptyFieldIsRefusedWithItsMessage() {
		MainPage page = Device.answer(Device.launch(), false).get();
		openMenu(page).findViewById(R.id.layoutSignIn).performClick();
		ActivityController<AppSettings> settings = Device.open(page, AppSettings.class);

		signIn(settings, "S100", "", "2");
		assertEquals("Kindly enter Name.", ShadowToast.getTextOfLatestToast());
		signIn(settings, "", "Ann Lee", "2");
		assertEquals("Kindly enter ID.", ShadowToast.getTextOfLatestToast());
		signIn(settings, "S100", "Ann Lee", " ");
		assertEquals("Kindly enter User Level.", ShadowToast.getTextOfLatestToast());

		assertFalse(settings.get().isFinishing());
		assertEquals("0", Device.query("select count(*) from personnel"));
	}

	@Test
	public void beforeAnEmailTheSignInGoesOnToTheEmailForm() {
		MainPage page = Device.answer(Device.launch(), false).get();
		openMenu(page).findViewById(R.id.layoutSignIn).performClick();
		ActivityController<AppSettings> settings = Device.open(page, AppSettings.class);
		Vars.willsend = true;

		signIn(settings, "S100", "Ann Lee", "2");

		assertEquals(EmailForm.class.getName(),
				shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aQuizTileAsksForSignInFirstAndSignOutEmptiesPersonnel() throws Exception {
		ActivityController<MainPage> page = Device.answer(Device.launch(), true);
		Device.update(page.get(), page);
		MainCursorAdapter tiles = new MainCursorAdapter(page.get(), null, 0, page.get());
		FileValues quiz = Vars.mainvalues.get(5);
		assertEquals("Brand Standards Quiz", quiz.fileheader);

		tiles.openActivity(quiz.activityid, quiz.hotid, quiz.fileheader);
		signIn(Device.open(page.get(), AppSettings.class), "S100", "Ann Lee", "2");
		tiles.openActivity(quiz.activityid, quiz.hotid, quiz.fileheader);
		assertEquals(QuizForm.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

		TextView signOut = menuRow(openMenu(page.get()), "Sign Out");
		assertEquals("Sign Out - Ann Lee", signOut.getText().toString());
		((android.view.View) signOut.getParent()).performClick();
		assertEquals("0", Device.query("select count(*) from personnel"));
		assertEquals(MainPage.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Sign In", menuRow(openMenu(page.get()), "Sign In").getText().toString());
	}
}
