/*
 * Checks the launch path on a fresh device with no content server. Splash copies the database,
 * sets the base URL and scale, and asks whether to update; No opens MainPage with its header and
 * an empty grid. Back on Splash before the question means no question is asked, and back on
 * MainPage ends MainActivity too.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void freshDevice() {
		Device.dataFolder(true);
	}

	@Test
	public void splashCopiesTheDatabaseAsksAndNoOpensMainPage() {
		ActivityController<MainActivity> main = Device.launch();
		assertTrue(Device.DB.exists());
		// Port 8089 is also ContentServer's default port.
		assertEquals("http://127.0.0.1:8089/", Vars.baseURL);
		assertTrue(Vars.scale > 0);
		assertEquals("Would you like to update the app content now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		MainPage page = Device.answer(main, false).get();
		assertEquals(false, Vars.updateNow);
		HeaderFragment header = (HeaderFragment) page.getSupportFragmentManager().findFragmentById(R.id.headerpage);
		assertTrue(header.isAdded());
		assertEquals("Menu", ((TextView) page.findViewById(R.id.btnMenu)).getText().toString());
		assertTrue(page.findViewById(R.id.img1) instanceof ImageView);
		// No update was run, so the main grid has no tiles.
		assertEquals(0, ((GridView) page.findViewById(R.id.gridFiles)).getAdapter().getCount());
	}

	@Test
	public void backOnSplashBeforeItAsksAsksNothing() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// A real sleep followed by idle gives any delayed step of Splash time to run; the test
		// passes only if no dialog appears even then.
		Thread.sleep(1500);
		Device.idle();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backOnMainPageEndsTheApp() {
		ActivityController<MainActivity> main = Device.launch();
		MainPage page = Device.answer(main, false).get();

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		// Back finishes MainPage with result code 3. Handing that result to MainActivity makes it
		// finish as well, which ends the app.
		assertEquals(3, shadowOf(page).getResultCode());
		shadowOf(main.get()).receiveResult(page.getIntent(), 3, null);
		assertTrue(main.get().isFinishing());
	}
}
