/*
 * Replays a chosen set of questions from one numbered test, one at a time. Their positions come in
 * the "mistakes" argument, and the screen has answer panels A to C, a strip of up to 30 numbered
 * progress buttons and a life counter. initializeComponents parses the arguments, sizes the
 * per-question arrays, wires the views, filters the database questions down to actualList and
 * shows the first one through loadData. Tapping an option flags mErrors, records the choice and
 * calls checkTest, which redraws the question from the JSON level data with the right and chosen
 * options marked. The forward button then advances current_index, and once it passes the last
 * question loadData writes the wrong positions into MainActivity.error_array and adds the elapsed
 * seconds to a preference. Lives live in AutoescuelaApplication: striking a wrong option spends
 * one, and every fifth question may add three.
 */
package com.driver.apps.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.activity.ReloadLifeActivity;
import com.driver.apps.databaseutil.DatabaseHandler;
import com.driver.apps.json.JsonProcessor;
import com.driver.apps.model.Level;
import com.driver.apps.model.LevelData;
import com.driver.apps.util.ActivitySwitcher;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;
import com.driver.apps.widget.ProgressPieView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExamineFragment extends MainWndBaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static int MainWnd_Fragment_ID = 7;
    ImageView imgStateA, imgStateB, imgStateC;
    TextView txtProblemA, txtProblemB, txtProblemC;
    TextView txtTestNo, txtTestQuestion;
    /**
     * current_index is the question in play and stays -1 until initializeComponents sets it to 0.
     * user_select_index is the position checkTest draws, which can differ from current_index while
     * an earlier question is reviewed through the numbered buttons.
     */
    int test_number = 1, current_index = -1;
    int user_select_index = 0;
    LinearLayout layout_problem, layout_problem_A, layout_problem_B,
            layout_problem_C, layout_error;
    int test_count;
    /**
     * mErrors and user_selected run parallel to problems. Slot i belongs to the question at
     * problems.get(i) and holds whether a wrong option was tapped and the letter first chosen,
     * which is null until the question is answered.
     */
    boolean[] mErrors;
    String[] user_selected;
    LevelData mData;
    /**
     * Letter of the right option, compared against "A", "B" and "C". loadData takes it from
     * actualList, and checkTest replaces it with the value from MainActivity.data.
     */
    String right_answer;
    /**
     * One id per progress button, where index i is the button for question i, so the code assumes
     * test_count never exceeds these 30 entries.
     */
    int[] btn_ids = {R.id.check1, R.id.check2, R.id.check3, R.id.check4,
            R.id.check5, R.id.check6, R.id.check7, R.id.check8, R.id.check9,
            R.id.check10, R.id.check11, R.id.check12, R.id.check13,
            R.id.check14, R.id.check15, R.id.check16, R.id.check17,
            R.id.check18, R.id.check19, R.id.check20, R.id.check21,
            R.id.check22, R.id.check23, R.id.check24, R.id.check25,
            R.id.check26, R.id.check27, R.id.check28, R.id.check29,
            R.id.check30,};
    boolean isFinished = false;
    /**
     * Positions of the questions to replay within the test, parsed from the "mistakes" argument in
     * the order given.
     */
    ArrayList<Integer> problems = new ArrayList<>();
    /**
     * Start time in milliseconds, taken in initializeComponents and turned into elapsed seconds
     * when the test finishes.
     */
    long test_time = 0;
    /**
     * While true, an option tap records the choice and shows the result. showError and the
     * numbered buttons clear it, and the forward button sets it again for the next question.
     */
    boolean isTestNow = true;

    private int test_type_id;
    private boolean isShowHelp;
    /**
     * Per-question flags for options already struck by eliminateWrongAnswer; loadData resets all
     * three for each question.
     */
    private boolean isAEliminated;
    private boolean isBEliminated;
    private boolean isCEliminated;
    private LinearLayout progressLayout;
    private LinearLayout passedLayoutContainer;
    private ArrayList<String> checkd_answer = new ArrayList<>();

    /**
     * questionsList holds every database question of this test, and actualList keeps only those
     * whose position appears in problems.
     */
    List<Level> questionsList, actualList;

    private RelativeLayout layout_popup;
    private CheckBox chk_show_again;
    private CustomTextView buttonCancel;
    private CustomTextView buttonEliminate;
    private CustomTextView buttonOk;
    private RelativeLayout layout_no_lives_popup;
    private ImageView buttonClcock;

    private RelativeLayout timerHolder;

    private ProgressPieView progressBartimer;

    private CountDownTimer mCountDownTimer;
    /**
     * Gates the backward button, which does nothing while this is true. It starts true, the
     * forward button sets it false and the clock button flips it.
     */
    private boolean isTimerActivated = true;
    /**
     * Set by any option tap and reset by loadData. It blocks elimination and its popups, and the
     * forward button moves on only while it is true.
     */
    private boolean isAnswered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_examine, container,
                false);
        // Every view lookup in initUI and the other methods goes through this stored root.
        mFragementView = view;

        return view;
    }

    ImageView img_test;

    /**
     * Reads test_number, TestTypeId and the comma-separated mistakes string from the arguments, so
     * "3,7,12" gives problems [3, 7, 12] and test_count 3. Any exception is swallowed before
     * test_count is assigned, such as missing arguments or a token Integer.valueOf rejects (one
     * with a space, say). In that case test_count keeps its earlier value, 0 on a fresh fragment,
     * while problems may keep the tokens parsed so far.
     */
    public void getTestLevel() {
        // Cleared first so a repeated call does not append to the previous positions.
        problems.clear();
        try {

            Bundle bundle = getArguments();
            test_number = bundle.getInt("test_number");
            test_type_id = bundle.getInt("TestTypeId");
            String mis_str = bundle.getString("mistakes");
            String[] mis_array = mis_str.split(",");
            for (int i = 0; i < mis_array.length; i++) {
                problems.add(Integer.valueOf(mis_array[i]));
            }
            test_count = problems.size();
        } catch (Exception e) {

        }

    }

    @Override
    protected void initializeComponents() {
        super.initializeComponents();

        // Must run before the arrays below and initUI, since both are sized or looped by
        // test_count.
        getTestLevel();

        mErrors = new boolean[test_count];
        user_selected = new String[test_count];
        initUI();

        // Starts the clock for the seconds added to the "test_time" preference when the last
        // question is passed.
        test_time = System.currentTimeMillis();
        current_index = 0;
        right_answer = "";
        user_select_index = 0;
        mErrors = new boolean[test_count];
        user_selected = new String[test_count];
        isFinished = false;
        isTestNow = true;

        questionsList = DatabaseHandler.getQuestions(getActivity(), test_type_id, test_number);
        // The review in checkTest reads this test's level file.
        mData = getLevelData();

        actualList = new ArrayList<>();

        // Keeps question i when i equals any entry of problems. The result follows questionsList
        // order, not the order of problems: an index listed twice adds the question twice, and an
        // index beyond questionsList is dropped. loadData indexes actualList by current_index,
        // while image paths and checkTest use problems.get(current_index).
        for (int i = 0; i < questionsList.size(); i++) {
            for (int j = 0; j < problems.size(); j++)
                if (i == problems.get(j)) {
                    actualList.add(questionsList.get(i));
                }
        }

        // loadData runs before setErrors. With current_index 0, setErrors grays every used
        // progress button and hides those past test_count.
        loadData();

        setErrors();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void initUI() {
        timerHolder = (RelativeLayout) mFragementView.findViewById(R.id.timerHolder);
        progressBartimer = (ProgressPieView) mFragementView.findViewById(R.id.progressBartimer);
        progressLayout = (LinearLayout) mFragementView.findViewById(R.id.progressLayout);
        layout_popup = (RelativeLayout) mFragementView.findViewById(R.id.layout_popup);
        chk_show_again = (CheckBox) mFragementView.findViewById(R.id.chk_show_again);
        buttonCancel = (CustomTextView) mFragementView.findViewById(R.id.buttonCancel);
        buttonEliminate = (CustomTextView) mFragementView.findViewById(R.id.buttonEliminate);
        img_test = (SimpleDraweeView) mFragementView.findViewById(R.id.img_test);
        buttonBackward = (ImageView) mFragementView.findViewById(R.id.buttonBackward);
        buttonForward = (ImageView) mFragementView.findViewById(R.id.buttonForward);
        txtLifeCount = (CustomTextView) mFragementView.findViewById(R.id.txtLifeCount);
        buttonClcock = (ImageView) mFragementView.findViewById(R.id.buttonClcock);
        layout_no_lives_popup = (RelativeLayout) mFragementView.findViewById(R.id.layout_no_lives_popup);
        buttonOk = (CustomTextView) mFragementView.findViewById(R.id.buttonOk);

        txtStateA = (TextView) mFragementView.findViewById(R.id.txtStateA);
        txtStateB = (TextView) mFragementView.findViewById(R.id.txtStateB);
        txtStateC = (TextView) mFragementView.findViewById(R.id.txtStateC);

        // Shows the shared life count, padded to two digits.
        setLifeCountText(AutoescuelaApplication.lifeCount);

        // The checkbox state is persisted as "eliminate_show" by onCheckedChanged.
        chk_show_again.setOnCheckedChangeListener(this);

        buttonBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the click sound unless the "preference_sound" preference, "Y" by default,
                // holds another value; the player gets the completion listener from AppUtility.
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    final MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                    mp.start();

                }

                // Steps back only while the timer flag is off and the question is not the first.
                // loadData reloads that question fresh, clearing isAnswered and the
                // strike-throughs, while the progress strip is left as it was.
                if (!isTimerActivated)
                    if (current_index != 0) {
                        current_index--;
                        user_select_index = current_index;
                        loadData();
                    }
            }
        });

        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    final MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                    mp.start();

                }
                // Pressing forward always stops any countdown, hides its holder and turns the
                // timer flag off, whether or not it moves on.
                if (mCountDownTimer != null)
                    mCountDownTimer.cancel();
                timerHolder.setVisibility(View.GONE);
                buttonClcock.setImageDrawable(getResources().getDrawable(R.drawable.histor));
                isTimerActivated = false;
                // Once finished, the result stays: a later pick must not save it again.
                if (isAnswered && !isFinished) {
                    // Moves on only after the current question was answered. setErrors redraws the
                    // strip before loadData, which finishes the test once current_index reaches
                    // test_count.
                    current_index++;
                    user_select_index = current_index;
                    setErrors();
                    loadData();
                    // Re-arms recording of the first choice for the newly shown question.
                    isTestNow = true;
                }
            }
        });


        buttonError = (ImageView) mFragementView.findViewById(R.id.buttonError);
        txtTestNo = (TextView) mFragementView.findViewById(R.id.txtTestNum);
        txtTestQuestion = (TextView) mFragementView.findViewById(R.id.txtTestQuestion);
        layout_problem = (LinearLayout) mFragementView.findViewById(R.id.layout_problem);
        layout_problem_A = (LinearLayout) mFragementView.findViewById(R.id.layout_problem_A);
        layout_problem_B = (LinearLayout) mFragementView.findViewById(R.id.layout_problem_B);
        layout_problem_C = (LinearLayout) mFragementView.findViewById(R.id.layout_problem_C);
        layout_error = (LinearLayout) mFragementView.findViewById(R.id.layout_error);
        txtProblemA = (TextView) mFragementView.findViewById(R.id.txtProblemA);
        txtProblemB = (TextView) mFragementView.findViewById(R.id.txtProblemB);
        txtProblemC = (TextView) mFragementView.findViewById(R.id.txtProblemC);
        imgStateA = (ImageView) mFragementView.findViewById(R.id.imgStateA);
        imgStateB = (ImageView) mFragementView.findViewById(R.id.imgStateB);
        imgStateC = (ImageView) mFragementView.findViewById(R.id.imgStateC);
        txtLifeCount = (CustomTextView) mFragementView.findViewById(R.id.txtLifeCount);
        // Toggles between the question panel and the error panel; loadData on finish and onClick
        // switch the same pair.
        buttonError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (layout_problem.getVisibility() == View.VISIBLE) {
                    layout_problem.setVisibility(View.GONE);
                    layout_error.setVisibility(View.VISIBLE);
                } else {
                    layout_problem.setVisibility(View.VISIBLE);
                    layout_error.setVisibility(View.GONE);
                }
            }
        });

        txtLifeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    final MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                    mp.start();


                }
                // When the user has checked the box to skip the explanation, the tap goes straight
                // to the life check; otherwise the explanation popup opens, and its eliminate
                // button leads to the same check. Once the question is answered, nothing is shown
                // or spent.
                isShowHelp = DriverTestPreferenceManager.getBoolean("eliminate_show", false);
                if (isShowHelp) {
                    layout_popup.setVisibility(View.GONE);
                    if (AutoescuelaApplication.lifeCount == 0) {
                        if (!isAnswered)
                            layout_no_lives_popup.setVisibility(View.VISIBLE);
                    } else {
                        if (!isAnswered)
                            eliminateWrongAnswer();
                    }
                } else {
                    if (!isAnswered)
                        layout_popup.setVisibility(View.VISIBLE);
                }
            }
        });

        buttonClcock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the timer flag that gates the backward button and swaps the clock icon.
                if (isTimerActivated)
                    buttonClcock.setImageDrawable(getResources().getDrawable(R.drawable.histor_h));
                else
                    buttonClcock.setImageDrawable(getResources().getDrawable(R.drawable.histor));
                isTimerActivated = !isTimerActivated;
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_popup.setVisibility(View.GONE);
            }
        });
        buttonEliminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_popup.setVisibility(View.GONE);
                // With no lives left the no-lives popup shows, as on the counter's direct path.
                if (AutoescuelaApplication.lifeCount == 0) {
                    if (!isAnswered)
                        layout_no_lives_popup.setVisibility(View.VISIBLE);
                } else if (!isAnswered)
                    eliminateWrongAnswer();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_no_lives_popup.setVisibility(View.GONE);
            }
        });


        // Each option handler sets isAnswered even after the test has finished. The error flag is
        // set before the isTestNow check, so a wrong tap still marks the question after the first
        // choice, while only the first choice is stored and drawn.
        layout_problem_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnswered = true;
                if (isFinished)
                    return;
                if (!right_answer.equals("A")) {
                    mErrors[current_index] = true;

                }
                if (isTestNow) {
                    user_selected[current_index] = "A";
                    showError();
                }
            }
        });

        layout_problem_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnswered = true;
                if (isFinished)
                    return;
                if (!right_answer.equals("B")) {
                    mErrors[current_index] = true;
                }
                if (isTestNow) {
                    user_selected[current_index] = "B";
                    showError();
                }
            }
        });

        layout_problem_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnswered = true;
                if (isFinished)
                    return;
                if (!right_answer.equals("C")) {
                    mErrors[current_index] = true;

                }
                if (isTestNow) {
                    user_selected[current_index] = "C";
                    showError();
                }

            }
        });

        // Wires only the first test_count progress buttons; setErrors hides the rest.
        for (int i = 0; i < test_count; i++) {
            Button btn = (Button) mFragementView.findViewById(btn_ids[i]);
            btn.setOnClickListener(this);
        }

    }

    /**
     * Strikes out the first not yet eliminated option, in order A, B, C (if shown), whose label text
     * (txtStateA to txtStateC) differs from the right answer, ignoring case. Each call costs one
     * life, adds one to totalLifesUsed and removes at most one option. Once every wrong option is
     * struck, further calls change nothing and cost nothing.
     */
    private void eliminateWrongAnswer() {
        // Reads the right answer into a local that shadows the right_answer field, so the field,
        // which checkTest may have replaced, plays no part here.
        String right_answer = actualList.get(current_index).getRightAnswer();

        if (!isAnswered) {
            if (!txtStateA.getText().toString().equalsIgnoreCase(right_answer) && !isAEliminated) {
                txtProblemA.setPaintFlags(txtProblemA.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                isAEliminated = true;
                AutoescuelaApplication.lifeCount--;
                setLifeCountText(AutoescuelaApplication.lifeCount);
                AutoescuelaApplication.totalLifesUsed++;
            } else if (!txtStateB.getText().toString().equalsIgnoreCase(right_answer) && !isBEliminated) {
                txtProblemB.setPaintFlags(txtProblemB.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                isBEliminated = true;
                AutoescuelaApplication.lifeCount--;
                setLifeCountText(AutoescuelaApplication.lifeCount);
                AutoescuelaApplication.totalLifesUsed++;
            } else if (layout_problem_C.getVisibility() == View.VISIBLE
                    && !txtStateC.getText().toString().equalsIgnoreCase(right_answer) && !isCEliminated) {
                txtProblemC.setPaintFlags(txtProblemC.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                isCEliminated = true;
                AutoescuelaApplication.lifeCount--;
                setLifeCountText(AutoescuelaApplication.lifeCount);
                AutoescuelaApplication.totalLifesUsed++;
            }
        }
    }

    /**
     * Draws the result for user_select_index, then stops further choices being recorded until
     * forward sets isTestNow again.
     */
    void showError() {
        checkTest();
        isTestNow = false;
    }

    /**
     * Redraws the progress strip: buttons before current_index get bg_check with their selected
     * state showing mErrors, the current and later ones get bg_gray, and those from test_count up
     * to 29 become invisible. With test_count 4 and current_index 2, buttons 0 and 1 are checked,
     * 2 and 3 gray, the rest hidden. It returns at once when current_index has reached test_count,
     * leaving the last button to loadData.
     */
    void setErrors() {
        if (current_index >= test_count) {
            return;
        }

        for (int i = 0; i < current_index; i++) {
            Button btn = (Button) mFragementView.findViewById(btn_ids[i]);
            btn.setBackgroundResource(R.drawable.bg_check);
            btn.setSelected(mErrors[i]);
        }
        for (int i = current_index; i < test_count; i++) {
            Button btn = (Button) mFragementView.findViewById(btn_ids[i]);
            btn.setBackgroundResource(R.drawable.bg_gray);
        }
        for (int i = test_count; i < 30; i++) {
            Button btn = (Button) mFragementView.findViewById(btn_ids[i]);
            btn.setVisibility(View.INVISIBLE);
        }

    }

    private ImageView buttonError;
    private TextView txtStateA;
    private TextView txtStateB;
    private TextView txtStateC;
    private ImageView buttonBackward;
    private ImageView buttonForward;


    /**
     * Zero-padded to two digits, so 7 shows as "07" while 15 shows as is.
     */
    private void setLifeCountText(int lifeCount) {
        txtLifeCount.setText(String.format("%02d", lifeCount));
    }

    private CustomTextView txtLifeCount;

    /**
     * Shows question current_index from actualList, or ends the test once current_index reaches
     * test_count. Any exception is swallowed, so an out-of-range index leaves the screen partly or
     * wholly as it was.
     */
    void loadData() {

        try {
            Log.e("Current Index", current_index + "");
            Log.e("User Index", user_select_index + "");
            // Finish path: it switches to the error panel, sets isFinished, marks the last
            // progress button that setErrors skipped, stores the wrong positions and adds the
            // elapsed whole seconds (95,400 ms gives 95) to "test_time". With test_count 0 the
            // first call lands here and btn_ids[-1] throws, so the catch skips the saving.
            if (current_index >= test_count) {
                layout_problem.setVisibility(View.GONE);

                layout_error.setVisibility(View.VISIBLE);
                isFinished = true;
                Button btn = (Button) mFragementView.findViewById(btn_ids[test_count - 1]);
                btn.setBackgroundResource(R.drawable.bg_check);
                btn.setSelected(mErrors[test_count - 1]);


                saveData();

                DriverTestPreferenceManager.addInt("test_time", (int) ((System.currentTimeMillis() - test_time) / 1000));
                return;
            }

            // every fifth question refills lives while below the cap
            if (current_index != 0 && current_index % 5 == 0) {

                // Runs on every load of positions 5, 10, 15 and so on, including returns through
                // backward or the numbered buttons. Only the starting count is checked, so 14
                // lives become 17.
                if (AutoescuelaApplication.lifeCount < 15) {
                    AutoescuelaApplication.lifeCount += 3;
                    setLifeCountText(AutoescuelaApplication.lifeCount);
                    // ReloadLifeActivity starts only after the main container's exit animation
                    // ends.
                    final Intent intent = new Intent(getActivity(), ReloadLifeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ActivitySwitcher.animationOut(getActivity().findViewById(R.id.mainContainer),
                            getActivity().getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                                @Override
                                public void onAnimationFinished() {
                                    startActivity(intent);
                                }
                            });
                }

            }

            // Fresh per-question state: eliminations and the answered flag reset, and
            // strike-through is cleared with & ~STRIKE_THRU_TEXT_FLAG so the other paint flags
            // survive.
            isAEliminated = false;
            isBEliminated = false;
            isCEliminated = false;
            isAnswered = false;

            // One-based and padded, so index 4 shows as "05".
            txtTestNo.setText(String.format("%02d", current_index + 1));
            txtProblemA.setPaintFlags(txtProblemA.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            txtProblemB.setPaintFlags(txtProblemB.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            txtProblemC.setPaintFlags(txtProblemC.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            txtTestQuestion.setText(actualList.get(current_index).getQuestion());
            List<String> actualOptions = actualList.get(current_index).getAnswers();
            // Fewer than three answers hide panel C and two are read; a list with fewer than two
            // throws into the catch.
            if (actualOptions.size()<3) {
                layout_problem_C.setVisibility(View.GONE);
                txtProblemA.setText(actualOptions.get(0));
                txtProblemB.setText(actualOptions.get(1));
            }
            else{
                layout_problem_C.setVisibility(View.VISIBLE);
                txtProblemA.setText(actualOptions.get(0));
                txtProblemB.setText(actualOptions.get(1));
                txtProblemC.setText(actualOptions.get(2));
            }

            getBitmapFromAsset(mParentActivity, String.format("test_%d/test (%d).jpg", test_number, (problems.get(current_index) + 1)));
           // The picture comes from the image URI stored on the question record.
           img_test.setImageURI(Uri.parse(actualList.get(current_index).getImage()));

            right_answer = actualList.get(current_index).getRightAnswer();

            // Clears the right and wrong marks that checkTest may have drawn for the previous
            // question.
            imgStateA.setVisibility(View.INVISIBLE);
            imgStateB.setVisibility(View.INVISIBLE);
            imgStateC.setVisibility(View.INVISIBLE);
            txtProblemA.setTextColor(getResources().getColor(R.color.blue));
            txtProblemB.setTextColor(getResources().getColor(R.color.blue));
            txtProblemC.setTextColor(getResources().getColor(R.color.blue));


        } catch (Exception e) {

        }
    }

    /**
     * Draws question user_select_index for review from mData, the JSON level data, indexed by the
     * original position problems.get(user_select_index) rather than through actualList. It uses
     * the asset picture and the right letter stored in MainActivity.data. Errors are printed and
     * otherwise ignored.
     */
    public void checkTest() {
        try {
            Log.e("Current Index", current_index + "");
            Log.e("User Index", user_select_index + "");

            // Unpadded here, unlike loadData, so index 4 shows as "5".
            txtTestNo.setText(
                    "" + (user_select_index + 1)
            );

            txtTestQuestion.setText(
                    mData.getLevels().get(problems.get(user_select_index)).getQuestion()
            );

            List<String> answers = mData.getLevels().get(problems.get(user_select_index)).getAnswers();
            if (answers.size() < 3) {
                layout_problem_C.setVisibility(View.GONE);
                txtProblemA.setText(answers.get(0));
                txtProblemB.setText(answers.get(1));
            } else {
                layout_problem_C.setVisibility(View.VISIBLE);
                txtProblemA.setText(answers.get(0));
                txtProblemB.setText(answers.get(1));
                txtProblemC.setText(answers.get(2));
            }

            // Builds the asset path from the test and the position, so test 2 at position 4 gives
            // "test_2/test (5).jpg"; a missing file gives a null bitmap.
            Bitmap test_image = getBitmapFromAsset(mParentActivity, String.format("test_%d/test (%d).jpg", test_number, (problems.get(user_select_index) + 1)));
            img_test.setImageBitmap(test_image);
            // Takes the list of right letters at (test_number + 7) % 10, so test 3 uses entry 0
            // and test 5 entry 2, then the letter for this position.
            right_answer = MainActivity.data.right_answer_list.get((test_number + 7) % 10).right_answers.get(problems.get(user_select_index));

            // A right choice only marks the right option green with the right icon. Otherwise the
            // right option is marked the same way and the chosen one then turns red with the wrong
            // icon. With no choice recorded, this comparison is false and the call on the null
            // entry below throws into the catch, leaving only the right option marked.
            if (right_answer.equals(user_selected[user_select_index])) {

                if (right_answer.equals("A")) {

                    imgStateA.setVisibility(View.VISIBLE);
                    imgStateA.setImageResource(R.drawable.icon_right);

                    txtProblemA.setTextColor(getResources().getColor(R.color.green));

                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));

                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));


                } else if (right_answer.equals("B")) {

                    imgStateB.setVisibility(View.VISIBLE);
                    imgStateB.setImageResource(R.drawable.icon_right);

                    txtProblemB.setTextColor(getResources().getColor(R.color.green));

                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));

                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));

                } else if (right_answer.equals("C")) {

                    imgStateC.setVisibility(View.VISIBLE);
                    imgStateC.setImageResource(R.drawable.icon_right);
                    txtProblemC.setTextColor(getResources().getColor(R.color.green));

                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));

                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));

                }

            } else {

                if (right_answer.equals("A")) {

                    imgStateA.setVisibility(View.VISIBLE);
                    imgStateA.setImageResource(R.drawable.icon_right);

                    txtProblemA.setTextColor(getResources().getColor(R.color.green));

                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));

                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));


                } else if (right_answer.equals("B")) {

                    imgStateB.setVisibility(View.VISIBLE);
                    imgStateB.setImageResource(R.drawable.icon_right);

                    txtProblemB.setTextColor(getResources().getColor(R.color.green));

                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));

                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));

                } else if (right_answer.equals("C")) {

                    imgStateC.setVisibility(View.VISIBLE);
                    imgStateC.setImageResource(R.drawable.icon_right);
                    txtProblemC.setTextColor(getResources().getColor(R.color.green));

                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));

                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));

                }

                // Runs after the right option is marked, so the chosen wrong option's icon and red
                // color are drawn last.
                if (user_selected[user_select_index].equals("A")) {
                    imgStateA.setVisibility(View.VISIBLE);
                    imgStateA.setImageResource(R.drawable.icon_wrong);
                    txtProblemA.setTextColor(getResources().getColor(R.color.red));

                } else if (user_selected[user_select_index].equals("B")) {
                    imgStateB.setVisibility(View.VISIBLE);
                    imgStateB.setImageResource(R.drawable.icon_wrong);
                    txtProblemB.setTextColor(getResources().getColor(R.color.red));

                } else if (user_selected[user_select_index].equals("C")) {
                    imgStateC.setVisibility(View.VISIBLE);
                    imgStateC.setImageResource(R.drawable.icon_wrong);
                    txtProblemC.setTextColor(getResources().getColor(R.color.red));

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the test's level file from assets through JsonProcessor, so test 2 reads
     * "test_2/test.json".
     */
    LevelData getLevelData() {

        return JsonProcessor.readLevelData(mParentActivity,
                String.format("test_%d/test.json", test_number));
    }

    /**
     * Opens and decodes an asset image. It returns null when the asset cannot be opened, and
     * BitmapFactory gives null for data it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }

        return bitmap;
    }

    /**
     * Joins the positions of the questions flagged in mErrors, in position order, or writes "ok"
     * when none are flagged. Problems [3, 7, 12] with errors on the first and last give "3,12".
     * The string replaces this test's entry in MainActivity.error_array, whose slots start at 0
     * while test_number starts at 1.
     */
    void saveData() {
        String error_str = "";
        for (int i = 0; i < test_count; i++) {
            if (mErrors[i] == true) {
                if (error_str.equals("")) {
                    error_str += String.valueOf(problems.get(i));
                } else {
                    error_str += "," + String.valueOf(problems.get(i));
                }
            }
        }
        if (error_str.equals("")) {
            error_str = "ok";
        }
        MainActivity.error_array.set(test_number - 1, error_str);
    }

    /**
     * Maps a button id to its question index by a linear scan of the first test_count ids; an
     * unknown id yields 0.
     */
    public int getSelectedButtonIndex(int id) {
        for (int i = 0; i < test_count; i++) {
            if (btn_ids[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * After the test finishes, a progress button jumps to its question through loadData and shows
     * the question panel. While the test runs, a tap stops choices being recorded and, for an
     * already passed question, shows its review through checkTest. A tap on the current or a later
     * button only clears isTestNow.
     */
    @Override
    public void onClick(View v) {

        if (isFinished) {

            current_index = getSelectedButtonIndex(v.getId());
            loadData();
            layout_problem.setVisibility(View.VISIBLE);
            layout_error.setVisibility(View.GONE);
        } else {
            user_select_index = getSelectedButtonIndex(v.getId());
            isTestNow = false;
            if (user_select_index < current_index) {
                checkTest();
                layout_problem.setVisibility(View.VISIBLE);
                layout_error.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Persists the checkbox as "eliminate_show", which the life counter's listener reads to skip
     * the explanation popup.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DriverTestPreferenceManager.setBoolean("eliminate_show", isChecked);
    }
}
