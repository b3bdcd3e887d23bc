/*
 * Drives the quiz screen end to end. Each test starts from the session's mp3 activity and taps its
 * Quiz button to capture the intent that screen starts, then builds GameActivity from that intent
 * and works through the questions by clicking options and the single check button, whose label
 * moves between Check Answer, Continue > and Retry. The helpers read texts and visibilities from
 * the game activity held in the field, so start must run before any of them. The second test also
 * reuses the captured intent with a replaced q_content extra to see how the screen copes with quiz
 * data that does not parse.
 */
package com.norbelor.course;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norbelor.course.activity.ActivitiesActivity;
import com.norbelor.course.activity.GameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quiz of the mp3 activity (three multiplechoice questions, the last true/false). */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    @Rule public HostRule host = new HostRule();
    /**
     * Set by start and read by every helper below; each call of start replaces it with a new
     * activity.
     */
    private GameActivity game;

    /** Taps Quiz on the session's mp3 activity and opens the intent it starts. */
    private Intent quizIntent() {
        ActivitiesActivity activity = ActivityMediaTest.open(host);
        // Page 1 keeps its Quiz button GONE; only page 0's button starts the quiz.
        assertEquals(GONE, ActivityMediaTest.page(activity, 1).findViewById(R.id.btnQuiz).getVisibility());
        ActivityMediaTest.page(activity, 0).findViewById(R.id.btnQuiz).performClick();
        // Under Robolectric the click only records the intent; this takes it off the shadow and
        // checks that it targets GameActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void start(Intent intent) {
        // setup runs create, start and resume, so the first question is already on screen when
        // this returns.
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return game.findViewById(id).getVisibility();
    }

    /** Picks an option (R.id.a/b/c), checks it and returns the verdict shown, then continues. */
    private String answer(int option) {
        game.findViewById(option).performClick();
        assertTrue(game.findViewById(R.id.btnCheckAnswer).isEnabled());
        // One button does two jobs: the first click grades, relabels it Continue > and shows the
        // verdict in alert_answer, and the second click moves on, so the verdict has to be read
        // between the two clicks.
        game.findViewById(R.id.btnCheckAnswer).performClick();
        assertEquals("Continue >", text(R.id.btnCheckAnswer));
        String verdict = text(R.id.alert_answer);
        game.findViewById(R.id.btnCheckAnswer).performClick();
        return verdict;
    }

    @Test
    public void takeTheQuiz() {
        start(quizIntent());
        assertEquals("Quiz Game - Activity 1", text(R.id.title));
        assertEquals("Greetings quiz", text(R.id.q_title));
        assertEquals("3 Questions", text(R.id.q_number));
        assertEquals("1. What is this session about?", text(R.id.q_name));
        assertEquals("A. Saying hello and goodbye", text(R.id.a));
        assertEquals("C. Fixing a car", text(R.id.c));
        assertFalse(game.findViewById(R.id.btnCheckAnswer).isEnabled());

        // The right answers for this quiz are A, B, then A (true); each one advances the question,
        // resets the button to Check Answer and hides the verdict again.
        assertEquals("✓ That's the right answer", answer(R.id.a));
        assertEquals("2. Which unit is this session in?", text(R.id.q_name));
        assertEquals("Check Answer", text(R.id.btnCheckAnswer));
        assertEquals(GONE, shown(R.id.alert_answer));
        assertEquals("✓ That's the right answer", answer(R.id.b));
        assertEquals("3. This session is called Greetings. True or false?", text(R.id.q_name));
        // The third question is true/false, so option C is hidden.
        assertEquals(GONE, shown(R.id.c));
        assertEquals("✓ That's the right answer", answer(R.id.a));

        assertEquals("Excellent! Your score:", text(R.id.result_content));
        assertEquals("3/3", text(R.id.result_score));
        assertEquals(INVISIBLE, shown(R.id.q_options));
        assertEquals("Retry", text(R.id.btnCheckAnswer));
    }

    @Test
    public void wrongAnswersRetryAndBrokenQuizData() {
        Intent intent = quizIntent();
        start(intent);
        // Each pick here is wrong for its question (the right ones are A, B, A), which gives 0/3
        // and the Bad luck heading.
        assertEquals("✕ Sorry, that's not right", answer(R.id.c));
        assertEquals("✕ Sorry, that's not right", answer(R.id.a));
        assertEquals("✕ Sorry, that's not right", answer(R.id.b));
        assertEquals("Bad luck! Your score:", text(R.id.result_content));
        assertEquals("0/3", text(R.id.result_score));

        game.findViewById(R.id.btnCheckAnswer).performClick();
        assertEquals("1. What is this session about?", text(R.id.q_name));
        assertEquals(VISIBLE, shown(R.id.q_options));
        assertEquals(VISIBLE, shown(R.id.c));
        assertEquals(GONE, shown(R.id.result_score));
        assertEquals("Check Answer", text(R.id.btnCheckAnswer));
        // One right answer, then A on question 2 and B on the true/false question, both wrong,
        // gives 1/3, which the screen heads with Great job.
        assertEquals("✓ That's the right answer", answer(R.id.a));
        answer(R.id.a);
        answer(R.id.b);
        assertEquals("Great job! Your score:", text(R.id.result_content));
        assertEquals("1/3", text(R.id.result_score));

        // q_content is replaced with JSON cut off mid-object; the screen goes straight to the
        // result at 0/3 with the question name hidden.
        start(intent.putExtra("q_content", "[{\"question_name\": \"Broken\""));
        assertEquals("Bad luck! Your score:", text(R.id.result_content));
        assertEquals("0/3", text(R.id.result_score));
        assertEquals(INVISIBLE, shown(R.id.q_name));
    }
}
