/*
 * Parses a server reply's "tests" array into question objects for one test list. The list, type
 * and level ids come from the caller rather than from the JSON, so every question built in one
 * call shares them. The answer options are gathered into optionArray.
 */
package com.driver.apps.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETestQuestion implements Serializable {

    public ArrayList<String> optionArray;
    public String questionId;
    public String testListMapId;
    public String testTypeMapId;
    public String question;
    public String rightOption;
    public String option1;
    public String option2;
    public String option3;
    public String questionImage;
    public String questionVideo;
    public String testQuestionLevel;

    public static ArrayList<ETestQuestion> parseQuestionListResponse(Context mContext, String testTypeId, String testListId, String testListLevel, JSONObject jsonObject) {
        ArrayList<ETestQuestion> questionListArr = new ArrayList<ETestQuestion>();
        try {
            // A missing "tests" array, or an entry that is not an object, throws into the catch,
            // which returns the questions built so far.
            JSONArray arrTests = jsonObject.optJSONArray("tests");
            if (arrTests.length() > 0) {
                for (int index = 0; index < arrTests.length(); index++) {
                    JSONObject objQuestion = arrTests.optJSONObject(index);
                    ETestQuestion eQuestion = new ETestQuestion();
                    eQuestion.testListMapId = testListId;
                    eQuestion.testTypeMapId = testTypeId;
                    eQuestion.questionId = objQuestion.optString("questionId");
                    eQuestion.question = objQuestion.optString("question");
                    // rightOption keeps the server's right_answer text unchanged.
                    eQuestion.rightOption = objQuestion.optString("right_answer");
                    eQuestion.questionImage = objQuestion.optString("image");
                    eQuestion.questionVideo = objQuestion.optString("video");
                    eQuestion.testQuestionLevel = testListLevel;
                    eQuestion.optionArray = new ArrayList<String>();
                    // Options are added in key order and only when the key is present, so
                    // optionArray holds 0 to 3 strings; a question with option1 and option3 gives
                    // two entries, with option3 at index 1. The option1 to option3 fields stay
                    // null here.
                    if (objQuestion.has("option1")) {
                        eQuestion.optionArray.add(objQuestion.optString("option1"));
                    }
                    if (objQuestion.has("option2")) {
                        eQuestion.optionArray.add(objQuestion.optString("option2"));
                    }
                    if (objQuestion.has("option3")) {
                        eQuestion.optionArray.add(objQuestion.optString("option3"));
                    }
                    questionListArr.add(eQuestion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return questionListArr;
    }
}
