/*
 * Runs one attempt at a driving-test question list. It loads the list's questions from the
 * database, shows them one at a time with two or three options, and keeps each answer on its
 * question model. After the last question it writes the results to SQLite, unlocks the following
 * tests and shows a result panel with a countdown and share buttons. queIndex is the shared
 * cursor: loadQuestion advances it, the option handlers mark the current question answered, and
 * with the timer on a four-second CountDownTimer calls loadQuestion again. With the timer off, the
 * arrow buttons move through the questions by way of revisitQuestion. Lives let the user strike
 * out wrong options and can be topped up at every fifth question.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.customview.FlowLayout;
import com.driver.apps.databaseutil.DatabaseHandler;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestQuestionModel;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.DownloadManager;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;
import com.driver.apps.widget.ProgressPieView;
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
 * Uses the inherited mParentActivity and mFragementView and the initializeComponents hook.
 * onCreate reloads the questions and resets the counters each time the fragment is created.
 */
public class StartTestFragment extends MainWndBaseFragment
{
    /**
     * Public id of this screen, of the same kind as TestTabFragment.MainWnd_Fragment_ID.
     * gotoNextText uses that constant both as an index into mParentActivity.mFragmentsList and as
     * the value of MainActivity.mCurrentFragmentID.
     */
    public static int MainWnd_Fragment_ID = 6;

    /**
     * The ids come from int arguments and are kept as decimal strings. onCreate parses them back
     * with Integer.parseInt for the question query, and the SQL methods pass them as arguments or
     * join them into statements.
     */
    private String testListId; //test list
    private String testListNumber;
    private String testTypeId;

    /**
     * Unlike the ids, the level arrives as a string argument and is stored as given; onCreate
     * still parses it as an int for the question query.
     */
    private String testLevel;
    private String userId;

    private AppUser appUser = null;
    /**
     * Questions of this attempt, in display order. Each model also carries answer state
     * (isAnswered, isCorrect, wrongOption and the eliminated flags), which navigation, the history
     * grid, the result counts and the saved UserAnswers rows all read.
     */
    private ArrayList<ETestQuestionModel> questionList = new ArrayList<ETestQuestionModel>();

    private LinearLayout   passedLayoutContainer;
    private LinearLayout   layoutQuestionSet;
    private RelativeLayout timerHolder;
    private LinearLayout   layoutQueProgress;
    private ScrollView     queGridHistoryView;
    private FlowLayout     queHistoryView;
    private RelativeLayout layoutLifeCountPopup;
    private RelativeLayout layoutNoLifeCountPopup;

    private ImageView  quesImage;
    private ImageView  imgOptionA;
    private ImageView  imgOptionB;
    private ImageView  imgOptionC;
    private ImageView  imgQueAnsHistory;
    private ImageView  imgBack;
    private ImageView  imgForward;
    private ImageView  imgClockSet;

    private CustomTextView txtQueNum;
    private CustomTextView txtQuesTitle;
    private CustomTextView txtLifeCount;
    private CustomTextView btnLifeCountCancel;
    private CustomTextView btnLifeCountEliminate;
    private CustomTextView txtNoLifeCountOk;

    private TextView       txtOptionA;
    private TextView       txtAnsOptionA;
    private LinearLayout   layoutOptionA;
    private TextView       txtOptionB;
    private TextView       txtAnsOptionB;
    private LinearLayout   layoutOptionB;
    private TextView       txtOptionC;
    private TextView       txtAnsOptionC;
    private LinearLayout   layoutOptionC;
    private CheckBox       chkbxLifeCountEnable;

    /**
     * Index of the question on screen. It starts at -1 so the first loadQuestion moves it to 0,
     * and reaching questionList.size() sends loadQuestion into the completion path.
     */
    private int            queIndex;
    /**
     * Lives available for eliminations: starts at 3, loses one per struck option without going
     * below 0, and gains 3 in updateLifeCount.
     */
    private int            lifeCount;
    /**
     * Set by an answer so that the next loadQuestion's updateLifeCount may grant lives;
     * loadQuestion clears it again once the new question is shown.
     */
    private boolean        isLifeCountEnabled = false;
    /**
     * When true, answering starts the 4-second auto-advance timer and loadQuestion locks the back
     * and forward arrows; the clock button flips it.
     */
    private boolean        isShowTimer;
    /**
     * Copy of the eliminate_show preference, which the popup checkbox writes. When it is set,
     * tapping the life counter eliminates at once without the confirmation popup.
     */
    private boolean        isShowHelp;
    /**
     * Counts calls of eliminateWrongAnswer on unanswered questions; the result screen shows
     * getUsedLiveCount instead.
     */
    private int            totalLifeCountUsed;
    private int            doneListCount;
    private int            remainingList;
    private int            totalList;

    private ProgressPieView progressBarTimer;
    /**
     * Auto-advance timer for the current answer; each answer given with the timer on creates a new
     * one.
     */
    private CountDownTimer  mCountDownTimer;

    private long       minutesTaken;
    private long       remainingMinutes;

    /**
     * Created in initializeComponents; shareOnGooglePlus authorizes through it and
     * ResponseListener posts with it, so it has to exist before the share buttons are used.
     */
    private SocialAuthAdapter adapter;
    /**
     * Holds the Google+ text between shareOnGooglePlus and the later ResponseListener.onComplete
     * callback, which posts it once authorization succeeds.
     */
    private String            googlePlusShareText = "";
    private String            startDateString = "";
    private String            endDateString = "";

    /**
     * Order matters: appUser is needed by getTestLevel, getTestLevel has to fill the id fields
     * before the question query parses them, and the list has to be loaded before onCreateView
     * builds one history button per question.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appUser = AppUser.getAppUser();
        getTestLevel();
        // Questions are fetched by test type, list and level; all three are parsed back from the
        // strings getTestLevel stored.
        questionList = DatabaseHandler.getQuestionsList(getActivity(),Integer.parseInt(testTypeId),Integer.parseInt(testListId), Integer.parseInt(testLevel));
        AppLogger.printLog("questionList.size() : " + questionList.size());
        initVariables();
    }

    /**
     * Resets the per-attempt counters. It runs in onCreate after the questions are loaded, so a
     * recreated fragment starts again from question 1 with 3 lives.
     */
    private void initVariables()
    {
        queIndex = -1;
        isShowTimer = true;
        lifeCount = 3;
        totalLifeCountUsed = 0;
    }

    /**
     * Copies the fragment arguments into fields. Bundle.getInt returns 0 for a missing key, so a
     * missing id becomes "0". Any exception, such as null arguments, is swallowed and leaves the
     * fields after that point unassigned.
     */
    public void getTestLevel()
    {
        try {
            Bundle bundle = getArguments();
            // Concatenation with "" turns the int into its decimal text, for example 12 becomes
            // "12".
            testListNumber =  bundle.getInt("test_number") + "";
            testListId =  bundle.getInt("test_list_id") + "";
            testTypeId = bundle.getInt("TestTypeId") + "";
            testLevel =  bundle.getString("test_list_level");
            userId = appUser.userId;
            AppLogger.printLog("testListId : " + testListId);
            AppLogger.printLog("testListNumber : " + testListNumber);
            AppLogger.printLog("testTypeId : " + testTypeId);
            AppLogger.printLog("testLevel : " + testLevel);
        }catch (Exception e){
        }
    }

