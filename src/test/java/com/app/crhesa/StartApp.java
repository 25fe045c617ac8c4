package com.app.crhesa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the app from its launcher under Robolectric, answers
 * Splash's question with -Danswer=Yes or No, does the device's part (data folder, downloads) and
 * prints the texts of each screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		boolean yes = "yes".equalsIgnoreCase(System.getProperty("answer", "No"));
		Device.dataFolder(false);
		ActivityController<MainActivity> main = Device.launch();
		System.out.println("== Splash ==");
		System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("answer: " + (yes ? "Yes" : "No"));

		ActivityController<MainPage> page = Device.answer(main, yes);
		if (yes) {
			Dialog progress = ShadowDialog.getLatestDialog();
			Device.waitFor(() -> !progress.isShowing(), 30000);
			int files = Device.downloads(page.get());
			System.out.println("(downloaded " + files + " files)");
			if (ShadowToast.shownToastCount() > 0) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (shadowOf(page.get()).peekNextStartedActivity() != null) {
				Device.bringBack(page, page.get());
			}
		}
		print(page.get());
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		for (String text : Device.texts(screen)) {
			System.out.println(text);
		}
	}
}
