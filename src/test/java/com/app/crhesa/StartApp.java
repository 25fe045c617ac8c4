/*
 * Runs the app once from its launcher as a command, not as a test. The answer property picks Yes
 * or No at the update question, and Yes also runs the update. The question and each screen's texts
 * go to the real standard output.
 */
package com.app.crhesa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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
		// Any value other than yes, in any letter case, counts as No, and so does a missing
		// property.
		boolean yes = "yes".equalsIgnoreCase(System.getProperty("answer", "No"));
		// what the host logs (broadcasts, cursors the app leaves open) is no part of a screen
		out = System.out;
		// From here on only out, the real output saved on the line above, still prints.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		Device.dataFolder(false);
		ActivityController<MainActivity> main = Device.launch();
		out.println("== Splash ==");
		out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		out.println("answer: " + (yes ? "Yes" : "No"));

		ActivityController<MainPage> page = Device.answer(main, yes);
		if (yes) {
			out.println("(downloaded " + Device.update(page.get(), page) + " files)");
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		print(page.get());
	}

	/**
	 * Set at the start of start(), so print must not run before that.
	 */
	private static PrintStream out;

	private static void print(Activity screen) {
		out.println("== " + screen.getClass().getSimpleName() + " ==");
		for (String text : Device.texts(screen)) {
			out.println(text);
		}
	}
}
