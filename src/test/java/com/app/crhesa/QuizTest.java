/*
 * Runs the quiz screens signed in, on updated content: QuizForm asks the questions, and
 * ResultsForm scores them and posts the answers to the content server, which writes them to
 * answers.txt. Quizzes are reached from a MainPage tile or a header menu row, each followed by
 * Device.open of the screen expected. The quiz clock lives in the Vars statics minute and second,
 * which tests set directly to jump it. ActivityControllers are kept so tests can pause, resume and
 * destroy screens, then reopen a quiz to see what carries over.
 */
package com.app.crhesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class QuizTest extends WithContentServer {
	/**
	 * Opened again before each test; tile and menu both tap into it.
	 */
	MainPage page;

	@Before
	public void signedInWithContent() throws Exception {
		page = Device.updatedMainPage().get();
		// The signed-in id 7 is the first field of every answers line the server writes.
		Device.signIn("7", "Ann Berg", "HVH01");
	}

	/** Taps the MainPage tile of this title. */
	private <T extends Activity> ActivityController<T> tile(String title, Class<T> opens) {
		// Vars.mainvalues lists the tiles in grid order, so the index of the title is the tile's
		// position. A title that is not present walks past the end of the list and fails.
		GridView grid = page.findViewById(R.id.gridFiles);
		int i = 0;
		while (!title.equals(Vars.mainvalues.get(i).fileheader)) {
			i++;
		}
		// Builds that row through the adapter and taps its image, which is what starts the screen.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.mainImage).performClick();
		return Device.open(page, opens);
	}

	/** Taps the header menu's row of this title. */
	private <T extends Activity> ActivityController<T> menu(String title, Class<T> opens) {
		Device.menuRow(page, title).performClick();
		return Device.open(page, opens);
	}

	/**
	 * A question with fewer choices hides the spare buttons, so the helpers look only at the shown
	 * ones.
	 */
	private static final int[] ANSWERS = { R.id.rAnswer0, R.id.rAnswer1, R.id.rAnswer2, R.id.rAnswer3 };

	/** Checks the shown answer of this column (0 is the correct one) and taps Next. */
	private static void answer(QuizForm quiz, int column) {
		// Each button's tag holds the column of the answer it shows, so column 0, the correct one,
		// is found wherever it was placed. The column is boxed to Integer for equals, and a column
		// not shown checks nothing, so Next is tapped with no answer.
		for (int id : ANSWERS) {
			RadioButton b = quiz.findViewById(id);
			if (b.isShown() && b.getTag().equals(column)) {
				b.setChecked(true);
			}
		}
		quiz.findViewById(R.id.btnNext).performClick();
	}

	private static String question(Activity quiz) {
		return ((TextView) quiz.findViewById(R.id.txtQuestion)).getText().toString();
	}

	private static void leave(ActivityController<? extends Activity> screen) {
		// Back first, as a user would, then the rest of the lifecycle, so the screen is fully gone
		// before the next one opens.
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
	}

	private String serverAnswers() throws Exception {
		File f = new File(received.getRoot(), "answers.txt");
		// A missing file reads as "", which is also what a retake is expected to leave.
		return f.exists() ? String.join("\n", Files.readAllLines(f.toPath())) : "";
	}

	private static Set<String> choices(QuizForm quiz) {
		Set<String> out = new HashSet<>();
		for (int id : ANSWERS) {
			RadioButton b = quiz.findViewById(id);
			if (b.isShown()) {
				out.add(b.getText().toString());
			}
		}
		return out;
	}

	/** The texts of the results screen below its header, then each row's two lines. */
	private static String results(ActivityController<ResultsForm> results) {
		List<String> texts = Device.texts(results.get());
		// Drops everything up to and including the "[Menu]" item, then appends each result row's
		// question and answer line, built fresh from the adapter.
		texts = texts.subList(texts.indexOf("[Menu]") + 1, texts.size());
		GridView rows = results.get().findViewById(R.id.gridFiles);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			texts.add(((TextView) row.findViewById(R.id.txtHeader)).getText().toString());
			texts.add(((TextView) row.findViewById(R.id.txtAnswer)).getText().toString());
		}
		return texts.toString();
	}

	@Test
	public void aQuizFromItsTileAsksEachQuestionAndTheLastAnswerOpensTheResults() {
		ActivityController<QuizForm> quiz = tile("Brand Standards Quiz", QuizForm.class);
		assertTrue(Device.texts(quiz.get()).containsAll(Arrays.asList("Brand Standards Quiz", "Time Left: 02:00",
				"Q 1. What time is standard check-out?", "[Next]")));
		assertEquals(new HashSet<>(Arrays.asList("12 noon", "10 am", "2 pm", "4 pm")), choices(quiz.get()));

		// Next with nothing checked stays on question 1 and shows a toast.
		quiz.get().findViewById(R.id.btnNext).performClick();
		assertEquals("Kindly select an answer.", Device.toast());
		assertEquals("Q 1. What time is standard check-out?", question(quiz.get()));

		answer(quiz.get(), 0);
		assertEquals("Q 2. How soon must a guest email be answered?", question(quiz.get()));
		assertEquals(new HashSet<>(Arrays.asList("Within 24 hours", "Within a week", "Only when it is urgent")),
				choices(quiz.get()));
		answer(quiz.get(), 1);
		assertEquals("Q 3. Where does the brand logo go on a letter?", question(quiz.get()));
		assertEquals(new HashSet<>(Arrays.asList("Top left", "Bottom right")), choices(quiz.get()));
		answer(quiz.get(), 0);

		// The last Next finishes the quiz; it is destroyed before ResultsForm is opened from it.
		assertTrue(quiz.get().isFinishing());
		quiz.pause().stop().destroy();
		Device.open(quiz.get(), ResultsForm.class);
	}

	@Test
	public void theTimedQuizGoesOnAfterAPauseInItsLastMinuteAndEndsByItselfAtZero() throws Exception {
		ActivityController<QuizForm> quiz = menu("Brand Standards Quiz", QuizForm.class);
		TextView time = quiz.get().findViewById(R.id.txtTime);
		// Waiting until the clock reads 01:5x shows that it is counting down before any answer is
		// given.
		Device.waitFor(() -> time.getText().toString().matches("Time Left: 01:5\\d"), 5000);
		answer(quiz.get(), 0);
		answer(quiz.get(), 2);

		quiz.pause();
		// as if paused with a second left: the clock must go on when the quiz is back
		Vars.minute = 0;
		Vars.second = 1;
		quiz.resume();
		// No Next is tapped for question 3, so ResultsForm starts only because the clock ran out.
		Device.waitFor(() -> shadowOf(quiz.get()).peekNextStartedActivity() != null, 5000);
		assertEquals("Time Left: 00:00", time.getText().toString());
		ActivityController<ResultsForm> results = Device.open(quiz.get(), ResultsForm.class);

		// the unanswered third question counts wrong; this quiz has no retake
		assertEquals("[Brand Standards Quiz, No. of Questions: 3, Correct Answers: 1 - 33%, Wrong Answers: 2 - 67%, "
				+ "(3 items), Q 1. What time is standard check-out?, Answer: 12 noon, "
				+ "Q 2. How soon must a guest email be answered?, Correct Answer: Within 24 hours, "
				+ "Q 3. Where does the brand logo go on a letter?, Correct Answer: Top left]",
				results(results));
		// The results post the answers in the background under a dialog; once it closes, the
		// server file can be read.
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals("7|2|1|1,0~2,2~3,-1", serverAnswers());
	}

	@Test
	public void theResultsScoreTheAnswersAndSendThemOnceAFailedSendOnTheNextOpening() throws Exception {
		// The server is down from the start, so the results' first send fails and is kept for a
		// later opening.
		server.stop();
		ActivityController<QuizForm> quiz = menu("Guest Service Quiz", QuizForm.class);
		answer(quiz.get(), 0);
		answer(quiz.get(), 1);
		answer(quiz.get(), 0);
		ActivityController<ResultsForm> results = Device.open(quiz.get(), ResultsForm.class);
		// The failed send still closes the dialog, and the score is shown regardless.
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals("[Guest Service Quiz, No. of Questions: 3, Correct Answers: 2 - 67%, Wrong Answers: 1 - 33%, "
				+ "[Retake], (3 items), Q 1. A guest reports a noisy room. What do you offer first?, "
				+ "Answer: A move to a quiet room, Q 2. Which greeting is right at the front desk?, "
				+ "Correct Answer: Good evening, welcome to the hotel, "
				+ "Q 3. How many rings before the phone is answered?, Answer: Three]",
				results(results));
		leave(results);

		// the finished quiz opens its results, which send what could not be sent
		server = Device.server(received.getRoot());
		// The menu row of a finished quiz opens ResultsForm directly rather than QuizForm.
		results = menu("Guest Service Quiz", ResultsForm.class);
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals("Guest Service Quiz sent.", Device.toast());
		assertEquals("7|2|2|4,0~5,1~6,0", serverAnswers());
		leave(results);

		// and only once
		Dialog sending = ShadowDialog.getLatestDialog();
		menu("Guest Service Quiz", ResultsForm.class);
		// The same latest dialog shows that this third opening started no new send.
		assertSame(sending, ShadowDialog.getLatestDialog());
	}

	@Test
	public void retakeClearsTheAnswersTellsTheServerAndStartsAgain() throws Exception {
		// what a timed quiz finished a second before its end leaves on the clock
		Vars.minute = 0;
		Vars.second = 1;
		// This quiz is untimed, so the second left in Vars must not end it.
		ActivityController<QuizForm> quiz = menu("Guest Service Quiz", QuizForm.class);
		answer(quiz.get(), 0);
		// A real sleep runs past the leftover second, then Device.idle runs anything queued,
		// before the check that the quiz is still open.
		Thread.sleep(2500);
		Device.idle();
		// an untimed quiz: no clock, and nothing ends it
		assertFalse(quiz.get().isFinishing());
		assertFalse(quiz.get().findViewById(R.id.txtTime).isShown());
		answer(quiz.get(), 0);
		answer(quiz.get(), 0);
		ActivityController<ResultsForm> results = Device.open(quiz.get(), ResultsForm.class);
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals("7|2|2|4,0~5,0~6,0", serverAnswers());

		// On the results, btnNext starts QuizForm again at question 1 and, in the background, has
		// the server clear the answers, after which the results screen finishes.
		results.get().findViewById(R.id.btnNext).performClick();
		ActivityController<QuizForm> again = Device.open(results.get(), QuizForm.class);
		assertEquals("Q 1. A guest reports a noisy room. What do you offer first?", question(again.get()));
		Device.waitFor(() -> results.get().isFinishing(), 10000);
		assertEquals("", serverAnswers());
	}

	@Test
	public void openingAnUnfinishedQuizStartsTheChosenOneAfresh() {
		// Leaving after one answer leaves each quiz unfinished.
		ActivityController<QuizForm> quiz = tile("Brand Standards Quiz", QuizForm.class);
		answer(quiz.get(), 0);
		leave(quiz);
		quiz = menu("Guest Service Quiz", QuizForm.class);
		answer(quiz.get(), 0);
		leave(quiz);

		// each resets the quiz chosen, not the one opened before it
		quiz = tile("Brand Standards Quiz", QuizForm.class);
		// Reopening restarts at question 1 for the quiz chosen, whichever quiz was open before it.
		assertEquals("Q 1. What time is standard check-out?", question(quiz.get()));
		leave(quiz);
		quiz = menu("Guest Service Quiz", QuizForm.class);
		assertEquals("Q 1. A guest reports a noisy room. What do you offer first?", question(quiz.get()));
	}
}