    /**
     * Views have to be looked up before listeners are attached and before loadQuestion writes into
     * them. Here loadQuestion shows question 1, because queIndex starts at -1.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied; the view is also kept in the inherited mFragementView field.
        View view = inflater.inflate(R.layout.fragment_test_layout, null);
        mFragementView = view;

        initView(view);
        initClickableOptions(view);
        loadQuestion();
        return view;
    }

    /**
     * Only looks up views and stores them in fields. The life counter text is filled from
     * lifeCount, which is 3 after initVariables.
     */
    private void initView(View masterView)
    {
        passedLayoutContainer = (LinearLayout)masterView.findViewById(R.id.passedLayoutContainer);
        layoutQuestionSet = (LinearLayout)masterView.findViewById(R.id.layout_problem);
        layoutQueProgress = (LinearLayout)masterView.findViewById(R.id.progressLayout);
        queGridHistoryView = (ScrollView)masterView.findViewById(R.id.scroll_layout_error);
        queHistoryView = (FlowLayout)masterView.findViewById(R.id.flow_layout_error);
        layoutLifeCountPopup = (RelativeLayout)masterView.findViewById(R.id.layout_popup);
        layoutNoLifeCountPopup = (RelativeLayout)masterView.findViewById(R.id.layout_no_lives_popup);
        quesImage = (ImageView)masterView.findViewById(R.id.img_test);

        timerHolder = (RelativeLayout)masterView.findViewById(R.id.timerHolder);
        progressBarTimer = (ProgressPieView)masterView.findViewById(R.id.progressBartimer);

        txtQueNum = (CustomTextView)masterView.findViewById(R.id.txtTestNum);
        txtQuesTitle = (CustomTextView)masterView.findViewById(R.id.txtTestQuestion);

        txtOptionA = (TextView)masterView.findViewById(R.id.txtStateA);
        imgOptionA = (ImageView)masterView.findViewById(R.id.imgStateA);
        txtAnsOptionA = (TextView)masterView.findViewById(R.id.txtProblemA);

        txtOptionB = (TextView)masterView.findViewById(R.id.txtStateB);
        imgOptionB = (ImageView)masterView.findViewById(R.id.imgStateB);
        txtAnsOptionB = (TextView)masterView.findViewById(R.id.txtProblemB);

        txtOptionC = (TextView)masterView.findViewById(R.id.txtStateC);
        imgOptionC = (ImageView)masterView.findViewById(R.id.imgStateC);
        txtAnsOptionC = (TextView)masterView.findViewById(R.id.txtProblemC);

        imgQueAnsHistory = (ImageView)masterView.findViewById(R.id.buttonError);
        imgBack = (ImageView)masterView.findViewById(R.id.buttonBackward);
        imgForward = (ImageView)masterView.findViewById(R.id.buttonForward);

        txtLifeCount = (CustomTextView)masterView.findViewById(R.id.txtLifeCount);
        txtLifeCount.setText(lifeCount+"");

        imgClockSet = (ImageView)masterView.findViewById(R.id.buttonClcock);
        btnLifeCountCancel = (CustomTextView)masterView.findViewById(R.id.buttonCancel);
        btnLifeCountEliminate = (CustomTextView)masterView.findViewById(R.id.buttonEliminate);
        chkbxLifeCountEnable = (CheckBox)masterView.findViewById(R.id.chk_show_again);
        txtNoLifeCountOk = (CustomTextView)masterView.findViewById(R.id.buttonOk);
    }

