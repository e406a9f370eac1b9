/*
 * Holds one question's ids, text, media and options, plus per-question flags for elimination,
 * answering and correctness. It has no methods or storage, so the code that uses it sets and reads
 * every field directly, and all the flags start false.
 */
package com.driver.apps.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ETestQuestionModel implements Serializable {

    public ArrayList<String> optionList;
    public String questionId;
    public String testLevelId;
    public String testListMapId;
    public String testTypeMapId;
    public String question;
    public String rightOption;
    public String wrongOption;
    public String option1;
    public String option2;
    public String option3;
    public String questionImage;
    public String questionVideo;
    public String testQuestionLevel;
    public int totalOptions;
    public String userId;

    public boolean isAEliminated = false;
    public boolean isBEliminated = false;
    public boolean isCEliminated = false;
    public boolean isAnswered = false;
    public boolean isCorrect = false;
}
