/*
 * Runs one multiple-choice test screen from start to finish. It loads the questions for the type
 * and list given in the fragment arguments and shows them one at a time with two or three options.
 * Tapping a wrong option sets that question's error flag. After the first recorded tap, checkTest
 * shows the right and wrong options; when auto-advance is on, a 4-second CountDownTimer then moves
 * on, and the forward button moves on by hand and turns auto-advance off. A grid of numbered
 * buttons mirrors the error flags and lets earlier questions be reviewed. A life counter held on
 * AutoescuelaApplication pays for striking out wrong options and is topped up every fifth
 * question. Once the index passes the last question, loadData finishes the test: saveData builds
 * the result panel with its share buttons, and SQLite tables get times, per-question status and
 * unlocked follow-up tests.
 */
package com.driver.apps.fragment;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.customview.FlowLayout;
import com.driver.apps.databaseutil.DatabaseHandler;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.Level;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.DownloadManager;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;
import com.driver.apps.widget.ProgressPieView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.tumblr.PostListener;
import com.flurry.android.tumblr.TextPost;
import com.flurry.android.tumblr.TumblrShare;
import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKException;
import com.pinterest.android.pdk.PDKResponse;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Acts as View.OnClickListener for the numbered grid buttons made in addQueButton, each tagged
 * with its zero-based index, and as CompoundButton.OnCheckedChangeListener for the "show again"
 * checkbox of the elimination help popup. Every other listener is an anonymous class attached in
 * initUI or saveData.
 */
