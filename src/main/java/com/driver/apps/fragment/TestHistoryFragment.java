/*
 * Replays a finished test one question at a time from the local database, showing the recorded
 * wrong answer in red and the right answer in green. onCreate reads the test ids from the fragment
 * arguments and loads the question list. onCreateView finds the widgets and wires the back and
 * forward buttons, and initializeComponents then shows the first question. All navigation shares
 * queIndex, which starts at -1; the buttons move it and revisitQuestion redraws that question.
 */
package com.driver.apps.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.databaseutil.DatabaseHandler;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestQuestionModel;
import com.driver.apps.util.AppLogger;
import com.driver.apps.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TestHistoryFragment extends MainWndBaseFragment {

    private LinearLayout layoutQuestionSet = null;
    private LinearLayout layoutOptionA, layoutOptionB, layoutOptionC;
    private CustomTextView txtQueNum, txtQuesTitle;
    private TextView txtOptionA, txtOptionB, txtOptionC, txtAnsOptionA, txtAnsOptionB, txtAnsOptionC;
    private ImageView imgBack, imgForward, imgOptionA, imgOptionB, imgOptionC, quesImage;
    /**
     * Index of the question on screen; it stays -1 until initializeComponents shows the first one.
     */
    private int queIndex;
    private String testLevel;
    private String testListId, testListNumber, userId, testTypeId;
    private LinearLayout passedLayoutContainer;
    public static int MainWnd_Fragment_ID = 15;
    private AppUser appUser = null;
    /**
     * Replaced in onCreate by the stored history for this test and user.
     */
    private ArrayList<ETestQuestionModel> questionList = new ArrayList<ETestQuestionModel>();
    private boolean isShowTimer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUser = AppUser.getAppUser();
        getTestLevel();

        // getTestLevel must run first, since it sets testListId, which is stored as text and
        // parsed back to an int here.
        questionList = DatabaseHandler.getHistoryQuestionList(getActivity(), Integer.parseInt(testListId), appUser.userId);
        AppLogger.printLog("questionList.size() : " + questionList.size());
        initVariables();

    }

    private void initVariables() {
        queIndex = -1;
    }


    /**
     * Bundle.getInt returns 0 for a missing key, so an absent id becomes the string "0". The ints
     * are turned into strings by concatenation, and any exception here is ignored.
     */
    public void getTestLevel() {
        try {
            Bundle bundle = getArguments();
            testListNumber = bundle.getInt("test_number") + "";
            testListId = bundle.getInt("test_list_id") + "";
            testTypeId = bundle.getInt("TestTypeId") + "";
            testLevel = bundle.getString("test_list_level");
            userId = appUser.userId;

            AppLogger.printLog("testListId : " + testListId);
            AppLogger.printLog("testListNumber : " + testListNumber);
            AppLogger.printLog("testTypeId : " + testTypeId);
            AppLogger.printLog("testLevel : " + testLevel);
        } catch (Exception e) {

        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.test_history_fragment, null);
        mFragementView = mView;

        initView(mView);
        initClickableOptions(mView);
        return mView;
    }

    private void initView(View mView) {
        passedLayoutContainer = (LinearLayout) mView.findViewById(R.id.passedLayoutContainer);
        layoutOptionA = (LinearLayout) mView.findViewById(R.id.layout_problem_A);
        layoutOptionB = (LinearLayout) mView.findViewById(R.id.layout_problem_B);
        layoutOptionC = (LinearLayout) mView.findViewById(R.id.layout_problem_C);
        layoutQuestionSet = (LinearLayout) mView.findViewById(R.id.layout_problem);
        quesImage = (ImageView) mView.findViewById(R.id.img_test);

        txtQueNum = (CustomTextView) mView.findViewById(R.id.txtTestNum);
        txtQuesTitle = (CustomTextView) mView.findViewById(R.id.txtTestQuestion);

        txtOptionA = (TextView) mView.findViewById(R.id.txtStateA);
        imgOptionA = (ImageView) mView.findViewById(R.id.imgStateA);
        txtAnsOptionA = (TextView) mView.findViewById(R.id.txtProblemA);

        txtOptionB = (TextView) mView.findViewById(R.id.txtStateB);
        imgOptionB = (ImageView) mView.findViewById(R.id.imgStateB);
        txtAnsOptionB = (TextView) mView.findViewById(R.id.txtProblemB);

        txtOptionC = (TextView) mView.findViewById(R.id.txtStateC);
        imgOptionC = (ImageView) mView.findViewById(R.id.imgStateC);
        txtAnsOptionC = (TextView) mView.findViewById(R.id.txtProblemC);

        imgBack = (ImageView) mView.findViewById(R.id.buttonBackward);
        imgBack.setImageResource(R.drawable.test_backword);

        imgForward = (ImageView) mView.findViewById(R.id.buttonForward);
        imgForward.setImageResource(R.drawable.test_froward);
    }

    private void initClickableOptions(View mView) {
        layoutQuestionSet = (LinearLayout) mView.findViewById(R.id.layout_problem);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackBtnClick();
            }
        });
        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForwardClick();
            }
        });
    }


    /**
     * This method initializes components of the fragment
     */
    @Override
    protected void initializeComponents() {
        // Moves queIndex from -1 to 0 so the first question is drawn. With an empty list,
        // revisitQuestion steps it back to -1 and draws nothing.
        super.initializeComponents();
        ++queIndex;
        revisitQuestion(queIndex);
    }


    /**
     * Marks the right option with the tick icon and green text. It runs after the wrong mark, so
     * if rightOption and wrongOption name the same letter, the green mark wins.
     */
    private void setCorrectAnswer(int queIndex) {
        try {
            if (questionList.get(queIndex).rightOption.equalsIgnoreCase("A")) {
                imgOptionA.setVisibility(View.VISIBLE);
                imgOptionA.setImageResource(R.drawable.icon_right);
                txtAnsOptionA.setTextColor(getResources().getColor(R.color.green));
            }

            if (questionList.get(queIndex).rightOption.equalsIgnoreCase("B")) {
                imgOptionB.setVisibility(View.VISIBLE);
                imgOptionB.setImageResource(R.drawable.icon_right);
                txtAnsOptionB.setTextColor(getResources().getColor(R.color.green));
            }

            if (questionList.get(queIndex).rightOption.equalsIgnoreCase("C")) {
                imgOptionC.setVisibility(View.VISIBLE);
                imgOptionC.setImageResource(R.drawable.icon_right);
                txtAnsOptionC.setTextColor(getResources().getColor(R.color.green));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onBackBtnClick() {
        try {
            // The post-decrement compares the old value, so 3 becomes 2. At 0 the decrement gives
            // -1 and the condition resets it to 0, so the index never goes below the first
            // question.
            queIndex = queIndex-- > 0 ? queIndex : 0;
            revisitQuestion(queIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onForwardClick() {
        try {
            // The post-increment compares the old value, which this guard already keeps below the
            // size, so the index always grows by one. With 10 questions, 9 becomes 10;
            // revisitQuestion then steps it back to 9 and leaves the last question on screen.
            if (queIndex < questionList.size()) {
                queIndex = queIndex++ < questionList.size() ? queIndex : questionList.size() - 1;
                revisitQuestion(queIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws one question from scratch: it hides the indicators and turns the texts blue, then
     * sets the number and texts, the wrong mark, the right mark and finally the image. An index
     * past the end only moves queIndex back by one and leaves the screen unchanged.
     */
    private void revisitQuestion(int index) {
        try {
            if (index >= questionList.size()) {
                // past the last question: step the current index back
                queIndex = index - 1;
                return;
            }
            resetOptionStateIndicator();
            resetOptionTextColor();
            // Two-digit, one-based number: index 0 shows "01" and index 11 shows "12".
            txtQueNum.setText(String.format("%02d", index + 1));
            txtQuesTitle.setText(questionList.get(index).question);
            txtAnsOptionA.setText(questionList.get(index).option1);
            txtAnsOptionB.setText(questionList.get(index).option2);

            // Option C is shown only for three-option questions and hidden otherwise, so a
            // two-option question shows no leftover third answer.
            if (questionList.get(index).totalOptions == 3) {
                layoutOptionC.setVisibility(View.VISIBLE);
                txtAnsOptionC.setText(questionList.get(index).option3);
            } else {
                layoutOptionC.setVisibility(View.GONE);
            }

            // A null wrongOption leaves all three options without a red mark.
            if (questionList.get(index).wrongOption != null) {
                if (questionList.get(index).wrongOption.equalsIgnoreCase("A")) {
                    imgOptionA.setVisibility(View.VISIBLE);
                    imgOptionA.setImageResource(R.drawable.icon_wrong);
                    txtAnsOptionA.setTextColor(getResources().getColor(R.color.red));

                }

                if (questionList.get(index).wrongOption.equalsIgnoreCase("B")) {
                    imgOptionB.setVisibility(View.VISIBLE);
                    imgOptionB.setImageResource(R.drawable.icon_wrong);
                    txtAnsOptionB.setTextColor(getResources().getColor(R.color.red));
                }

                if (questionList.get(index).wrongOption.equalsIgnoreCase("C")) {
                    imgOptionC.setVisibility(View.VISIBLE);
                    imgOptionC.setImageResource(R.drawable.icon_wrong);
                    txtAnsOptionC.setTextColor(getResources().getColor(R.color.red));
                }

            }

            setCorrectAnswer(index);
            Picasso.with(getActivity()).load(questionList.get(index).questionImage).into(quesImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the option rows keep the same layout
     * from question to question.
     */
    private void resetOptionStateIndicator() {
        imgOptionA.setVisibility(View.INVISIBLE);
        imgOptionB.setVisibility(View.INVISIBLE);
        imgOptionC.setVisibility(View.INVISIBLE);
    }

    private void resetOptionTextColor() {
        txtAnsOptionA.setTextColor(getResources().getColor(R.color.blue));
        txtAnsOptionB.setTextColor(getResources().getColor(R.color.blue));
        txtAnsOptionC.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Removes this fragment through the parent activity's fragment manager; commit() schedules the
     * removal rather than running it at once.
     */
    public void removeFragment() {
        mParentActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
