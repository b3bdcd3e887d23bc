/*
 * Runs a quiz screen: onCreate takes the quiz title, question count and a JSON list of questions
 * from the launching intent, parses them into Question objects, and shows them one at a time
 * through loadQuestion. A single button alternates between grading and advancing, and checkAnswer
 * uses the button's selected flag to tell which step comes next. The current index, chosen option
 * and correct count are static, so every instance shares them, and onCreate resets them before the
 * first question loads. After the last question the same button restarts the round.
 */
package com.norbelor.course.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.models.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends BaseActivity {

	private TextView title = null;
	private TextView qTitle = null;
	private TextView qNumber = null;
	private TextView qName = null;
	private String q_type = "";
	private String q_title = "";
	private String q_content = "";
	private int q_number = 0;
	private RadioGroup group = null;
	private RadioButton ra = null, rb = null, rc = null;
	private Button btnCheckAnswer = null;
	private TextView alertAnswer = null;
	private TextView resultContent = null;
	private TextView resultScore = null;

	private ArrayList<Question> arrQ = null;

	/**
	 * These are static, so they are shared across instances; a qIndex of -1 marks a finished round
	 * waiting for Retry, and a qSelect of -1 means no option is chosen.
	 */
	private static int qSelect = -1, qIndex = 0, numCorrect = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		numOpenGame++;

		// show full screen ads on every 5th opening
		if (numOpen > 1 && numOpenGame % 5 == 0) {
			showAdsCountDown(this);
		}

		String quizTitle = "";

		if (getIntent().getStringExtra("title") != null) {
			quizTitle = getIntent().getStringExtra("title");
		}
		if (getIntent().getStringExtra("q_type") != null) {
			q_type = getIntent().getStringExtra("q_type");
		}
		if (getIntent().getStringExtra("q_title") != null) {
			q_title = getIntent().getStringExtra("q_title");
		}
		if (getIntent().getStringExtra("q_content") != null) {
			q_content = getIntent().getStringExtra("q_content");
		}
		// Used both for the header count and as the denominator of the final score, whatever
		// number of questions the JSON actually holds.
		q_number = getIntent().getIntExtra("q_number", 0);

		title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);
		title.setText(quizTitle);

		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				// The banner stays hidden until an ad has loaded, and even then it is shown only
				// when numOpen is above 1.
				if (numOpen > 1) {
					bannerAds.setVisibility(View.VISIBLE);
				}
				super.onAdLoaded();
			}
		};
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);
		bannerAds.setAdListener(adListener);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the screen comes first; the transition override then gives the exit a
				// slide animation.
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		qTitle = (TextView) findViewById(R.id.q_title);
		qTitle.setTypeface(fontBold);
		qTitle.setText(q_title);

		qNumber = (TextView) findViewById(R.id.q_number);
		qNumber.setTypeface(font);
		// Pluralizes the count, so 1 gives "1 Question" while 0 or 7 give "0 Questions" or "7
		// Questions".
		qNumber.setText(q_number + " Question" + (q_number != 1 ? "s" : ""));

		qName = (TextView) findViewById(R.id.q_name);
		qName.setTypeface(fontBold);

		resultContent = (TextView) findViewById(R.id.result_content);
		resultContent.setTypeface(fontBold);

		resultScore = (TextView) findViewById(R.id.result_score);
		resultScore.setTypeface(fontBold);

		group = (RadioGroup) findViewById(R.id.q_options);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// qSelect becomes the checked button's position in the group, and that position is
				// matched against the question's contents and answers lists; making a choice is
				// what first enables the check button.
				qSelect = radioGroup.indexOfChild(radioGroup
						.findViewById(checkedId));
				btnCheckAnswer.setEnabled(true);
			}
		});

		ra = (RadioButton) findViewById(R.id.a);
		rb = (RadioButton) findViewById(R.id.b);
		rc = (RadioButton) findViewById(R.id.c);

		alertAnswer = (TextView) findViewById(R.id.alert_answer);
		alertAnswer.setTypeface(font);
		alertAnswer.setVisibility(View.GONE);

		btnCheckAnswer = (Button) findViewById(R.id.btnCheckAnswer);
		btnCheckAnswer.setTypeface(fontBold);
		btnCheckAnswer.setEnabled(false);

		btnCheckAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAnswer();
			}
		});

		// Each element needs question_name plus question_content and question_answer arrays. Any
		// failure is caught and leaves arrQ with the questions parsed before it, so an empty or
		// malformed q_content yields zero questions and the result screen appears at once.
		try {
			arrQ = new ArrayList<Question>();
			JSONArray jsonQuestions = new JSONArray(q_content);

			for (int i = 0; i < jsonQuestions.length(); i++) {
				JSONObject jsonQuestion = jsonQuestions.getJSONObject(i);

				String question_name = jsonQuestion
						.getString("question_name");
				JSONArray jsonArrayContents = jsonQuestion
						.getJSONArray("question_content");

				ArrayList<String> contents = new ArrayList<String>();
				for (int j = 0; j < jsonArrayContents.length(); j++) {
					String content = jsonArrayContents.getString(j);
					contents.add(content);
				}
				JSONArray jsonArrayAnwsers = jsonQuestion
						.getJSONArray("question_answer");
				ArrayList<String> answers = new ArrayList<String>();
				for (int k = 0; k < jsonArrayAnwsers.length(); k++) {
					String answer = jsonArrayAnwsers.getString(k);
					answers.add(answer);
				}

				// Questions are numbered from 1 in JSON order.
				Question question = new Question(i + 1, question_name,
						contents, answers);
				arrQ.add(question);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		numCorrect = 0;
		qIndex = 0;

		loadQuestion();

	}

	// reload question
	private void loadQuestion() {
		// Reached once past the last question. With q_number 5 and 3 correct this shows "Great
		// job! Your score:" and "3/5"; all correct gives "Excellent!" and none gives "Bad luck!".
		if (qIndex >= arrQ.size()) {
			String intro = "Bad luck!";
			if (numCorrect == q_number) {
				intro = "Excellent!";
			} else if (numCorrect > 0) {
				intro = "Great job!";
			}
			intro += " Your score:";

			group.setVisibility(View.INVISIBLE);
			qName.setVisibility(View.INVISIBLE);
			alertAnswer.setVisibility(View.GONE);

			resultScore.setVisibility(View.VISIBLE);
			resultScore.setText(numCorrect + "/" + q_number);

			resultContent.setVisibility(View.VISIBLE);
			resultContent.setText(intro);

			btnCheckAnswer.setSelected(true);
			btnCheckAnswer.setEnabled(true);
			btnCheckAnswer.setText("Retry");

			// A qIndex of -1 together with the selected button makes the next checkAnswer press
			// take its advance branch, where qIndex++ brings it back to 0 and the round restarts.
			qIndex = -1;
			numCorrect = 0;
			return;
		}

		btnCheckAnswer.setEnabled(false);

		resultScore.setVisibility(View.GONE);
		resultContent.setVisibility(View.GONE);

		group.setVisibility(View.VISIBLE);
		qName.setVisibility(View.VISIBLE);

		Question question = null;
		question = arrQ.get(qIndex);

		if (question == null)
			return;

		qName.setText((qIndex + 1) + ". " + question.qName);

		// With two contents the third button is hidden; any contents beyond the third have no
		// button and are never shown.
		if (question.arrContents.size() == 2) // question true/false
		{
			rc.setVisibility(View.GONE);
		} else {
			rc.setVisibility(View.VISIBLE);
		}
		qSelect = -1;
		int i = 0;
		for (String content : question.arrContents) {
			switch (i) {
			case 0:
				ra.setText("A. " + content);
				break;
			case 1:
				rb.setText("B. " + content);
				break;
			case 2:
				rc.setText("C. " + content);
				break;
			}

			i++;
		}

	}

	/**
	 * Two-step handler keyed on the button's selected state: unselected means grade the current
	 * choice, and selected means hide the feedback and move on to the next question or, after the
	 * result screen, restart.
	 */
	private void checkAnswer() {
		if (!btnCheckAnswer.isSelected()) {
			btnCheckAnswer.setSelected(true);
			btnCheckAnswer.setEnabled(true);
			btnCheckAnswer.setText("Continue >");

			alertAnswer.setVisibility(View.VISIBLE);

			Question question = null;
			question = arrQ.get(qIndex);

			// Grading happens only when the chosen index has an answer entry; an entry that parses
			// to 1 marks the correct option and adds to numCorrect, and any other number marks the
			// choice wrong.
			if (qSelect >= 0 && qSelect < question.arrAnswers.size()) {
				if (Integer.valueOf(question.arrAnswers.get(qSelect)) == 1) {
					alertAnswer.setText("✓ That's the right answer");
					alertAnswer.setSelected(true);

					numCorrect++;
				} else {
					alertAnswer.setText("✕ Sorry, that's not right");
					alertAnswer.setSelected(false);
				}
			}

		} else {
			btnCheckAnswer.setText("Check Answer");
			btnCheckAnswer.setSelected(false);
			btnCheckAnswer.setEnabled(false);

			alertAnswer.setVisibility(View.GONE);

			qIndex++;

			// Clearing the check notifies the group listener, which re-enables the button, so
			// loadQuestion must run afterwards to disable it again for the new question.
			group.clearCheck();

			qSelect = -1;

			loadQuestion();
		}
	}

}