@SuppressWarnings("deprecation")
public class TestFragment extends MainWndBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static int MainWnd_Fragment_ID = 6;
    ImageView imgStateA, imgStateB, imgStateC;
    /**
     * Letter of the correct option for the question last rendered by loadData or checkTest. The
     * option handlers compare it with case-sensitive equals against "A", "B" and "C", while
     * checkTest and eliminateWrongAnswer compare without regard to case.
     */
    String right_answer;
    /**
     * Latest share message. Each share button rebuilds it, and ResponseListener reads it only
     * after authorization finishes, so the handler that calls adapter.authorize must assign it
     * first.
     */
    String share_text;
    /**
     * Stays 1 unless the "test_number" argument overrides it. saveData uses it to pick slot
     * test_number - 1 in the parent activity's result lists, so test 7 writes slot 6. It is also
     * padded into the result title and the share texts.
     */
    int test_number = 1;
    int[] btn_ids = {R.id.check1, R.id.check2, R.id.check3, R.id.check4,
            R.id.check5, R.id.check6, R.id.check7, R.id.check8, R.id.check9,
            R.id.check10, R.id.check11, R.id.check12, R.id.check13,
            R.id.check14, R.id.check15, R.id.check16, R.id.check17,
            R.id.check18, R.id.check19, R.id.check20, R.id.check21,
            R.id.check22, R.id.check23, R.id.check24, R.id.check25,
            R.id.check26, R.id.check27, R.id.check28, R.id.check29,
            R.id.check30
    };
    /**
     * One flag per question, indexed like questionsList. Any wrong-option tap before the test
     * finishes sets it to true, and a later correct tap does not clear it; only
     * initializeComponents reallocates the array. setErrors, getErrorCount, saveData and
     * updateUserAnswers read it.
     */
    boolean[] mErrors;
    /**
     * Set to true for current_index by each option tap made before the test finishes.
     */
    boolean[] mAnswered;
    RadioButton radio_answers;
    RadioButton radio_error;
    CustomTextView txtTestNo;
    CustomTextView txtTestQuestion;
    ScrollView scroll_layout_error;
    LinearLayout layout_problem_A;
    LinearLayout layout_problem_B;
    LinearLayout layout_problem_C;
    LinearLayout layout_problem;
    FlowLayout layout_error;
    /**
     * Index of the question being taken. It is -1 until initializeComponents sets 0, and it equals
     * questionsList.size() once loadData has finished the test. The forward button and the timer
     * raise it, the backward button lowers it, and grid taps set it once the test is over.
     */
    int current_index = -1;
    /**
     * Index of the question checkTest renders. Every move between questions sets it equal to
     * current_index, but a grid tap during the test points it at an earlier question so that
     * question can be reviewed.
     */
    int user_select_index = 0;
    /**
     * Option texts. eliminateWrongAnswer strikes them through, loadData clears the strike and
     * turns them blue, and checkTest colors them green or red.
     */
    TextView txtProblemA, txtProblemB, txtProblemC;
    private ImageView buttonForward, buttonBackward;
    private ImageView buttonError, buttonClcock;
    private CustomTextView buttonOk, buttonEliminate, buttonCancel;
    /**
     * Help popup offering to eliminate an option. It is shown from the life counter while the
     * "eliminate_show" preference is false.
     */
    private RelativeLayout layout_popup;
    private RelativeLayout layout_no_lives_popup;
    private CheckBox chk_show_again;
    /**
     * Comes from the "test_list_id" argument. It selects the questions, keys the database rows,
     * and is matched against TestNumber in unlockNextTwoTests.
     */
    int testListId = 0;
    /**
     * Pie that startTimer fills from 0 to 99 over the auto-advance delay; it sits inside
     * timerHolder, which is visible only while that timer runs.
     */
    private ProgressPieView progressBartimer;
    private RelativeLayout timerHolder;
    /**
     * Copy of the "eliminate_show" preference, re-read on each life-counter tap. When true, the
     * help popup is skipped and the elimination happens at once.
     */
    private boolean isShowHelp;
    /**
     * Shows the remaining lives and also acts as the elimination button.
     */
    private CustomTextView txtLifeCount;
    /**
     * Set by loadData once the index passes the last question. After that, option taps only set
     * isAnswered, and grid taps reopen a question for review instead of checking it.
     */
    boolean isFinished = false;
    /**
     * Questions loaded once in initializeComponents. Its size fixes the length of every
     * per-question array and the number of grid buttons.
     */
    List<Level> questionsList;
    /**
     * Start of the run in milliseconds. When the test finishes, the elapsed whole seconds are
     * added to the "test_time" preference.
     */
    long test_time = 0;
    /**
     * True while the shown question can still have its answer recorded. The first option tap
     * stores the letter and calls showError, which clears the flag, so later taps neither
     * overwrite user_selected nor restart the timer. Every advance sets it to true again, and
     * every grid tap clears it.
     */
    boolean isTestNow = true;
    /**
     * Comes from the "TestTypeId" argument. It selects the questions and scopes every query and
     * update on the database tables.
     */
    private int test_type_id;
    private ArrayList<String> checkd_answer = new ArrayList<>();
    /**
     * Strip that checkTest adds one green or red bar to on each call.
     */
    private LinearLayout progressLayout;
    /**
     * The auto-advance timer. The forward button cancels it so it cannot move the index a second
     * time after a manual move.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Whether option A is struck through on the current question. Together with the B and C flags,
     * this lets each option cost at most one life. loadData resets all three.
     */
    private boolean isAEliminated;
    private boolean isBEliminated;
    private boolean isCEliminated;
    /**
     * When true, answering starts the auto-advance timer. The forward button clears it, the clock
     * button toggles it, and the backward button works only while it is false.
     */
    private boolean isTimerActivated = true;
    /**
     * Parsed from the string argument "test_list_level" and written to the level column of the
     * status and answer tables.
     */
    private int testLevelId;
    /**
     * Read from the "user_id" preference, defaulting to empty, and bound as the parameter of the
     * user-scoped queries.
     */
    private String userId;
    /**
     * Whether any option has been tapped on the question loadData last showed. It gates the
     * forward button and both elimination paths, and loadData resets it.
     */
    private boolean isAnswered = false;
    /**
     * Labels beside the options. eliminateWrongAnswer compares their text with the right-answer
     * letter to decide which options are wrong.
     */
    private TextView txtStateA;
    private TextView txtStateB;
    private TextView txtStateC;
    /**
     * Receives the question image that Picasso loads in loadData and checkTest.
     */
    SimpleDraweeView img_test;
    /**
     * SocialAuth adapter created in initializeComponents with a ResponseListener. The last share
     * button calls its authorize.
     */
    private SocialAuthAdapter adapter;
    /**
     * Container that saveData adds the inflated result panel to when the test finishes.
     */
    private LinearLayout passedLayoutContainer;
    /**
     * Letter recorded for each question on its first tap while isTestNow was true. An entry stays
     * null for a question never recorded, and checkTest then shows it as wrong.
     */
    String[] user_selected;
    int i = 0;

    /**
     * Inflates the layout without attaching it and keeps the root in mFragementView, which initUI
     * and initializeComponents use for every findViewById.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_layout, container,
                false);
        mFragementView = v;
        return v;
    }

    /**
     * Copies the fragment arguments into fields in this order. Any exception, such as missing
     * arguments or a level string that is not an integer, is swallowed, so the fields assigned
     * after the failing line keep their defaults; for example, userId stays null if
     * "test_list_level" fails to parse.
     */
    public void getTestLevel() {
        try {
            Bundle args = getArguments();
            test_number = args.getInt("test_number");
            testListId = args.getInt("test_list_id");
            test_type_id = args.getInt("TestTypeId");
            testLevelId = Integer.parseInt(args.getString("test_list_level"));
            userId = DriverTestPreferenceManager.getString("user_id", "");
            AppLogger.printLog("testListId : " + testListId);
            AppLogger.printLog("test_number : " + test_number);
            AppLogger.printLog("test_type_id : " + test_type_id);
            AppLogger.printLog("testLevelId : " + testLevelId);
        } catch (Exception e) {
        }

    }

    /**
     * function to set text for the life counter display
     *
     * @param count : number of life count
     */
    private void setLifeCountText(int count) {
        // Pads to at least two digits, so 3 shows as "03", 12 as "12" and 100 as "100".
        txtLifeCount.setText(String.format("%02d", count));
    }

    /**
     * Sets up a fresh run, and the order of steps matters. The arguments must be read before the
     * question query. questionsList must exist before initUI, because addQueButton makes one grid
     * button per question. mErrors must be sized before setErrors reads it.
     */
    @Override
    protected void initializeComponents() {
        super.initializeComponents();
        getTestLevel();
        // Questions for the type and list from the arguments. The size of this list drives the
        // arrays below and the grid built in initUI.
        questionsList = DatabaseHandler.getQuestions(getActivity(), test_type_id, testListId);
        initUI();
        // Starts at the first question with no right answer cached until loadData fills it.
        current_index = 0;
        right_answer = "";
        user_select_index = 0;
        AppLogger.printLog("questionsList.size() : " + questionsList.size());
        // The three arrays share questionsList's indexing, so grid button j, mErrors[j] and
        // user_selected[j] all describe the same question.
        mErrors = new boolean[questionsList.size()];
        mAnswered = new boolean[questionsList.size()];
        user_selected = new String[questionsList.size()];
        isFinished = false;
        isTestNow = true;
        loadData();
        setErrors();
        // The start time is kept in the field for the elapsed-seconds sum at the end and is also
        // written to the "TestStartTime" preference.
        test_time = System.currentTimeMillis();
        DriverTestPreferenceManager.setLong("TestStartTime", test_time);
        // A start row is inserted into UserTestStatus only when no row with a non-empty startTime
        // exists for this user and type, so the start is recorded once per user and test type, not
        // once per test list.
        if (!checkIfTestAlreadyStarted()) {
            updateTestStartTime();
        }
        // Once authorization completes, its listener posts share_text.
        adapter = new SocialAuthAdapter(new ResponseListener());
        // Bound here because saveData adds the result panel to it when the test finishes.
        passedLayoutContainer = (LinearLayout) mFragementView.findViewById(R.id.passedLayoutContainer);
    }

    /**
     * Eliminate One of three option buttons
     */
    private void eliminateWrongAnswer() {
        // Local copy read straight from the current question rather than from the field.
        String right_answer = questionsList.get(current_index).getRightAnswer();
        // Checks A, then B, then C, and strikes through only the first option that is both wrong
        // and not yet struck, so each call removes at most one option. For example, with right
        // answer "B" the first call strikes A and the second strikes C. Once both wrong options
        // are struck, no branch matches and no life is spent.
        if (!isAnswered) {
            if (!txtStateA.getText().toString().equalsIgnoreCase(right_answer) && !isAEliminated) {
                txtProblemA.setPaintFlags(txtProblemA.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                isAEliminated = true;
                // Each strike costs one life from the shared counter and adds one to
                // totalLifesUsed, which the result panel reports. Both callers check that
                // lifeCount is not 0 first.
                AutoescuelaApplication.lifeCount--;
                setLifeCountText(AutoescuelaApplication.lifeCount);
                AutoescuelaApplication.totalLifesUsed++;
            } else if (!txtStateB.getText().toString().equalsIgnoreCase(right_answer) && !isBEliminated) {
                txtProblemB.setPaintFlags(txtProblemB.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                isBEliminated = true;
                AutoescuelaApplication.lifeCount--;
                setLifeCountText(AutoescuelaApplication.lifeCount);
                AutoescuelaApplication.totalLifesUsed++;
            } else if (!txtStateC.getText().toString().equalsIgnoreCase(right_answer) && !isCEliminated) {
                txtProblemC.setPaintFlags(txtProblemC.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                isCEliminated = true;
                AutoescuelaApplication.lifeCount--;
                setLifeCountText(AutoescuelaApplication.lifeCount);
                AutoescuelaApplication.totalLifesUsed++;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds views from mFragementView and attaches every screen listener. The option, navigation
     * and life-counter handlers all read and write the shared index and flag fields, so what a tap
     * does depends on where the test stands at that moment.
     */
    void initUI() {
        timerHolder = (RelativeLayout) mFragementView
                .findViewById(R.id.timerHolder);
        progressBartimer = (ProgressPieView) mFragementView
                .findViewById(R.id.progressBartimer);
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

        // Shows the lives held in the shared application counter, which carries over between tests
        // until saveData resets it.
        setLifeCountText(AutoescuelaApplication.lifeCount);

        // Checking the box stores the "eliminate_show" preference through onCheckedChanged.
        chk_show_again.setOnCheckedChangeListener(this);

        buttonBackward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click sound plays only when "preference_sound" is "Y", which is also the
                // default when the preference is unset; the same check guards every button sound
                // in this class.
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // Going back is allowed only with auto-advance off and not on question 0. loadData
                // redraws the earlier question without feedback and leaves isTestNow as it was.
                if (!isTimerActivated && current_index != 0) {
                    current_index--;
                    user_select_index = current_index;
                    loadData();
                }
            }
        });
        buttonForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // Cancels any pending timer so it cannot advance after this manual move, and turns
                // auto-advance off until the clock button enables it again.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                timerHolder.setVisibility(View.GONE);
                buttonClcock
                        .setImageDrawable(getResources().getDrawable(R.drawable.histor));
                isTimerActivated = false;
                // Advances only after an option has been tapped; otherwise this press merely stops
                // the timer. setErrors runs before loadData so the grid reflects the new index,
                // and moving past the last question lets loadData finish the test.
                if (isAnswered) {
                    current_index++;
                    user_select_index = current_index;
                    setErrors();
                    loadData();
                    isTestNow = true;
                }

            }
        });
        txtLifeCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // With "eliminate_show" true, the tap acts at once: it spends a life on an
                // elimination, or it shows the no-lives popup when the counter is 0. Otherwise the
                // help popup opens with its eliminate and cancel buttons. Nothing opens or changes
                // once the question is answered.
                isShowHelp = DriverTestPreferenceManager.getBoolean("eliminate_show", false);
                if (isShowHelp) {
                    layout_popup.setVisibility(View.GONE);
                    if (AutoescuelaApplication.lifeCount != 0) {
                        if (!isAnswered) {
                            eliminateWrongAnswer();
                        }
                    } else {
                        // Show popup to let user know that he don't have a
                        // life
                        if (!isAnswered) {
                            layout_no_lives_popup.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (!isAnswered) {
                        layout_popup.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        buttonClcock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Swaps the icon and flips the flag. The change takes effect at the next recorded
                // answer, because a timer already running is not stopped here.
                if (isTimerActivated) {
                    buttonClcock.setImageDrawable(getResources()
                            .getDrawable(R.drawable.histor_h));
                } else {
                    buttonClcock.setImageDrawable(getResources()
                            .getDrawable(R.drawable.histor));
                }
                isTimerActivated = !isTimerActivated;

            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the help popup spends no life.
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

                // Only dismisses the no-lives popup.
                layout_no_lives_popup.setVisibility(View.GONE);
            }
        });

        txtTestNo = (CustomTextView) mFragementView.findViewById(R.id.txtTestNum);
        txtTestQuestion = (CustomTextView) mFragementView.findViewById(R.id.txtTestQuestion);

        layout_problem = (LinearLayout) mFragementView.findViewById(R.id.layout_problem);
        layout_problem_A = (LinearLayout) mFragementView.findViewById(R.id.layout_problem_A);
        layout_problem_B = (LinearLayout) mFragementView.findViewById(R.id.layout_problem_B);
        layout_problem_C = (LinearLayout) mFragementView.findViewById(R.id.layout_problem_C);
        layout_error = (FlowLayout) mFragementView.findViewById(R.id.flow_layout_error);
        scroll_layout_error = (ScrollView) mFragementView.findViewById(R.id.scroll_layout_error);
        txtProblemA = (TextView) mFragementView.findViewById(R.id.txtProblemA);
        txtProblemB = (TextView) mFragementView.findViewById(R.id.txtProblemB);
        txtProblemC = (TextView) mFragementView.findViewById(R.id.txtProblemC);

        imgStateA = (ImageView) mFragementView.findViewById(R.id.imgStateA);
        imgStateB = (ImageView) mFragementView.findViewById(R.id.imgStateB);
        imgStateC = (ImageView) mFragementView.findViewById(R.id.imgStateC);

        buttonError = (ImageView) mFragementView.findViewById(R.id.buttonError);
        buttonError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the question panel and the numbered grid with its scroll view.
                if (layout_problem.getVisibility() == View.VISIBLE) {
                    layout_problem.setVisibility(View.GONE);
                    layout_error.setVisibility(View.VISIBLE);
                    scroll_layout_error.setVisibility(View.VISIBLE);
                } else {

                    layout_problem.setVisibility(View.VISIBLE);
                    layout_error.setVisibility(View.GONE);
                    scroll_layout_error.setVisibility(View.GONE);
                }
            }
        });
        // Every tap sets isAnswered. Before the test finishes, a wrong tap sets the error flag
        // even when an answer was already recorded, while only the first tap, with isTestNow true,
        // stores the letter and shows feedback. After the test finishes, a tap changes nothing but
        // isAnswered.
        layout_problem_A.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("Current Index", current_index + "");
                Log.e("User Index", user_select_index + "");
                isAnswered = true;
                if (!isFinished) {
                    if (!right_answer.equals("A")) {
                        mErrors[current_index] = true;
                    }
                    if (isTestNow) {
                        user_selected[current_index] = "A";
                        showError();
                    }
                    mAnswered[current_index] = true;
                }
            }
        });
        // Same rules as option A, comparing against "B".
        layout_problem_B.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("Current Index", current_index + "");
                Log.e("User Index", user_select_index + "");
                isAnswered = true;
                if (!isFinished) {
                    if (!right_answer.equals("B")) {
                        mErrors[current_index] = true;
                    }
                    if (isTestNow) {
                        user_selected[current_index] = "B";
                        showError();
                    }
                    mAnswered[current_index] = true;
                }
            }
        });
        // Same rules as option A, comparing against "C"; this layout is hidden for questions with
        // only two options.
        layout_problem_C.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("Current Index", current_index + "");
                Log.e("User Index", user_select_index + "");
                isAnswered = true;
                if (!isFinished) {
                    if (!right_answer.equals("C")) {
                        mErrors[current_index] = true;
                    }
                    if (isTestNow) {
                        user_selected[current_index] = "C";
                        showError();
                    }
                    mAnswered[current_index] = true;
                }
            }
        });

        // The grid is built once, after layout_error has been bound above.
        addQueButton();
    }

    /**
     * Inflates one button per question, labeled with its one-based number and tagged with its
     * zero-based index, so the fifth button shows "5" and carries 4. Taps go to this fragment's
     * onClick. An exception is printed and stops the loop, leaving the buttons added so far.
     */
    private void addQueButton() {
        try {
            for (int i = 0; i < questionsList.size(); i++) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.btn_error_question_item, null, true);
                Button btnErrQue = (Button) itemView.findViewById(R.id.btnErrQue);
                btnErrQue.setText("" + (i + 1));
                btnErrQue.setTag(i);
                btnErrQue.setOnClickListener(this);
                layout_error.addView(itemView);
            }
            AppLogger.printLog("layout_error.getChildCount() : " + layout_error.getChildCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for 4000 ms with a tick every 100 ms. The pie shows the percentage elapsed as (4000 -
     * remaining) / 40, so 3000 ms remaining gives 1000 / 40 = 25. Values of 100 or more are not
     * set.
     */
    private void startTimer() {
        progressBartimer.setMax(100);
        progressBartimer.setCounterclockwise(false);
        mCountDownTimer = new CountDownTimer(4000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                int counter = (int) ((4000 - millisUntilFinished) / 40);
                if (counter < 100) {
                    progressBartimer.setProgress(counter);
                }

            }

            // When the time runs out, it repeats the forward button's steps: it resets and hides
            // the pie, moves both indexes on, repaints the grid, loads the next question or
            // finishes, and reopens recording.
            @Override
            public void onFinish() {
                progressBartimer.setProgress(0);
                timerHolder.setVisibility(View.GONE);
                current_index++;
                user_select_index = current_index;
                setErrors();
                loadData();
                isTestNow = true;
            }
        };
        mCountDownTimer.start();

    }

    /**
     * Called on the first recorded tap. It renders feedback for user_select_index, blocks further
     * recording, and shows and starts the pie timer when auto-advance is on; with it off, the user
     * must press forward.
     */
    void showError() {
        checkTest();
        isTestNow = false;
        if (isTimerActivated) {
            timerHolder.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    /**
     * Repaints the grid in two passes while the test runs. Every button gets bg_check with its
     * selected state taken from its error flag, then buttons from current_index on are set to
     * bg_gray. With 30 questions at index 4, buttons 0 to 3 show their error state and 4 to 29 are
     * gray. Once current_index reaches the question count, nothing is repainted.
     */
    void setErrors() {
        if (current_index < questionsList.size()) {
            for (int j = 0; j < layout_error.getChildCount(); j++) {
                View view = layout_error.getChildAt(j);
                Button btn = (Button) view.findViewById(R.id.btnErrQue);
                btn.setBackgroundResource(R.drawable.bg_check);
                btn.setSelected(mErrors[j]);
            }
            for (int j = current_index; j < layout_error.getChildCount(); j++) {
                View view = layout_error.getChildAt(j);
                Button btn = (Button) view.findViewById(R.id.btnErrQue);
                btn.setBackgroundResource(R.drawable.bg_gray);
            }
        }
    }

    /**
     * Renders the question at current_index in a neutral state, or finishes the test when the
     * index has passed the last question. It runs at the start, after each advance or backward
     * move, and for grid taps after the test is over.
     */
    void loadData() {
        try {
            if (current_index < questionsList.size()) {
                // Each time loadData shows a non-zero multiple of five, including a revisit, three
                // lives are added if fewer than 15 are held. The check comes before the addition,
                // so 12 becomes 15 and 14 becomes 17, while 15 gets nothing.
                if (current_index != 0 && current_index % 5 == 0 && AutoescuelaApplication.lifeCount < 15) {
                    AutoescuelaApplication.lifeCount = AutoescuelaApplication.lifeCount + 3;
                    setLifeCountText(AutoescuelaApplication.lifeCount);
                }
                // Clears the per-question state so eliminations and the answered flag do not carry
                // over. The AND with the inverted strike flag removes only the strike-through and
                // keeps the other paint flags.
                isAEliminated = false;
                isBEliminated = false;
                isCEliminated = false;
                isAnswered = false;
                txtTestNo.setText(String.format("%02d", (current_index + 1)));
                txtProblemA
                        .setPaintFlags(txtProblemA.getPaintFlags()
                                & (~Paint.STRIKE_THRU_TEXT_FLAG));
                txtProblemB
                        .setPaintFlags(txtProblemB.getPaintFlags()
                                & (~Paint.STRIKE_THRU_TEXT_FLAG));
                txtProblemC
                        .setPaintFlags(txtProblemC.getPaintFlags()
                                & (~Paint.STRIKE_THRU_TEXT_FLAG));

                txtTestQuestion.setText(questionsList.get(current_index).getQuestion());

                // Options are parsed from the question's answers string. With fewer than three,
                // option C is hidden and only the first two texts are filled; fewer than two makes
                // get throw, which the catch below prints.
                List<String> answers = DownloadManager.getOptionArray(questionsList.get(current_index).getAnswersString());
                if (answers.size() < 3) {
                    layout_problem_C.setVisibility(View.GONE);
                    txtProblemA.setText(answers.get(0));
                    txtProblemB.setText(answers.get(1));
                    checkd_answer.add("N");
                    checkd_answer.add("N");
                } else {
                    layout_problem_C.setVisibility(View.VISIBLE);
                    txtProblemA.setText(answers.get(0));
                    txtProblemB.setText(answers.get(1));
                    txtProblemC.setText(answers.get(2));
                    checkd_answer.add("N");
                    checkd_answer.add("N");
                    checkd_answer.add("N");
                }
                Picasso.with(getActivity()).load(questionsList.get(current_index).getImage()).into(img_test);
                // Refreshed here because the option handlers compare the next tap against it.
                right_answer = questionsList.get(current_index).getRightAnswer();
                imgStateA.setVisibility(View.INVISIBLE);
                imgStateB.setVisibility(View.INVISIBLE);
                imgStateC.setVisibility(View.INVISIBLE);
                txtProblemA.setTextColor(getResources().getColor(R.color.blue));
                txtProblemB.setTextColor(getResources().getColor(R.color.blue));
                txtProblemC.setTextColor(getResources().getColor(R.color.blue));
            } else {
                // End of the test: the grid is shown and isFinished is set, then, in order, the
                // result panel and per-type list are saved, elapsed seconds are added to the
                // preference (95,400 ms adds 95), and the database gets its times, per-question
                // rows, list status and unlocks.
                layout_problem.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
                isFinished = true;
                saveData();
                DriverTestPreferenceManager.addInt("test_time",
                        (int) (((System.currentTimeMillis() - test_time)) / 1000));
                updateTestSpentTime();
                updateUserAnswers();
                updateTestListStatus();
                unlockNextTwoTests();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Renders the question at user_select_index with feedback. The right option gets the right
     * icon and green text, and a recorded letter that differs gets the wrong icon, red text, a
     * sound and a 100 ms vibration. Each call also appends one bar to progressLayout.
     */
    public void checkTest() {
        try {
            txtTestQuestion.setText(questionsList.get(user_select_index)
                    .getQuestion());
            List<String> answers = DownloadManager.getOptionArray(questionsList.get(user_select_index).getAnswersString());
            AppLogger.printLog("answers.size() : " + answers.size());
            if (answers.size() < 3) {
                layout_problem_C.setVisibility(View.GONE);
                txtProblemA.setText(answers.get(0));
                txtProblemB.setText(answers.get(1));
                checkd_answer.add("N");
                checkd_answer.add("N");
            } else {
                layout_problem_C.setVisibility(View.VISIBLE);
                txtProblemA.setText(answers.get(0));
                txtProblemB.setText(answers.get(1));
                txtProblemC.setText(answers.get(2));
                checkd_answer.add("N");
                checkd_answer.add("N");
                checkd_answer.add("N");
            }
            Picasso.with(getActivity()).load(questionsList.get(user_select_index).getImage()).into(img_test);
            right_answer = questionsList.get(user_select_index).getRightAnswer();

            // A null entry, for a question never recorded, never matches, so it takes the red
            // branch and only the correct option is marked.
            if (right_answer.equalsIgnoreCase(user_selected[user_select_index])) {
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Each bar is one thirtieth of the strip's current width, so a 600 px strip gives
                // 20 px bars. Review calls from grid taps append bars too.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(progressLayout.getWidth() / 30, LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayout.setBackgroundColor(getResources().getColor(R.color.green));
                progressLayout.addView(linearLayout);

                if (right_answer.equalsIgnoreCase("A")) {
                    imgStateA.setVisibility(View.VISIBLE);
                    imgStateA.setImageResource(R.drawable.icon_right);
                    txtProblemA.setTextColor(getResources().getColor(R.color.green));
                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));
                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.right_answer);
                    mp.start();
                } else if (right_answer.equalsIgnoreCase("B")) {
                    imgStateB.setVisibility(View.VISIBLE);
                    imgStateB.setImageResource(R.drawable.icon_right);
                    txtProblemB.setTextColor(getResources().getColor(R.color.green));
                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));
                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.right_answer);
                    mp.start();
                } else if (right_answer.equalsIgnoreCase("C")) {
                    imgStateC.setVisibility(View.VISIBLE);
                    imgStateC.setImageResource(R.drawable.icon_right);
                    txtProblemC.setTextColor(getResources().getColor(R.color.green));
                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));
                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.right_answer);
                    mp.start();
                }
            } else {
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(progressLayout.getWidth() / 30, LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayout.setBackgroundColor(getResources().getColor(R.color.red));
                progressLayout.addView(linearLayout);

                if (right_answer.equalsIgnoreCase("A")) {
                    imgStateA.setVisibility(View.VISIBLE);
                    imgStateA.setImageResource(R.drawable.icon_right);
                    txtProblemA.setTextColor(getResources().getColor(R.color.green));
                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));
                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));
                } else if (right_answer.equalsIgnoreCase("B")) {
                    imgStateB.setVisibility(View.VISIBLE);
                    imgStateB.setImageResource(R.drawable.icon_right);
                    txtProblemB.setTextColor(getResources().getColor(R.color.green));
                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));
                    imgStateC.setVisibility(View.INVISIBLE);
                    txtProblemC.setTextColor(getResources().getColor(R.color.blue));
                } else if (right_answer.equalsIgnoreCase("C")) {
                    imgStateC.setVisibility(View.VISIBLE);
                    imgStateC.setImageResource(R.drawable.icon_right);
                    txtProblemC.setTextColor(getResources().getColor(R.color.green));
                    imgStateB.setVisibility(View.INVISIBLE);
                    txtProblemB.setTextColor(getResources().getColor(R.color.blue));
                    imgStateA.setVisibility(View.INVISIBLE);
                    txtProblemA.setTextColor(getResources().getColor(R.color.blue));
                }
                if ("A".equalsIgnoreCase(user_selected[user_select_index])) {
                    imgStateA.setVisibility(View.VISIBLE);
                    imgStateA.setImageResource(R.drawable.icon_wrong);
                    txtProblemA.setTextColor(getResources().getColor(R.color.red));
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.wrong_answer);
                    mp.start();
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                } else if ("B".equalsIgnoreCase(user_selected[user_select_index])) {
                    imgStateB.setVisibility(View.VISIBLE);
                    imgStateB.setImageResource(R.drawable.icon_wrong);
                    txtProblemB.setTextColor(getResources().getColor(R.color.red));
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.wrong_answer);
                    mp.start();
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                } else if ("C".equalsIgnoreCase(user_selected[user_select_index])) {
                    imgStateC.setVisibility(View.VISIBLE);
                    imgStateC.setImageResource(R.drawable.icon_wrong);
                    txtProblemC.setTextColor(getResources().getColor(R.color.red));
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.wrong_answer);
                    mp.start();
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Records the result and builds the result panel. It first resets the shared life counter to 3
     * and adds test_number to completedTests.
     */
    void saveData() {

        String results = "";
        AutoescuelaApplication.completedTests.add(test_number);
        AutoescuelaApplication.lifeCount = 3;
        // For each type from 0 to 4, builds the zero-based indexes of wrong questions joined by
        // commas, so errors on the first and fifth questions give "0,4", or "ok" when there are
        // none. The string goes into slot test_number - 1 of that type's list on the parent
        // activity. Any other type value stores nothing.
        if (AutoescuelaApplication.type == 0) {
            for (int i = 0; i < questionsList.size(); i++) {
                if (mErrors[i]) {
                    if (results.equals(""))
                        results += (String.valueOf(i));
                    else
                        results += ("," + String.valueOf(i));
                }
            }
            if (results.equals("")) {
                results = "ok";
            }
            mParentActivity.error_array.set(test_number - 1, results);
        } else if (AutoescuelaApplication.type == 1) {
            for (int i = 0; i < questionsList.size(); i++) {
                if (mErrors[i]) {
                    if (results.equals(""))
                        results += (String.valueOf(i));
                    else
                        results += ("," + String.valueOf(i));
                }
            }
            if (results.equals("")) {
                results = "ok";
            }
            mParentActivity.error_array_bike.set(test_number - 1, results);
        } else if (AutoescuelaApplication.type == 2) {
            for (int i = 0; i < questionsList.size(); i++) {
                if (mErrors[i]) {
                    if (results.equals(""))
                        results += (String.valueOf(i));
                    else
                        results += ("," + String.valueOf(i));
                }
            }
            if (results.equals("")) {
                results = "ok";
            }
            mParentActivity.error_array_super_bike.set(test_number - 1, results);
        } else if (AutoescuelaApplication.type == 3) {
            for (int i = 0; i < questionsList.size(); i++) {
                if (mErrors[i]) {
                    if (results.equals(""))
                        results += (String.valueOf(i));
                    else
                        results += ("," + String.valueOf(i));
                }
            }
            if (results.equals("")) {
                results = "ok";
            }
            mParentActivity.error_array_truck.set(test_number - 1, results);
        } else if (AutoescuelaApplication.type == 4) {
            for (int i = 0; i < questionsList.size(); i++) {
                if (mErrors[i]) {
                    if (results.equals(""))
                        results += (String.valueOf(i));
                    else
                        results += ("," + String.valueOf(i));
                }
            }
            if (results.equals("")) {
                results = "ok";
            }
            mParentActivity.error_array_bus.set(test_number - 1, results);
        }

        // The error count is read once here for the verdict thresholds below.
        int error_count = getErrorCount();
        // The result panel is inflated fresh and added to the container, so every finished run
        // adds one more panel.
        final View viewPass = mParentActivity.getLayoutInflater().inflate(R.layout.fragment_testresult, null);
        passedLayoutContainer.addView(viewPass);

        final ImageView plusButton = (ImageView) viewPass.findViewById(R.id.plusButton);
        final ImageView minusButton = (ImageView) viewPass.findViewById(R.id.minusButton);
        final LinearLayout hiddenShareLayout = (LinearLayout) viewPass.findViewById(R.id.hiddenShareLayout);
        final LinearLayout layout = (LinearLayout) viewPass.findViewById(R.id.mainLayout);
        final LinearLayout socialContainer = (LinearLayout) viewPass.findViewById(R.id.socialContainer);
        RelativeLayout goToNextTestButton = (RelativeLayout) viewPass.findViewById(R.id.goToNextTextButton);
        RelativeLayout goToFailTestScreenButton = (RelativeLayout) viewPass.findViewById(R.id.goToFailTestScreenButton);
        TextView textVerdict = (CustomTextView) viewPass.findViewById(R.id.text1);
        TextView textTestName = (CustomTextView) viewPass.findViewById(R.id.text2);
        TextView textLives = (CustomTextView) viewPass.findViewById(R.id.text4);
        TextView textCountdown = (CustomTextView) viewPass.findViewById(R.id.text5);
        TextView textExamDate = (CustomTextView) viewPass.findViewById(R.id.text6);
        TextView textErrors = (CustomTextView) viewPass.findViewById(R.id.text3);
        textErrors.setText(getErrorCount() + " Fallos -");

        // The exam countdown and date are shown only when the stop-time preference for the current
        // type is non-empty; the key name differs by type. Both helpers read it with the pattern
        // "yyyy-MM-dd HH:mm:ss".
        if (AutoescuelaApplication.type == 0) {
            if (DriverTestPreferenceManager.getString("StopTime", "") != null && !TextUtils.isEmpty(DriverTestPreferenceManager.getString("StopTime", ""))) {
                String stopTime = DriverTestPreferenceManager.getString("StopTime", "");
                startCountDownTimer(stopTime, textCountdown);
                try {
                    textExamDate.setText(formatDateString(stopTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (AutoescuelaApplication.type == 1) {
            if (DriverTestPreferenceManager.getString("StopTimeBike", "") != null && !TextUtils.isEmpty(DriverTestPreferenceManager.getString("StopTimeBike", ""))) {
                String stopTime = DriverTestPreferenceManager.getString("StopTimeBike", "");
                startCountDownTimer(stopTime, textCountdown);
                try {
                    textExamDate.setText(formatDateString(stopTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (AutoescuelaApplication.type == 2) {
            if (DriverTestPreferenceManager.getString("StopTimeSuperBike", "") != null && !TextUtils.isEmpty(DriverTestPreferenceManager.getString("StopTimeSuperBike", ""))) {
                String stopTime = DriverTestPreferenceManager.getString("StopTimeSuperBike", "");
                startCountDownTimer(stopTime, textCountdown);
                try {
                    textExamDate.setText(formatDateString(stopTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (AutoescuelaApplication.type == 3) {
            if (DriverTestPreferenceManager.getString("StopTimeTruck", "") != null && !TextUtils.isEmpty(DriverTestPreferenceManager.getString("StopTimeTruck", ""))) {
                String stopTime = DriverTestPreferenceManager.getString("StopTimeTruck", "");
                startCountDownTimer(stopTime, textCountdown);
                try {
                    textExamDate.setText(formatDateString(stopTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (AutoescuelaApplication.type == 4) {
            if (DriverTestPreferenceManager.getString("StopTimeBus", "") != null && !TextUtils.isEmpty(DriverTestPreferenceManager.getString("StopTimeBus", ""))) {
                String stopTime = DriverTestPreferenceManager.getString("StopTimeBus", "");
                startCountDownTimer(stopTime, textCountdown);
                try {
                    textExamDate.setText(formatDateString(stopTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // totalLifesUsed grows in eliminateWrongAnswer and is not reset by saveData.
        textLives.setText(AutoescuelaApplication.totalLifesUsed + "  Vidas - ");

        ImageView facebookButton = (ImageView) viewPass.findViewById(R.id.facebookButton);
        ImageView whatsappButton = (ImageView) viewPass.findViewById(R.id.whatsappButton);
        ImageView mailButton = (ImageView) viewPass.findViewById(R.id.mailButton);
        ImageView messageButton = (ImageView) viewPass.findViewById(R.id.messageButton);
        ImageView twitterButton = (ImageView) viewPass.findViewById(R.id.twitterButton);
        ImageView googleplusButton = (ImageView) viewPass.findViewById(R.id.googleplusButton);
        ImageView buttonTumblr = (ImageView) viewPass.findViewById(R.id.buttonTumblr);
        ImageView buttonPintrest = (ImageView) viewPass.findViewById(R.id.buttonPintrest);

        // The title is set only for numbers below 10, padded to three digits, so 7 shows "Test
        // 007"; larger numbers keep the layout's own text.
        if (test_number < 10) {
            textTestName.setText("Test " + String.format("%03d", test_number));
        }
        final ImageView imageView1 = (ImageView) viewPass.findViewById(R.id.image1);
        final ImageView imageView2 = (ImageView) viewPass.findViewById(R.id.image2);
        // Verdict thresholds: more than 6 errors fails with minus icons; 4 to 6 plays the failed
        // sound but shows tick icons with the near-miss text; 0 to 3 passes. For example, 5 errors
        // take the middle branch.
        if (error_count > 6) {
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.when_failed_test);
            mp.start();
            textVerdict.setText("No apto has fallado.");
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.minus_red_pass));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.minus_red_pass));
        } else if (error_count > 3) {
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.when_failed_test);
            mp.start();
            textVerdict.setText("Uuuy casi Animo falta poco.");
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
        } else {
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.when_passed_test);
            mp.start();
            textVerdict.setText("Enhorabuena Has aprobado");
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
        }
        goToNextTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // Reuses the TestTabFragment instance held in the parent's list and gives it new
                // arguments with this test number. START_ANIMATION is "Y" for even numbers, so
                // test 8 gets "Y" and test 7 "N". It then replaces the frame and records the
                // current fragment id.
                Fragment frag = mParentActivity.mFragmentsList.get(TestTabFragment.MainWnd_Fragment_ID);
                Bundle bundle = new Bundle();
                bundle.putInt("TEST_NUMBER", test_number);
                if (test_number % 2 == 0)
                    bundle.putString("START_ANIMATION", "Y");
                else
                    bundle.putString("START_ANIMATION", "N");
                FragmentTransaction transaction = mParentActivity.getSupportFragmentManager().beginTransaction();
                frag.setArguments(bundle);
                transaction.replace(R.id.fragment_frame, frag);
                transaction.commit();
                mParentActivity.mCurrentFragmentID = TestTabFragment.MainWnd_Fragment_ID;
            }
        });
        goToFailTestScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // Hands this test number to the parent activity's gotoRegisterFallio, with the
                // other two arguments null.
                mParentActivity.gotoRegisterFallio(test_number, null, null);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // Slides the share row up from 50 dp below over 300 ms and reveals the hidden
                // share buttons. The minus button reverses this over 400 ms.
                TranslateAnimation animation = new TranslateAnimation(0, 0, convertToPixel(50), 0);
                animation.setDuration(300);
                animation.setInterpolator(new LinearInterpolator());
                socialContainer.startAnimation(animation);
                hiddenShareLayout.setVisibility(View.VISIBLE);
                plusButton.setVisibility(View.INVISIBLE);
            }
        });
        // Refreshes the parent's completed-test counter after completedTests grew at the top of
        // this method.
        mParentActivity.completedTest.setText(mParentActivity.getTakenTestCount() + "");
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, convertToPixel(50));
                animation.setDuration(400);
                animation.setInterpolator(new LinearInterpolator());
                socialContainer.startAnimation(animation);
                hiddenShareLayout.setVisibility(View.GONE);
                plusButton.setVisibility(View.VISIBLE);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // The share message puts the user name with the padded test number, the error
                // count and the exam date text on separate lines.
                share_text = DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test " + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://drivingschool.example")).setContentDescription(share_text).build();
                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.show(linkContent);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // getPackageInfo throws NameNotFoundException when the target package is not
                // installed; the catch shows a toast instead of sending.
                PackageManager pm = getActivity().getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    share_text = "http://drivingschool.example" + "\n" + DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test " + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, share_text);
                    startActivity(Intent.createChooser(waIntent, "Share with"));
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        buttonPintrest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                List<String> scopes = new ArrayList<>();
                scopes.add("read_public");
                scopes.add("write_public");
                // Logs in with public read and write scopes, then creates a board named after the
                // app. Both results are only logged, and share_text is not used on this path.
                PDKClient.getInstance().login(getActivity(), scopes, new PDKCallback() {
                    @Override
                    public void onSuccess(PDKResponse response) {
                        Log.e(getClass().getName(), response.getData().toString());

                        PDKClient.getInstance().createBoard(getString(R.string.app_name), "", new PDKCallback() {
                            @Override
                            public void onSuccess(PDKResponse response) {
                                Log.e(getClass().getName(), response.getData().toString());
                            }

                            @Override
                            public void onFailure(PDKException exception) {
                                Log.e(getClass().getName(), exception.getDetailMessage());
                            }
                        });
                    }

                    @Override
                    public void onFailure(PDKException exception) {
                        Log.e(getClass().getName(), exception.getDetailMessage());
                    }
                });
            }
        });
        buttonTumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                share_text = DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test " + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                TextPost textPost = new TextPost(share_text);
                textPost.setTitle(getString(R.string.app_name));
                textPost.setWebLink("http://drivingschool.example/");
                // Each outcome of the Tumblr post is reported by a toast.
                textPost.setPostListener(new PostListener() {
                    @Override
                    public void onPostSuccess(Long postId) {
                        Toast.makeText(getActivity(), "Posted Successfully", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPostFailure(String errorMessage) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
                TumblrShare.post(getActivity(), textPost);
            }
        });
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                share_text = "http://drivingschool.example/" + "\n" + DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test " + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, share_text);
                i.putExtra(Intent.EXTRA_TEXT, share_text);
                // An ActivityNotFoundException from the chooser is turned into a toast.
                try {
                    startActivityForResult(Intent.createChooser(i, "Send mail..."), 111);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                share_text = "http://drivingschool.example/" + "\n" + DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test" + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                // Opens the SMS composer through ACTION_VIEW with the mms-sms type and the
                // sms_body extra; any failure shows a toast.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", share_text);
                sendIntent.setType("vnd.android-dir/mms-sms");
                try {
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "There are no messaging clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_text = DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test " + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                TweetComposer.Builder builder = null;
                try {
                    builder = new TweetComposer.Builder(getActivity())
                            .text(share_text)
                            .url(new URL("http://drivingschool.example/"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                builder.show();
            }
        });
        googleplusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.start();
                }
                // share_text is assigned before authorize, because ResponseListener.onComplete
                // posts it once authorization finishes.
                share_text = "http://drivingschool.example/" + "\n" + DriverTestPreferenceManager.getString("user_name", "") + " " + "el Test " + String.format("%03d", test_number) + "\n" + getErrorCount() + " " + "Fallos" + "\n" + "Fecha estimada para examinarse" + "\n" + textExamDate.getText().toString();
                adapter.authorize(mParentActivity, SocialAuthAdapter.Provider.GOOGLEPLUS);
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels and truncates, so 50 dp is 100 px at density
     * 2.0 and 75 px at 1.5.
     */
    private int convertToPixel(int nDP) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDP, r.getDisplayMetrics());
        return (int) px;

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns only the day, month and year as "dd/MM/yyyy",
     * dropping the time. An unparseable string throws ParseException to the caller.
     */
    private String formatDateString(String stringDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sdf.parse(stringDate);
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("dd/MM/yyyy");
        return sdfnewformat.format(date);

    }

    /**
     * Returns index of the button user selected
     *
     * @param tag
     * @return index value
     */
    public int getSelectedButtonIndex(Object tag) {
        // The tags set in addQueButton are Integer; any other tag type throws ClassCastException
        // here.
        return (Integer) tag;
    }

    /**
     * get total count of errors
     */
    public int getErrorCount() {
        // Counts the true error flags; this number feeds the verdict, the result text and the
        // share messages.
        int result = 0;
        for (int i = 0; i < mErrors.length; i++) {
            if (mErrors[i]) {
                result++;
            }
        }
        return result;
    }

    /**
     * Handles taps on the grid buttons. After the test, a tap jumps to that question for review,
     * and since isFinished is set, option taps there change nothing. During the test, only an
     * earlier question can be reviewed. isTestNow is cleared for any grid tap, so the current
     * question records no answer until the index next advances.
     */
    @Override
    public void onClick(View v) {
        if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
            mp.start();
        }
        if (isFinished) {
            current_index = getSelectedButtonIndex(v.getTag());
            loadData();
            layout_problem.setVisibility(View.VISIBLE);
            layout_error.setVisibility(View.GONE);
            scroll_layout_error.setVisibility(View.GONE);
        } else {
            user_select_index = getSelectedButtonIndex(v.getTag());
            isTestNow = false;
            if (user_select_index < current_index) {
                checkTest();
                layout_problem.setVisibility(View.VISIBLE);
                layout_error.setVisibility(View.GONE);
                scroll_layout_error.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Storing true makes later life-counter taps skip the help popup.
        DriverTestPreferenceManager.setBoolean("eliminate_show", isChecked);
    }

    /**
     * Splits the time from now to the stop time into days, hours, minutes and seconds using
     * division and modulo. For example, 90,061,000 ms gives "1d,1h,1m,1s". A stop time already
     * passed gives negative parts.
     */
    private String getDate(String stopTime) {
        String sDate = "";
        long currentDate = Calendar.getInstance().getTime().getTime();
        long limitDate = getMiliSecondsFromDate(stopTime);
        long difference = limitDate - currentDate;
        int days = (int) (difference / (1000 * 60 * 60 * 24));
        sDate += days + "d" + ",";
        int hours = (int) ((difference / (1000 * 60 * 60)) % 24);
        sDate += hours + "h" + ",";
        int min = (int) ((difference / (1000 * 60)) % 60);
        sDate += min + "m" + ",";
        int sec = (int) ((difference / 1000) % 60);
        sDate += sec + "s";
        return sDate;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" string in the default time zone, prints the epoch
     * milliseconds and returns them.
     */
    private long getMiliSecondsFromDate(String deal_end_time) {
        Date date = null;
        if (deal_end_time != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                date = formatter.parse(deal_end_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println("Milliseconds==" + date.getTime());
        }
        return date.getTime();
    }

    /**
     * Removes this fragment through the parent activity's fragment manager.
     */
    public void removeFragment() {
        mParentActivity.getSupportFragmentManager().beginTransaction()
                .remove(this).commit();

    }

    /**
     * Shows the time left until the given date as days, hours, minutes and seconds.
     */
    private CountDownTimer cdt;

    /**
     * Cancels the exam countdown so its ticks stop writing into the result panel after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Counts down from now to the stop time and rewrites textView every second. Any earlier
     * countdown is cancelled first, so only one writes at a time. A zero or negative difference
     * makes CountDownTimer finish at once, leaving the text unchanged.
     */
    private void startCountDownTimer(String stopTime, final TextView textView) {
        long currentDate = Calendar.getInstance().getTime().getTime();
        long limitDate = getMiliSecondsFromDate(stopTime);
        long difference = limitDate - currentDate;
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(difference, 1000) {

            public void onTick(long millisUntilFinished) {
                int days = 0;
                int hours = 0;
                int min = 0;
                int sec = 0;
                String sDate = "";
                // Uses successive subtraction with strict comparisons. For 3,725,000 ms: days 0,
                // hours 1 leaves 125,000, minutes 2 leaves 5,000, seconds 5, giving "00d , 01h ,
                // 02m , 05s". Because the comparisons are strict, exactly one day left shows "00d
                // , 24h", and exactly 1000 ms shows 0 s.
                if (millisUntilFinished > 24 * 3600000) {
                    days = (int) (millisUntilFinished / (24 * 3600000));
                    sDate += days + "d";
                }
                // The long literal keeps days * 24 * 3600000 from overflowing int when many days
                // remain.
                millisUntilFinished -= days * 24 * 3600000L;
                if (millisUntilFinished > 3600000) {
                    hours = (int) (millisUntilFinished / 3600000);
                }
                millisUntilFinished -= hours * 3600000;
                if (millisUntilFinished > 60000) {
                    min = (int) (millisUntilFinished / 60000);
                }
                millisUntilFinished -= min * 1000 * 60;
                if (millisUntilFinished > 1000) {
                    sec = (int) (millisUntilFinished / 1000);
                }
                textView.setText(String.format("%02d", days) + "d" + " , "
                        + String.format("%02d", hours) + "h" + " , "
                        + String.format("%02d", min) + "m" + " , "
                        + String.format("%02d", sec) + "s");
            }

            public void onFinish() {

            }
        };
        cdt.start();
    }


    /**
     * Inserts a UserTestStatus row with the user, type, level, list and a start timestamp
     * formatted as "yyyy-MM-dd HH:mm:ss". SQLiteDatabase.insert returns -1 on failure, and that id
     * is only logged.
     */
    private void updateTestStartTime() {
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId", userId);
            contentValues.put("typeId", test_type_id);
            contentValues.put("level", testLevelId);
            contentValues.put("testListId", testListId);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar myCal = Calendar.getInstance();
            String curTime = sdf.format(myCal.getTime());
            contentValues.put("startTime", curTime);
            long insertedRowId = appDB.insert("UserTestStatus", null, contentValues);
            AppLogger.printLog("Test List StartTimeUpdate TBL : UserTestStatus : " + insertedRowId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every UserTestStatus row of this user and type, setting level and timeSpent.
     * timeSpent holds the current timestamp string, not a duration. userId is bound as the
     * parameter, and the type is written into the where clause.
     */
    private void updateTestSpentTime() {
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("level", testLevelId);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar myCal = Calendar.getInstance();
            String curTime = sdf.format(myCal.getTime());
            contentValues.put("timeSpent", curTime);
            String updSQL = "userId = ? AND typeId =\"" + test_type_id + "\"";
            long updated = appDB.update("UserTestStatus", contentValues, updSQL, new String[]{String.valueOf(userId)});
            AppLogger.printLog("Test Last Spent Time TBL : UserTestStatus : " + updated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one row per user, type and level. An existing row is overwritten with the current list
     * id, question count and timestamp; otherwise a new row is inserted.
     */
    private void updateTestListStatus() {
        boolean isUpdate = checkIfTestListAlreadyExists();
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId", userId);
            contentValues.put("level", testLevelId);
            contentValues.put("testListid", testListId);
            contentValues.put("testTypeId", test_type_id);
            contentValues.put("totalQuestion", questionsList.size());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar myCal = Calendar.getInstance();
            String curTime = sdf.format(myCal.getTime());
            contentValues.put("timeSpent", curTime);
            if (isUpdate) {
                int updated = appDB.update("UserTestListStatus", contentValues, "userId = ? and testTypeId = \""
                        + test_type_id + "\" and level = \"" + testLevelId + "\"", new String[]{String.valueOf(userId)});
                AppLogger.printLog("Update : " + updated);
            } else {
                long insertedRowId = appDB.insert("UserTestListStatus", null, contentValues);
                AppLogger.printLog("Insert : " + insertedRowId);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function for check that current test already exists or not
     */
    private boolean checkIfTestListAlreadyExists() {
        // Any row for the user, type and level counts as existing. On an exception it returns
        // false, so the caller inserts.
        boolean isFound = false;
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select testListid from UserTestListStatus where userId = ? and testTypeId = \""
                    + test_type_id + "\" and level = \"" + testLevelId + "\"";
            Cursor cursor = appDB.rawQuery(sql, new String[]{String.valueOf(userId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                isFound = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFound;
    }

    /**
     * First deletes the old rows for these questions in this type, level and list, then writes one
     * row per question. The status is "N" when its error flag is set and "Y" otherwise, and the
     * date is the current epoch milliseconds. replace is SQLite's INSERT OR REPLACE, and
     * mErrors[i] matches questionsList.get(i).
     */
    private void updateUserAnswers() {
        try {
            // remove existing entries for the current test
            removeExistingQuestions();

            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            if (questionsList != null && questionsList.size() > 0) {
                for (int i = 0; i < questionsList.size(); i++) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("questionId", questionsList.get(i).getQuestionId());
                    contentValues.put("typeId", test_type_id);
                    contentValues.put("level", testLevelId);
                    contentValues.put("testListId", testListId);
                    contentValues.put("date", System.currentTimeMillis());
                    if (mErrors[i]) {
                        contentValues.put("status", "N");
                    } else {
                        contentValues.put("status", "Y");
                    }
                    appDB.replace("UserAnswers", null, contentValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a parenthesized, comma-joined list of question ids, so ids 12 and 15 give "(12,15)".
     * It then deletes the matching UserAnswers rows for this type, level and list.
     */
    private void removeExistingQuestions() {
        try {
            String queIdsStr;
            String[] queIdArr = new String[questionsList.size()];
            for (int i = 0; i < questionsList.size(); i++) {
                queIdArr[i] = questionsList.get(i).getQuestionId();
            }
            queIdsStr = TextUtils.join(",", queIdArr);
            queIdsStr = "(" + queIdsStr + ")";
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            final String delSql = "DELETE FROM UserAnswers where typeId = \"" + test_type_id + "\" and level = \"" + testLevelId +
                    "\" and testListId = \"" + testListId + "\" and questionId IN " + queIdsStr;
            AppLogger.printLog("Delete Question Sql : " + delSql);
            appDB.execSQL(delSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the first row for this user and type, and reports started when its startTime
     * is non-empty. An exception gives false, which leads initializeComponents to insert a start
     * row.
     */
    private boolean checkIfTestAlreadyStarted() {
        boolean isStarted = false;
        try {
            String updSQL = "userId = ? AND typeId =\"" + test_type_id + "\"";
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select startTime from UserTestStatus where " + updSQL;
            Cursor cursor = appDB.rawQuery(sql, new String[]{String.valueOf(userId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                if (cursor.getString(cursor.getColumnIndex("startTime")) != null && cursor.getString(cursor.getColumnIndex("startTime")).length() > 0) {
                    isStarted = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            isStarted = false;
        }
        return isStarted;
    }

    /**
     * Unlocks the tests following the current one when the next test is still locked.
     */
    private void unlockNextTwoTests() {
        // Walks the DrivingTest rows of this type in cursor order until TestNumber equals
        // testListId, then looks at the following row. Only if that row is locked "Y" does it
        // unlock it and, when one more row exists, the row after. With 10 rows and the next at
        // position 4, 10 - 4 = 6, so positions 4 and 5 open; with the next at position 9, only 9
        // opens. The loop stops after the first match.
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select * from DrivingTest where TestTypeId = \"" + test_type_id + "\"";
            Cursor cursor = appDB.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    String testNumber = cursor.getString(cursor.getColumnIndex("TestNumber"));
                    if (testListId == Integer.parseInt(testNumber)) {
                        if (cursor.moveToNext()) {
                            String isLocked = cursor.getString(cursor.getColumnIndex("IsTestLocked"));
                            if (isLocked.equalsIgnoreCase("Y")) {
                                // The rows left from this position to the end decide whether one
                                // or two tests are unlocked.
                                int moveToPos = cursor.getPosition();
                                if ((cursor.getCount() - moveToPos) >= 2) {
                                    for (int i = 0; i < 2; i++) {
                                        String testList = cursor.getString(cursor.getColumnIndex("TestNumber"));
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("IsTestLocked", "N");
                                        String updSQL = "TestNumber = " + testList + " and TestTypeId = " + test_type_id;
                                        int updated = appDB.update("DrivingTest", contentValues, updSQL, null);
                                        AppLogger.printLog("Unlock Test Update TestListId : " + testList + " || update : " + updated);
                                        cursor.moveToNext();
                                    }
                                } else if ((cursor.getCount() - moveToPos) < 2 && (cursor.getCount() - moveToPos) > 0) {
                                    String testList = cursor.getString(cursor.getColumnIndex("TestNumber"));
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("IsTestLocked", "N");
                                    String updSQL = "TestNumber = " + testList + " and TestTypeId = " + test_type_id;
                                    int updated = appDB.update("DrivingTest", contentValues, updSQL, null);
                                    AppLogger.printLog("Unlock Test Update TestListId : " + testList + " || update : " + updated);
                                }
                            }
                        }
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks for the SocialAuth dialog. On success, it posts share_text as a status, and
     * MessageListener reports the result. The error, cancel and back outcomes are only logged.
     */
    @SuppressWarnings("all")
    private final class ResponseListener implements DialogListener {
        @Override
        public void onComplete(Bundle values) {
            Log.d("Custom-UI", "Successful");
            adapter.updateStatus(share_text, new MessageListener(), false);
        }

        @Override
        public void onError(SocialAuthError error) {
            Log.d("Custom-UI", "Error");
            error.printStackTrace();

        }

        @Override
        public void onCancel() {
            Log.d("Custom-UI", "Cancelled");
        }

        @Override
        public void onBack() {
            Log.d("Custom-UI", "Dialog Closed by pressing Back Key");
        }

    }

    /**
     * Treats the HTTP statuses 200, 201 and 204 as posted and anything else as not posted, naming
     * the provider in the toast. Errors passed to onError are ignored.
     */
    private final class MessageListener implements SocialAuthListener<Integer> {

        @Override
        public void onExecute(String provider, Integer status) {
            if (status == 200 || status == 201 || status == 204)
                Toast.makeText(mParentActivity, "Message posted on" + provider, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mParentActivity, "Message not posted" + provider, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SocialAuthError e) {

        }

    }

}