    /**
     * Attaches every tap handler. setOnClickListener also makes a view clickable, so the arrows
     * are clickable after this until loadQuestion calls disableArrows with the timer on.
     */
    private void initClickableOptions(View masterView)
    {
        // Looks up the same view that initView already stored in this field.
        layoutQuestionSet = (LinearLayout)masterView.findViewById(R.id.layout_problem);

        layoutOptionA = (LinearLayout)masterView.findViewById(R.id.layout_problem_A);
        layoutOptionA.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionAClick();
            }
        });
        layoutOptionB = (LinearLayout)masterView.findViewById(R.id.layout_problem_B);
        layoutOptionB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionBClick();
            }
        });
        layoutOptionC = (LinearLayout)masterView.findViewById(R.id.layout_problem_C);
        layoutOptionC.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionCClick();
            }
        });

        imgClockSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTimerSetBtnClick();
            }
        });

        imgQueAnsHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openQueGridHistory();
            }
        });

        txtLifeCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLifeCountClick();
            }
        });

        btnLifeCountCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the popup spends no life and leaves the question unchanged.
                layoutLifeCountPopup.setVisibility(View.GONE);
            }
        });

        btnLifeCountEliminate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                eliminateWrongAnswer();
            }
        });
        // The choice is saved at once. onLifeCountClick reads it on every tap, so checking the box
        // skips the popup from the next tap on.
        chkbxLifeCountEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                DriverTestPreferenceManager.setBoolean("eliminate_show",isChecked);
            }
        });
        txtNoLifeCountOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                layoutNoLifeCountPopup.setVisibility(View.GONE);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackBtnClick();
            }
        });
        imgForward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onForwardClick();
            }
        });

        // Needs the flow layout from initView and the questions loaded in onCreate; the buttons
        // are added in list order so child i matches question i.
        addHistoryQueBtn();
    }

    /**
     * Base-class hook. It creates the social auth adapter and records a start time only when
     * checkIfTestAlreadyStarted finds no start time yet for this user and test type.
     */
    @Override
    protected void initializeComponents()
    {
        super.initializeComponents();

        adapter = new SocialAuthAdapter(new ResponseListener());

        if (!checkIfTestAlreadyStarted()){
            updateTestStartTime();
        }
    }

    /**
     * Advances queIndex and either shows that question or, once past the last one, runs the
     * completion steps. A caller that wants to show position p sets queIndex to p - 1 first, as
     * revisitQuestion does. Exceptions are printed and leave the screen as it was.
     */
    private void loadQuestion()
    {
        try
        {
            queIndex ++;

            if (queIndex < questionList.size())
            {
                // Runs before isLifeCountEnabled is cleared below, so it still sees the flag set
                // by the answer that led here.
                updateLifeCount();
                // The previous answer or an elimination made options and the life counter
                // unclickable; a new question makes them clickable again.
                enableClickEvents();

                // With auto-advance on, the arrows stay locked so the user moves on only through
                // the timer.
                if (isShowTimer){
                    disableArrows();
                }

                // Two-digit number from the zero-based index: index 0 shows "01" and index 11
                // shows "12".
                txtQueNum.setText(String.format("%02d", (queIndex + 1)));
                txtQuesTitle.setText(questionList.get(queIndex).question);
                txtAnsOptionA.setText(questionList.get(queIndex).option1);
                txtAnsOptionB.setText(questionList.get(queIndex).option2);

                // Option C appears only when the model has exactly three options; both branches
                // give A and B the same weight of 1.5.
                if (questionList.get(queIndex).optionList.size() == 3)
                {
                    layoutOptionC.setVisibility(View.VISIBLE);
                    txtAnsOptionC.setText(questionList.get(queIndex).option3);

                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
                    layoutOptionA.setLayoutParams(params);
                    layoutOptionB.setLayoutParams(params);
                }
                else
                {
                    layoutOptionC.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
                    layoutOptionA.setLayoutParams(params);
                    layoutOptionB.setLayoutParams(params);
                }

                // The option views are shared by all questions, so the strike-through, icons and
                // colors left by the previous question are cleared here.
                resetOptionTextColor();
                resetOptionLifeCountStatus();
                resetOptionStateIndicator();

                // download image and assign to image view
                Picasso.with(getActivity()).load(questionList.get(queIndex).questionImage).into(quesImage);
                isLifeCountEnabled = false;
            }
            else
            {
                // At this point queIndex equals questionList.size(), so setQueHistoryErrors colors
                // every button by its result and grays none.
                setQueHistoryErrors();

                passedLayoutContainer.setVisibility(View.VISIBLE);
                layoutQuestionSet.setVisibility(View.GONE);
                queGridHistoryView.setVisibility(View.VISIBLE);
                queHistoryView.setVisibility(View.VISIBLE);
                // Database writes run in this order before the result panel is built;
                // updateTestListStatus decides on its own whether to insert or update.
                updateTestSpentTime();
                updateUserAnswers();
                updateTestListStatus();
                unlockNextTwoTests();
                onTestComplete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles a choice of A. Clicks are disabled first so a second tap during the timer cannot
     * answer again. A wrong choice stores "A" in wrongOption and also highlights the right option.
     * On the last question with the timer off it goes straight to the results; otherwise it starts
     * the timer, which does nothing when the timer is off and leaves the forward arrow to move on.
     */
    private void onOptionAClick()
    {
        try
        {
            disableClickEvents();

            questionList.get(queIndex).isAnswered = true;

            // The comparison ignores case, so a stored rightOption of "a" also matches.
            if (questionList.get(queIndex).rightOption.equalsIgnoreCase("A"))
            {
                questionList.get(queIndex).isCorrect = true;
                imgOptionA.setVisibility(View.VISIBLE);
                imgOptionA.setImageResource(R.drawable.icon_right);
                txtAnsOptionA.setTextColor(getResources().getColor(R.color.green));
                notifyRightAnswer();
            }
            else
            {
                questionList.get(queIndex).isCorrect = false;
                questionList.get(queIndex).wrongOption = "A";
                imgOptionA.setVisibility(View.VISIBLE);
                imgOptionA.setImageResource(R.drawable.icon_wrong);
                txtAnsOptionA.setTextColor(getResources().getColor(R.color.red));
                setCorrectAnswer(queIndex);
                notifyWrongAnswer();
            }

            // With the timer on, even the last question waits for the timer, whose onFinish calls
            // loadQuestion and so reaches completion.
            if (queIndex == questionList.size() - 1 && !isShowTimer)
            {
                loadQuestion();
            }
            else
            {
                // enable life count
                isLifeCountEnabled = true;
                startTimer();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onOptionAClick for option B, storing "B" in wrongOption on a wrong choice.
     */
    private void onOptionBClick()
    {
        try
        {
            disableClickEvents();

            questionList.get(queIndex).isAnswered = true;

            if (questionList.get(queIndex).rightOption.equalsIgnoreCase("B"))
            {
                questionList.get(queIndex).isCorrect = true;
                imgOptionB.setVisibility(View.VISIBLE);
                imgOptionB.setImageResource(R.drawable.icon_right);
                txtAnsOptionB.setTextColor(getResources().getColor(R.color.green));
                notifyRightAnswer();
            }
            else
            {
                questionList.get(queIndex).isCorrect = false;
                questionList.get(queIndex).wrongOption = "B";
                imgOptionB.setVisibility(View.VISIBLE);
                imgOptionB.setImageResource(R.drawable.icon_wrong);
                txtAnsOptionB.setTextColor(getResources().getColor(R.color.red));
                setCorrectAnswer(queIndex);
                notifyWrongAnswer();
            }

            if (queIndex == questionList.size() - 1 && !isShowTimer)
            {
                loadQuestion();
            }
            else
            {
                // enable life count
                isLifeCountEnabled = true;

                startTimer();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onOptionAClick for option C, which can be tapped only when it is visible on a
     * three-option question.
     */
    private void onOptionCClick()
    {
        try
        {
            disableClickEvents();

            questionList.get(queIndex).isAnswered = true;

            if (questionList.get(queIndex).rightOption.equalsIgnoreCase("C"))
            {
                questionList.get(queIndex).isCorrect = true;
                imgOptionC.setVisibility(View.VISIBLE);
                imgOptionC.setImageResource(R.drawable.icon_right);
                txtAnsOptionC.setTextColor(getResources().getColor(R.color.green));
                notifyRightAnswer();
            }
            else
            {
                questionList.get(queIndex).isCorrect = false;
                questionList.get(queIndex).wrongOption = "C";
                imgOptionC.setVisibility(View.VISIBLE);
                imgOptionC.setImageResource(R.drawable.icon_wrong);
                txtAnsOptionC.setTextColor(getResources().getColor(R.color.red));
                setCorrectAnswer(queIndex);
                notifyWrongAnswer();
            }

            if (queIndex == questionList.size() - 1 && !isShowTimer)
            {
                loadQuestion();
            }
            else
            {
                // enable life count
                isLifeCountEnabled = true;

                startTimer();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks the right option with the right icon and green text. revisitQuestion also calls it, so
     * position need not equal queIndex. A rightOption other than A, B or C marks nothing.
     */
    private void setCorrectAnswer(int position)
    {
        try
        {
            if (questionList.get(position).rightOption.equalsIgnoreCase("A"))
            {
                imgOptionA.setVisibility(View.VISIBLE);
                imgOptionA.setImageResource(R.drawable.icon_right);
                txtAnsOptionA.setTextColor(getResources().getColor(R.color.green));
            }
            if (questionList.get(position).rightOption.equalsIgnoreCase("B"))
            {
                imgOptionB.setVisibility(View.VISIBLE);
                imgOptionB.setImageResource(R.drawable.icon_right);
                txtAnsOptionB.setTextColor(getResources().getColor(R.color.green));
            }
            if (questionList.get(position).rightOption.equalsIgnoreCase("C"))
            {
                imgOptionC.setVisibility(View.VISIBLE);
                imgOptionC.setImageResource(R.drawable.icon_right);
                txtAnsOptionC.setTextColor(getResources().getColor(R.color.green));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With isShowTimer on, shows a pie that fills over 4 seconds in 100 ms ticks, then hides it
     * and loads the next question. With it off, nothing happens and the user moves on with the
     * arrows.
     */
    private void startTimer()
    {
        if (isShowTimer) {
            timerHolder.setVisibility(View.VISIBLE);
            progressBarTimer.setMax(100);
            progressBarTimer.setCounterclockwise(false);
            mCountDownTimer = new CountDownTimer(4000L, 100L)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Maps elapsed time to a 0–100 scale: with 2000 ms left, (4000 - 2000) / 40 =
                    // 50.
                    int progress = (int) ((4000L - millisUntilFinished) / 40L);
                    if (progress < 100) {
                        progressBarTimer.setProgress(progress);
                    }
                }

                @Override
                public void onFinish()
                {
                    // Empties the pie so the next answer starts from zero.
                    progressBarTimer.setProgress(0);
                    timerHolder.setVisibility(View.GONE);
                    loadQuestion();
                }
            };

            mCountDownTimer.start();
        }
    }

    /**
     * Adds a green strip to the progress bar and plays the correct-answer sound; the player is
     * released on completion through AppUtility.releaseOnCompletion.
     */
    private void notifyRightAnswer()
    {
        try
        {
            addQueCompleteProgress(true);
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.correct_anser);
            mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
            mp.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a red strip, plays the wrong-answer sound and vibrates for 100 ms.
     */
    private void notifyWrongAnswer()
    {
        try
        {
            addQueCompleteProgress(false);
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.wrong_answer);
            mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
            mp.start();

            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds one numbered button per question to the history flow layout. Labels count from 1 and
     * tags hold the zero-based index. setQueHistoryErrors relies on child i matching question i.
     * An empty list adds nothing.
     */
    private void addHistoryQueBtn()
    {
        try
        {
            View view;
            Button btnErrQue;

            if (questionList.size() > 0)
            {
                for (int index = 0; index < questionList.size(); index++) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.btn_error_question_item, null, true);
                    btnErrQue = (Button) view.findViewById(R.id.btnErrQue);
                    btnErrQue.setText((index + 1) + "");
                    btnErrQue.setTag(index);
                    queHistoryView.addView(view);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends one colored strip per answered question, each a thirtieth of the bar's current
     * width. A 600 px bar gives 20 px strips, and a bar not yet measured has width 0 and gives
     * zero-width strips.
     */
    private void addQueCompleteProgress(boolean isRight)
    {
        try
        {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutQueProgress.getWidth() / 30, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(lp);

            int colorRes = isRight ? R.color.green : R.color.red;

            linearLayout.setBackgroundColor(getResources().getColor(colorRes));
            layoutQueProgress.addView(linearLayout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Toggles auto-advance. Turning it off swaps the clock icon and unlocks the arrows; turning it
     * on restores the icon and locks them. The flag flips after the branch, so the branch tests
     * the old value.
     */
    private void onTimerSetBtnClick()
    {
        if (isShowTimer){
            imgClockSet.setImageDrawable(getResources().getDrawable(R.drawable.histor_h));
            enableArrows();
        }
        else{
            imgClockSet.setImageDrawable(getResources().getDrawable(R.drawable.histor));
            disableArrows();
        }

        isShowTimer = !isShowTimer;
    }

    /**
     * Switches between the history grid and the question. Opening the grid refreshes the button
     * colors first so they match the current answers.
     */
    private void openQueGridHistory()
    {
        if (queGridHistoryView.getVisibility() == View.VISIBLE)
        {
            queGridHistoryView.setVisibility(View.GONE);
            layoutQuestionSet.setVisibility(View.VISIBLE);
        }
        else
        {
            setQueHistoryErrors();
            queGridHistoryView.setVisibility(View.VISIBLE);
            layoutQuestionSet.setVisibility(View.GONE);
        }
    }

    /**
     * First gives every button the check background, selected when its question is not correct. It
     * then grays the buttons from queIndex to the end. For example, at queIndex 4 of 20, buttons
     * 1–4 show results and 5–20 are gray; after completion none are gray.
     */
    private void setQueHistoryErrors()
    {
        if (queIndex <= questionList.size())
        {
            View tempView;
            int i = 0;
            Button btnErrQue;

            for (i = 0; i < queHistoryView.getChildCount(); i++)
            {
                tempView = queHistoryView.getChildAt(i);
                btnErrQue = (Button) tempView.findViewById(R.id.btnErrQue);

                btnErrQue.setBackgroundResource(R.drawable.bg_check);
                btnErrQue.setSelected(!questionList.get(i).isCorrect);
            }

            for (i = queIndex; i < queHistoryView.getChildCount(); i++)
            {
                tempView = queHistoryView.getChildAt(i);
                btnErrQue = (Button) tempView.findViewById(R.id.btnErrQue);

                btnErrQue.setBackgroundResource(R.drawable.bg_gray);
            }
        }
    }

    /**
     * Grants 3 lives when the new index is a nonzero multiple of 5, the count is below 15 and the
     * previous question was answered through an option handler. Arriving at index 5 (question 06)
     * with 2 lives gives 5, and with 14 lives gives 17, because only the count before adding is
     * tested.
     */
    private void updateLifeCount()
    {
        try
        {
            if (queIndex != 0 && queIndex % 5 == 0 && lifeCount < 15 && isLifeCountEnabled)
            {
                lifeCount += 3;
                txtLifeCount.setText(lifeCount+"");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Spends a life on the current question. With no lives it shows the no-lives popup. Otherwise
     * it plays the tap sound if sound is on, then either eliminates at once (eliminate_show set)
     * or shows the confirmation popup, whose eliminate button calls eliminateWrongAnswer. Both
     * paths ignore answered questions.
     */
    private void onLifeCountClick()
    {
        try
        {
            if (lifeCount > 0)
            {
                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")){
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                    mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                    mp.start();
                }

                // Read again on every tap, so a change to the checkbox takes effect immediately.
                isShowHelp = DriverTestPreferenceManager.getBoolean("eliminate_show",false);

                if (isShowHelp)
                {
                    layoutLifeCountPopup.setVisibility(View.GONE);

                    if (lifeCount > 0 && !questionList.get(queIndex).isAnswered)
                    {
                        eliminateWrongAnswer();
                    }
                    else if (lifeCount <= 0 && !questionList.get(queIndex).isAnswered)
                    {
                        layoutNoLifeCountPopup.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (!questionList.get(queIndex).isAnswered){
                        layoutLifeCountPopup.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                layoutNoLifeCountPopup.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Eliminates one wrong option per call, checking A, then B, then C (shown only on three-option
     * questions), and skipping the right option and any option already struck. Each elimination
     * costs one life, and the count never goes below 0.
     */
    private void eliminateWrongAnswer()
    {
        try
        {
            // An answered question is left untouched: nothing is struck and no life is spent.
            if (!questionList.get(queIndex).isAnswered)
            {
                if (!questionList.get(queIndex).rightOption.equalsIgnoreCase("A") &&
                        !questionList.get(queIndex).isAEliminated)
                {
                    // OR-ing the flag keeps the other paint flags; resetOptionLifeCountStatus
                    // removes it with the inverted mask.
                    txtAnsOptionA.setPaintFlags(txtAnsOptionA.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Stored on the model so revisitQuestion can redraw the strike later and
                    // getUsedLiveCount can count it.
                    questionList.get(queIndex).isAEliminated = true;
                    lifeCount--;

                    if (lifeCount < 0)
                        lifeCount = 0;

                    // Keeps the struck option from being chosen; the next loadQuestion's
                    // enableClickEvents makes it clickable again.
                    layoutOptionA.setClickable(false);
                }
                else if (!questionList.get(queIndex).rightOption.equalsIgnoreCase("B") &&
                        !questionList.get(queIndex).isBEliminated)
                {
                    txtAnsOptionB.setPaintFlags(txtAnsOptionB.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    questionList.get(queIndex).isBEliminated = true;
                    lifeCount--;

                    if (lifeCount < 0)
                        lifeCount = 0;

                    layoutOptionB.setClickable(false);
                }
                else if (questionList.get(queIndex).optionList.size() == 3 &&
                        !questionList.get(queIndex).rightOption.equalsIgnoreCase("C") &&
                        !questionList.get(queIndex).isCEliminated)
                {
                    txtAnsOptionC.setPaintFlags(txtAnsOptionC.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    questionList.get(queIndex).isCEliminated = true;
                    lifeCount--;

                    if (lifeCount < 0)
                        lifeCount = 0;

                    layoutOptionC.setClickable(false);
                }

                // Runs after any branch, including when no wrong option was left to strike. For
                // example, on a two-option question with B right and A already struck, lifeCount
                // stays the same but this counter still rises.
                totalLifeCountUsed++;
                txtLifeCount.setText(lifeCount+"");
                layoutLifeCountPopup.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves back one question, stopping at 0, and shows it through revisitQuestion.
     */
    private void onBackBtnClick()
    {
        try
        {
            // The post-decrement tests the old value and then lowers queIndex, and the assignment
            // keeps the lowered value or 0. From 3, the test 3 > 0 holds and queIndex ends at 2;
            // from 0 it briefly becomes -1 and is set back to 0.
            queIndex = queIndex-- > 0 ? queIndex : 0;
            revisitQuestion(queIndex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves forward only when the current question is answered; the two-part condition reduces to
     * that one check.
     */
    private void onForwardClick()
    {
        try
        {
            if ((!isShowTimer || questionList.get(queIndex).isAnswered) && questionList.get(queIndex).isAnswered){
                // Pre-increment, clamped at the last index: with 20 questions, 2 becomes 3 and 19
                // stays 19.
                queIndex = ++queIndex < questionList.size() ? queIndex : questionList.size()-1;
                revisitQuestion(queIndex);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For an answered question, redraws it from the state stored on its model, with the options
     * disabled. For an unanswered one, it sets queIndex to position - 1 so that loadQuestion's
     * increment lands on position and shows it as a new question. This is how the forward arrow
     * continues when the timer is off.
     */
    private void revisitQuestion(int position)
    {
        try
        {
            if (questionList.get(position).isAnswered)
            {
                // Clears the marks from whatever was shown before, since the option views are
                // shared.
                resetOptionLifeCountStatus();
                resetOptionStateIndicator();
                resetOptionTextColor();

                txtQueNum.setText(String.format("%02d", (position + 1)));
                txtQuesTitle.setText(questionList.get(position).question);
                txtAnsOptionA.setText(questionList.get(position).option1);
                txtAnsOptionB.setText(questionList.get(position).option2);

                if (questionList.get(position).optionList.size() == 3)
                {
                    layoutOptionC.setVisibility(View.VISIBLE);
                    txtAnsOptionC.setText(questionList.get(position).option3);
                }
                else
                {
                    layoutOptionC.setVisibility(View.GONE);
                }

                // Strikes are reapplied from the model because the reset above removed them.
                if (questionList.get(position).isAEliminated) {
                    txtAnsOptionA.setPaintFlags(txtAnsOptionA.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                if (questionList.get(position).isBEliminated) {
                    txtAnsOptionB.setPaintFlags(txtAnsOptionB.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                if (questionList.get(position).isCEliminated) {
                    txtAnsOptionC.setPaintFlags(txtAnsOptionC.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Null means no wrong choice was recorded for this question, so only the
                // right-answer mark below is drawn.
                if (questionList.get(position).wrongOption != null)
                {
                    if (questionList.get(position).wrongOption.equalsIgnoreCase("A")) {
                        imgOptionA.setVisibility(View.VISIBLE);
                        imgOptionA.setImageResource(R.drawable.icon_wrong);
                        txtAnsOptionA.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (questionList.get(position).wrongOption.equalsIgnoreCase("B")) {
                        imgOptionB.setVisibility(View.VISIBLE);
                        imgOptionB.setImageResource(R.drawable.icon_wrong);
                        txtAnsOptionB.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (questionList.get(position).wrongOption.equalsIgnoreCase("C")) {
                        imgOptionC.setVisibility(View.VISIBLE);
                        imgOptionC.setImageResource(R.drawable.icon_wrong);
                        txtAnsOptionC.setTextColor(getResources().getColor(R.color.red));
                    }
                }

                // notify right answer
                setCorrectAnswer(position);
                // A revisited question cannot be answered again, nor can lives be spent on it.
                disableClickEvents();

                // download question image
                Picasso.with(getActivity()).load(questionList.get(position).questionImage).into(quesImage);
            }
            else
            {
                queIndex = position - 1;
                loadQuestion();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the option text does not shift when an
     * icon appears.
     */
    private void resetOptionStateIndicator()
    {
        imgOptionA.setVisibility(View.INVISIBLE);
        imgOptionB.setVisibility(View.INVISIBLE);
        imgOptionC.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears only the strike-through bit with the inverted mask and leaves the other paint flags.
     */
    private void resetOptionLifeCountStatus()
    {
        txtAnsOptionA.setPaintFlags(txtAnsOptionA.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        txtAnsOptionB.setPaintFlags(txtAnsOptionB.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        txtAnsOptionC.setPaintFlags(txtAnsOptionC.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /**
     * Blue is the neutral color; the answer handlers set green and red.
     */
    private void resetOptionTextColor()
    {
        txtAnsOptionA.setTextColor(getResources().getColor(R.color.blue));
        txtAnsOptionB.setTextColor(getResources().getColor(R.color.blue));
        txtAnsOptionC.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Used while auto-advance is on, so the user cannot leave an answered question before the
     * timer fires.
     */
    private void disableArrows(){
        imgBack.setClickable(false);
        imgForward.setClickable(false);
    }

    private void enableArrows(){
        imgBack.setClickable(true);
        imgForward.setClickable(true);
    }

    /**
     * Called as soon as an option is chosen and when revisiting, so a question cannot be answered
     * twice or have lives spent on it afterwards.
     */
    private void disableClickEvents()
    {
        txtLifeCount.setClickable(false);
        layoutOptionA.setClickable(false);
        layoutOptionB.setClickable(false);
        layoutOptionC.setClickable(false);
    }

    private void enableClickEvents()
    {
        txtLifeCount.setClickable(true);
        layoutOptionA.setClickable(true);
        layoutOptionB.setClickable(true);
        layoutOptionC.setClickable(true);
    }

    /**
     * Counts questions whose isCorrect is false, scanning the whole list on every call;
     * onTestComplete and each share method call it again.
     */
    private int getErrorCount()
    {
        int count = 0;
        try
        {
            for (int i = 0; i < questionList.size(); i++) {
                if (!questionList.get(i).isCorrect)
                    count++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        AppLogger.printLog("count : " + count);
        return count;
    }

    /**
     * Counts questions with at least one struck option, not lives spent. A question with A and B
     * both struck adds 1 though it cost 2 lives. This figure is shown and shared as the lives
     * used.
     */
    private int getUsedLiveCount()
    {
        int liveCountUsed = 0;
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).isAEliminated || questionList.get(i).isBEliminated || questionList.get(i).isCEliminated) {
                liveCountUsed++;
            }
        }

        AppLogger.printLog("liveCountUsed : " + liveCountUsed);
        return liveCountUsed;
    }

    /**
     * Builds the result panel: error and life counts, the estimated exam date with a live
     * countdown to it, the verdict with its sound and icons, navigation buttons, and share
     * buttons. The share buttons all pass on the exam date as displayed. An exception stops the
     * rest of the panel from being built.
     */
    private void onTestComplete()
    {
        try
        {
            // Inflated on each completion and added to passedLayoutContainer, which loadQuestion
            // has just made visible.
            View viewPass = mParentActivity.getLayoutInflater().inflate(R.layout.fragment_testresult, null);
            passedLayoutContainer.addView(viewPass);

            final ImageView plusButton = (ImageView) viewPass.findViewById(R.id.plusButton);
            final ImageView minusButton = (ImageView)viewPass.findViewById(R.id.minusButton);
            final LinearLayout hiddenShareLayout = (LinearLayout) viewPass.findViewById(R.id.hiddenShareLayout);

            final LinearLayout layout = (LinearLayout) viewPass.findViewById(R.id.mainLayout);
            final LinearLayout socialContainer = (LinearLayout) viewPass.findViewById(R.id.socialContainer);

            final RelativeLayout goToNextTestButton = (RelativeLayout)viewPass.findViewById(R.id.goToNextTextButton);
            final RelativeLayout goToFailTestScreenButton = (RelativeLayout)viewPass.findViewById(R.id.goToFailTestScreenButton);

            final TextView textVerdict = (CustomTextView) viewPass.findViewById(R.id.text1);
            TextView textTestName = (CustomTextView) viewPass.findViewById(R.id.text2);
            TextView textLives = (CustomTextView) viewPass.findViewById(R.id.text4);
            final TextView textCountdown = (CustomTextView) viewPass.findViewById(R.id.text5);
            final TextView textExamDate = (CustomTextView) viewPass.findViewById(R.id.text6);
            final TextView textErrors = (CustomTextView) viewPass.findViewById(R.id.text3);

            TextView textMaxLife = (CustomTextView) viewPass.findViewById(R.id.textMaxLife);
            // The max-lives label gets " 12" for a 20-question list and " 15" for a 30-question
            // list; other sizes keep the inflated text.
            if (questionList.size() == 20)
                textMaxLife.setText(textMaxLife.getText().toString().trim()+" 12");
            else if (questionList.size() == 30)
                textMaxLife.setText(textMaxLife.getText().toString().trim()+" 15");

            textErrors.setText(getErrorCount() + " Fallos -");

            // Each call computes the finish date separately from the current time and daysLimit.
            // If that fails, an empty string reaches the parsers. This inner catch then leaves the
            // countdown and date blank, and the rest of the panel is still built.
            try {

                startCountDownTimer(getFinishDateString(),textCountdown);
                textExamDate.setText(formatDateString(getFinishDateString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows the number of questions that had any option eliminated.
            textLives.setText(getUsedLiveCount()+"  Vidas - ");

            goToNextTestButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    gotoNextText();
                }
            });

            goToFailTestScreenButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    loadTestListHistory();
                }
            });

            ImageView facebookButton = (ImageView) viewPass.findViewById(R.id.facebookButton);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share handler gets the exam date in the dd/MM/yyyy form set above, or
                    // an empty string if the date could not be set.
                    shareOnFacebook(textExamDate.getText().toString().trim());
                }
            });

            ImageView whatsappButton = (ImageView) viewPass.findViewById(R.id.whatsappButton);
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnWhatsApp(textExamDate.getText().toString().trim());
                }
            });

            ImageView mailButton = (ImageView) viewPass.findViewById(R.id.mailButton);
            mailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaMail(textExamDate.getText().toString().trim());
                }
            });

            ImageView messageButton = (ImageView) viewPass.findViewById(R.id.messageButton);
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaMessage(textExamDate.getText().toString().trim());
                }
            });

            ImageView twitterButton = (ImageView) viewPass.findViewById(R.id.twitterButton);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnTwitter(textExamDate.getText().toString().trim());
                }
            });

            ImageView googleplusButton = (ImageView) viewPass.findViewById(R.id.googleplusButton);
            googleplusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnGooglePlus(textExamDate.getText().toString().trim());
                }
            });

            ImageView buttonTumblr = (ImageView) viewPass.findViewById(R.id.buttonTumblr);
            buttonTumblr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnTumblr(textExamDate.getText().toString().trim());
                }
            });

            ImageView buttonPintrest = (ImageView) viewPass.findViewById(R.id.buttonPintrest);
            buttonPintrest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnPinterest();
                }
            });


            // Test numbers below 10 are zero-padded to three digits, so 7 becomes "Test 007"; from
            // 10 on, the inflated text stays.
            if(Integer.parseInt(testListNumber) < 10)
                textTestName.setText("Test "+String.format("%03d", (Integer.parseInt(testListNumber))));

            ImageView imageView1 = (ImageView) viewPass.findViewById(R.id.image1);
            ImageView imageView2 = (ImageView) viewPass.findViewById(R.id.image2);

           // checking if fail or pass
            if (getErrorCount() > 6) {

                MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.when_failed_test);
                mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                mp.start();

                textVerdict.setText("No apto has fallado.");
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.minus_red_pass));
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.minus_red_pass));

            }
            else if (getErrorCount() > 3) {

                MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.when_failed_test);
                mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                mp.start();

                textVerdict.setText("Uuuy casi Animo falta poco.");
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));

            }
            else{
                MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.when_passed_test);
                mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                mp.start();

                textVerdict.setText("Enhorabuena Has aprobado");
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.tick_rounded));
            }

            // Plus and minus share the same container and hidden layout; only the plus button is
            // hidden and shown again.
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socialPlusButton(socialContainer, hiddenShareLayout, plusButton);
                }
            });

            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socialMinusButton(socialContainer, hiddenShareLayout, plusButton);
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content frame with the test tab fragment kept in the activity's fragment list
     * and records its id as current. No addToBackStack call is made, so back does not return to
     * this result.
     */
    private void gotoNextText() {
        try {
            alertShareTone();
            Fragment fragment = mParentActivity.mFragmentsList.get(TestTabFragment.MainWnd_Fragment_ID);
            FragmentManager fragmentManager = mParentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_frame, fragment);
            fragmentTransaction.commit();
            MainActivity.mCurrentFragmentID = TestTabFragment.MainWnd_Fragment_ID;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the tap tone and passes 0 together with the type and list ids to the activity's
     * gotoRegisterFallio.
     */
    private void loadTestListHistory() {
        try {
            alertShareTone();
            mParentActivity.gotoRegisterFallio(0, testTypeId, testListId);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the share row: the container slides up over 300 ms from 50 dp below its place while
     * the hidden layout appears and the plus button is hidden.
     */
    private void socialPlusButton(LinearLayout socialContainer, final LinearLayout hiddenShareLayout,
                                  ImageView plusButton)
    {
        try
        {
            alertShareTone();
            int fromY = convertToPixel(50);
            int toY = 0;
            TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());

            socialContainer.startAnimation(animation);
            hiddenShareLayout.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of socialPlusButton: slides down 50 dp over 400 ms, hides the share row and shows
     * the plus button again.
     */
    private void socialMinusButton(LinearLayout socialContainer,
                                   final LinearLayout hiddenShareLayout, ImageView plusButton) {
        try {
            alertShareTone();
            int fromY = convertToPixel(50);
            int toY = 0;
            TranslateAnimation animation = new TranslateAnimation(0, 0, toY, fromY);
            animation.setDuration(400);
            animation.setInterpolator(new LinearInterpolator());

            socialContainer.startAnimation(animation);
            hiddenShareLayout.setVisibility(View.GONE);
            plusButton.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to whole pixels for the screen density: 50 dp at density 2.0 gives 100 px, with
     * fractions truncated.
     */
    private int convertToPixel(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp, as setCounter produces, into "dd/MM/yyyy";
     * other input throws ParseException to the caller.
     */
    private String formatDateString (String dateString) throws ParseException{

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(dateString);

        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy");
        return simpleDate.format(date);

    }

    /**
     * Countdown on the result screen, kept in a field so that a later result and onDestroy can
     * cancel it.
     */
    private CountDownTimer cdt;

    /**
     * The duration is the millisecond difference between the parsed date and the current time.
     */
    private void startCountDownTimer(String strDate,final TextView textView) {

        long currentDate = Calendar.getInstance().getTime().getTime();
        long limitDate = getMiliSecondsFromDate(strDate);
        long difference = limitDate - currentDate;

        // Ticks once a second. onFinish does nothing, so the last text stays on screen. A
        // countdown from an earlier result stops first; leaving the fragment stops it too.
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(difference, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                int days = 0;
                int hours = 0;
                int minutes = 0;
                int seconds = 0;
                String sDate = "";
                // Splits the remainder step by step. 90,061,500 ms gives 1 day, then 3,661,500 ms
                // gives 1 hour, 61,500 ms gives 1 minute and 1,500 ms gives 1 second, shown as
                // "01d , 01h , 01m , 01s". Each test uses >, so exactly 86,400,000 ms shows 0 days
                // and 24 hours.
                if (millisUntilFinished > 24 * 60 * 60 * 1000L) {
                    days = (int) (millisUntilFinished / (24 * 60 * 60 * 1000L));
                    sDate += days + "d";
                }
                millisUntilFinished -= days * 24 * 60 * 60 * 1000L;
                if (millisUntilFinished > 60 * 60 * 1000L) {
                    hours = (int) (millisUntilFinished / (60 * 60 * 1000L));
                }
                millisUntilFinished -= hours * 60 * 60 * 1000L;
                if (millisUntilFinished > 60 * 1000L) {
                    minutes = (int) (millisUntilFinished / (60 * 1000L));
                }
                millisUntilFinished -= minutes * 60 * 1000L;
                if (millisUntilFinished > 1000L) {
                    seconds = (int) (millisUntilFinished / 1000L);
                }
                textView.setText(String.format("%02d", days) + "d , " + String.format("%02d", hours) + "h , " +
                        String.format("%02d", minutes) + "m , " + String.format("%02d", seconds) + "s");
            }

            @Override
            public void onFinish() {

            }
        };
        cdt.start();
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form that setCounter writes. On null or unparsable input,
     * test_date stays null and getTime throws a NullPointerException to the caller.
     */
    private long getMiliSecondsFromDate(String deal_end_time) {
        Date test_date = null;
        if (deal_end_time != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                test_date = sdf.parse(deal_end_time);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }
        return test_date.getTime();
    }


    /**
     * Opens the Facebook share dialog for the site link, with the result text as description: user
     * name, three-digit test number, error and life counts, and the exam date.
     */
    private void shareOnFacebook(String text) {
        try {
            alertShareTone();
            String share_text = appUser.userFullName+" el Test " +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos \n"+getUsedLiveCount()+" Vidas" +
                    "Fecha estimada para examinarse\n" + text;

            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://drivingschool.example"))
                    .setContentDescription(share_text)
                    .build();

            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.show(shareLinkContent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when WhatsApp is absent, which skips the share
     * and shows a toast. Otherwise the send intent is pinned to that package and offered through a
     * chooser.
     */
    private void shareOnWhatsApp(String text) {
        alertShareTone();
        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String share_text = "http://drivingschool.example\n" +
                    appUser.userFullName+" el Test " +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos "+ getUsedLiveCount() +" Vidas\n" +
                    "Fecha estimada para examinarse\n" + text;
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, share_text );
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens the Twitter composer with the result text and the site link; any failure is printed.
     */
    private void shareOnTwitter(String text) {
        try {
            alertShareTone();
            String share_text = appUser.userFullName+" el Test " +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos \n"+getUsedLiveCount()+" Vidas" +
                    "Fecha estimada para examinarse\n" + text;
            TweetComposer.Builder builder = null;
            try
            {
                builder = new TweetComposer.Builder(getActivity())
                        .text(share_text)
                        .url(new URL("http://drivingschool.example/"));
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            builder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The message/rfc822 type lets the chooser offer mail apps. The same text serves as subject
     * and body, and the chooser is started for a result with request code 111.
     */
    private void shareViaMail(String text) {
        try {
            alertShareTone();
            String share_text = "http://drivingschool.example/\n" +
                    appUser.userFullName+" el Test " +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos \n"+getUsedLiveCount()+" Vidas" +
                    "Fecha estimada para examinarse\n" + text;
            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_SUBJECT, share_text);
            i.putExtra(Intent.EXTRA_TEXT, share_text);
            try
            {
                startActivityForResult(Intent.createChooser(i, "Send mail..."), 111);
            }
            catch (ActivityNotFoundException ex)
            {
                Toast.makeText(getActivity(),
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Opens a messaging app with ACTION_VIEW, the MMS/SMS directory type and the text in the
     * sms_body extra; a toast reports when no app handles it.
     */
    private void shareViaMessage(String text) {
        try
        {
            alertShareTone();
            String share_text = "http://drivingschool.example/\n" +
                    appUser.userFullName+" el Test" +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos \n"+getUsedLiveCount()+" Vidas " +
                    "Fecha estimada para examinarse\n" + text;
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", share_text);
            sendIntent.setType("vnd.android-dir/mms-sms");
            try
            {
                startActivity(sendIntent);
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(),
                        "There are no messaging clients installed.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the text in googlePlusShareText and starts authorization. The post itself is made
     * later in ResponseListener.onComplete, once sign-in succeeds.
     */
    private void shareOnGooglePlus(String text) {
        try
        {
            alertShareTone();
            googlePlusShareText = "http://drivingschool.example/\n" +
                    appUser.userFullName+" el Test " +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos \n"+getUsedLiveCount()+" Vidas " +
                    "Fecha estimada para examinarse\n" + text;

            adapter.authorize(mParentActivity, SocialAuthAdapter.Provider.GOOGLEPLUS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Listener for the authorization dialog: success posts googlePlusShareText as a status through
     * MessageListener, while error, cancel and back only log.
     */
    private final class ResponseListener implements DialogListener {

        @Override
        public void onComplete(Bundle values) {
            Log.d("Custom-UI", "Successful");

            adapter.updateStatus(googlePlusShareText, new MessageListener(), false);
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
     * Reports the post result: HTTP 200, 201 or 204 shows the posted toast, and any other status
     * shows the not-posted toast. onError does nothing.
     */
    private final class MessageListener implements SocialAuthListener<Integer> {

        @Override
        public void onExecute(String provider, Integer status) {
            if (status == 200 || status == 201 || status == 204)
                Toast.makeText(mParentActivity, "Message posted on" + provider,
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mParentActivity, "Message not posted" + provider,
                        Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SocialAuthError e) {

        }
    }


    /**
     * Posts a text post titled with the app name and linked to the site; the listener shows a
     * toast for success or with the error message.
     */
    private void shareOnTumblr(String text) {
        try
        {
            alertShareTone();
            String share_text = appUser.userFullName+" el Test " +
                    String.format("%03d", (Integer.parseInt(testListNumber)))+"\n" +
                    getErrorCount()+" Fallos \n"+getUsedLiveCount()+" Vidas " +
                    "Fecha estimada para examinarse\n" + text;

            TextPost post = new TextPost(share_text);
            post.setTitle(getString(R.string.app_name));
            post.setWebLink("http://drivingschool.example/");
            post.setPostListener(new PostListener()
            {
                @Override
                public void onPostSuccess(Long postId)
                {
                   Toast.makeText(getActivity(), "Posted Successfully", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPostFailure(String errorMessage)
                {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
            TumblrShare.post(getActivity(), post);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with read_public and write_public scopes. On success it creates a board named after
     * the app with an empty description and only logs the outcome; no pin is posted.
     */
    private void shareOnPinterest() {
        try
        {
            alertShareTone();

            List<String> scopes = new ArrayList<String>();
            scopes.add("read_public");
            scopes.add("write_public");

            PDKClient.getInstance().login(getActivity(), scopes, new PDKCallback() {

                @Override
                public void onSuccess(PDKResponse response) {
                    Log.e(getClass().getName(), response.getData().toString());

                    PDKClient.getInstance().createBoard(getString(R.string.app_name),"", new PDKCallback()
                    {
                        @Override
                        public void onSuccess(PDKResponse response) {
                            // Log the response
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
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Plays the tap sound when preference_sound is "Y" in any case; a missing setting defaults to
     * "Y".
     */
    private void alertShareTone() {
        try {
            if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_push);
                mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                mp.start();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    Store the start time of the test in UserTestStatus
     */
    private void updateTestStartTime()
    {
        // Inserts a UserTestStatus row with user, type, level, list and the current time as
        // startTime. initializeComponents calls it only when no start time exists yet for this
        // user and type.
        try
        {
            long insertedRowId;
            // Each database method here calls DatabaseHelper.init with the activity before taking
            // the database from getSqliteDatabase.
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId",userId);
            contentValues.put("typeId",testTypeId);
            contentValues.put("level",testLevel);
            contentValues.put("testListId",testListId);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar myCal = Calendar.getInstance();
            String startTime = sdf.format(myCal.getTime());
            contentValues.put("startTime",startTime);

            // insert returns the new row id, or -1 on failure; either is only logged.
            insertedRowId = appDB.insert("UserTestStatus",null,contentValues);
            AppLogger.printLog("Test List StartTimeUpdate TBL : UserTestStatus : " + insertedRowId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    Update level and time spent in UserTestStatus whenever user completes the current test
     */
    private void updateTestSpentTime()
    {
        // Writes the level and the completion time into timeSpent for every UserTestStatus row of
        // this user and test type, whatever list each row names.
        try
        {
            long updateId;
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("level",testLevel);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar myCal = Calendar.getInstance();
            String spentTime = sdf.format(myCal.getTime());
            contentValues.put("timeSpent",spentTime);

            String updateSql = "userId" + " = ?" + " AND " +
                                "typeId" + " = ?";

            // update returns the number of rows changed; 0 means there was no start row for this
            // user and type.
            updateId = appDB.update("UserTestStatus",contentValues,updateSql,
                    new String[]{String.valueOf(userId), String.valueOf(testTypeId)});
            AppLogger.printLog("Test Last Spent Time TBL : UserTestStatus : " + updateId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    Insert or update values in UserTestListStatus when user completes a test
     */
    private void updateTestListStatus()
    {
        // The existence check runs first and chooses between inserting and updating the row for
        // this user, type, level and list.
        boolean isUpdate = checkIfTestListAlreadyExists();
        try
        {
            long insertedRowId;
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId",userId);
            contentValues.put("level",testLevel);
            contentValues.put("testListid",testListId);
            contentValues.put("testTypeId",testTypeId);
            contentValues.put("totalQuestion",questionList.size());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar myCal = Calendar.getInstance();
            String spentTime = sdf.format(myCal.getTime());
            contentValues.put("timeSpent",spentTime);

            if (isUpdate){
                // The same row that checkIfTestListAlreadyExists found: this user, type, level and list.
                int updated = appDB.update("UserTestListStatus", contentValues, "userId = ? and testTypeId = ? and level = ? and testListid = ?",
                        new String[]{String.valueOf(userId), String.valueOf(testTypeId), String.valueOf(testLevel), String.valueOf(testListId)});
                AppLogger.printLog("Update : " + updated);
            }else{
                insertedRowId = appDB.insert("UserTestListStatus",null,contentValues);
                AppLogger.printLog("Insert : " + insertedRowId);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    Check if user completed the current test listing before
    because when user again attempt to complete the current test list
    we have to update the user statics already exist
     */
    private boolean checkIfTestListAlreadyExists()
    {
        boolean isFound = false;
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String checkSql = "select testListid from UserTestListStatus " +
                    "where userId = ?" +
                    " and testTypeId = ?" +
                    " and level = ?" +
                    " and testListid = ?";

            Cursor cursor = appDB.rawQuery(checkSql, new String[]{String.valueOf(userId),
                    String.valueOf(testTypeId), String.valueOf(testLevel), String.valueOf(testListId)});
            // Only the row count decides the result; the return value of moveToFirst is not used.
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                isFound = true;
            cursor.close();
        }
        catch (Exception e)
        {
            // A query error reports not found, so updateTestListStatus then inserts.
            e.printStackTrace();
        }

        return isFound;
    }

    /*
    After completing the test list, store the answer of each question
    (wrong option, right option, status) into the table UserAnswers
     */
    private void updateUserAnswers()
    {
        // Deletes earlier answers to these questions, then writes one row per question: status is
        // Y when correct and N otherwise, and answersJson is the option list serialised by
        // DownloadManager.getJsonString.
        try
        {
            removeExistingQuestions();
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            if (questionList != null && questionList.size() > 0){
                for (int i = 0; i < questionList.size(); i++) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("questionId",questionList.get(i).questionId);
                    contentValues.put("question",questionList.get(i).question);
                    contentValues.put("typeId",testTypeId);
                    contentValues.put("level",testLevel);
                    contentValues.put("testListId",testListId);
                    contentValues.put("wrongOption",questionList.get(i).wrongOption);
                    contentValues.put("rightOption",questionList.get(i).rightOption);
                    contentValues.put("totalOptions",questionList.get(i).optionList.size());
                    contentValues.put("questionImage",questionList.get(i).questionImage);
                    contentValues.put("answersJson", DownloadManager.getJsonString(questionList.get(i).optionList));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar myCal = Calendar.getInstance();
                    String spentTime = sdf.format(myCal.getTime());
                    contentValues.put("date",spentTime);
                    contentValues.put("userId",userId);

                    if (questionList.get(i).isCorrect)
                        contentValues.put("status","Y");
                    else
                        contentValues.put("status","N");

                    // replace inserts the row, or replaces an existing one when a uniqueness
                    // constraint conflicts.
                    appDB.replace("UserAnswers", null, contentValues);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    Delete questions from table UserAnswers whose TestTypeId, Level, TestListId, QuestionId are same
    as the questions of this test, so that the same question is not stored twice
     */
    private void removeExistingQuestions()
    {
        try
        {
            // Question ids are joined into the SQL text rather than bound, so ids 4 and 9 give
            // "(4,9)"; the other three values are bound with ?.
            String[] queIdArr = new String[questionList.size()];
            for (int i = 0; i < questionList.size(); i++) {
                queIdArr[i] = questionList.get(i).questionId;
            }
            String queIdsStr = TextUtils.join(",",queIdArr);
            queIdsStr = "(" + queIdsStr + ")";
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();

            String deleteSql = "DELETE FROM UserAnswers where typeId = ?" +
                    " and level = ?" +
                    " and testListId = ?" +
                    " and questionId IN " +  queIdsStr;

            AppLogger.printLog("Delete Question Sql : " + deleteSql);
            appDB.execSQL(deleteSql, new Object[]{String.valueOf(testTypeId), String.valueOf(testLevel),
                    String.valueOf(testListId)});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    Check test started previously when user clicks on any test
     */
    private boolean checkIfTestAlreadyStarted()
    {
        // Looks for any UserTestStatus row for this user and type, regardless of list. A row with
        // a null or empty startTime counts as not started, and so does a query error.
        boolean isStarted = false;
        try
        {
            String getStartTimeSql = "userId" + " = ?" + " AND " +
                    "typeId" + " = ?";
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select startTime from UserTestStatus where " + getStartTimeSql ;
            Cursor cursor = appDB.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(testTypeId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0 &&
                    cursor.getString(cursor.getColumnIndex("startTime")) != null &&
                    cursor.getString(cursor.getColumnIndex("startTime")).length() > 0)
            {
                isStarted = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            isStarted = false;
            e.printStackTrace();
        }

        return isStarted;
    }

    /*
    When user completes the current test, unlock the next two tests
     */
    private void unlockNextTwoTests()
    {
        // Walks the DrivingTest rows of this type in query order until TestNumber equals the
        // finished list id, then looks at the next row. Only if that row is locked ("Y") does it
        // unlock it, and the row after it when there is one, and then set
        // SHOW_UNLOCKED_TEST_DIALOG. Nothing changes if the next row is already unlocked, or if
        // the id is not found or is the last.
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            // The type id is quoted into the SQL string rather than bound.
            String sql = "select * from DrivingTest where TestTypeId = " + "\"" +testTypeId + "\"";
            Cursor cursor = appDB.rawQuery(sql,null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                do {
                    if (testListId.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("TestNumber")))){
                        break;
                    }
                }while (cursor.moveToNext());

                //if current test list is not last one
                if (cursor.moveToNext()){
                    if ((cursor.getString(cursor.getColumnIndex("IsTestLocked")).equalsIgnoreCase("Y"))){

                        // we will check if there are at least two more test list available in the list
                        // after current list then we will unlock next two otherwise only check for last test list value

                        int moveToPos = cursor.getPosition();
                        // Rows left, counting the next one: with 10 rows and the next at position
                        // 8, 10 - 8 = 2, so positions 8 and 9 are unlocked. At position 9 only 1
                        // remains, and the else branch unlocks that one row.
                        if (cursor.getCount() - moveToPos >= 2){
                            for (int index = 0; index < 2; index++) {
                                // This local testListId hides the field of the same name; the
                                // field still holds the id of the finished list.
                                String testListId = cursor.getString(cursor.getColumnIndex("TestNumber"));
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("IsTestLocked","N");
                                // Both values are joined into the where clause unquoted, as
                                // numeric literals.
                                String where = "TestNumber" + " = " + testListId + " and " +
                                        "TestTypeId" + " = " + testTypeId;
                                int update = appDB.update("DrivingTest", contentValues, where, null);
                                AppLogger.printLog("Unlock Test Update TestListId : " + testListId + " || update : " + update);

                                cursor.moveToNext();
                            }
                        }else if (cursor.getCount() - moveToPos  < 2 && cursor.getCount() - moveToPos  > 0){

                            // Same unlock as the loop above, for the single remaining row.
                            String testListId = cursor.getString(cursor.getColumnIndex("TestNumber"));
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("IsTestLocked","N");
                            String where = "TestNumber" + " = " + testListId + " and " +
                                    "TestTypeId" + " = " + testTypeId;
                            int update = appDB.update("DrivingTest", contentValues, where, null);
                            AppLogger.printLog("Unlock Test Update TestListId : " + testListId + " || update : " + update);

                        }

                        DriverTestPreferenceManager.setString("SHOW_UNLOCKED_TEST_DIALOG", "Y");
                    }
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes this fragment from the activity's support fragment manager in a new transaction.
     */
    public void removeFragment() {
        FragmentManager fragmentManager = mParentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this).commit();
    }

    /**
     * Returns the estimated exam date, or an empty string if computing it throws, for example when
     * daysLimit is not a number.
     */
    private String getFinishDateString() {
        String estimatedDate = "";
        try {

            estimatedDate = setCounter();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return estimatedDate;
    }

    /**
     * Adds daysLimit days, taken from the user's test type, to the current moment and formats the
     * result as "yyyy-MM-dd HH:mm:ss". A limit of 30 gives the same clock time thirty days ahead.
     */
    private String setCounter() {

        Calendar myCal = Calendar.getInstance();
        myCal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(appUser.eTestType.daysLimit));
        Date limitDate = myCal.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(limitDate);

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.printLog("onResume StartTestFragment");
    }

    /**
     * Cancels the result countdown so its ticks stop writing into a view that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.printLog("onDestroy StartTestFragment");
        if (cdt != null) {
            cdt.cancel();
        }
    }
}
