/*
 * Holds one question as a plain bean. Jackson fills the annotated fields from the keys questionId,
 * question, right_answer, image and answers, and ignores other keys. answersString has no
 * annotation, so Jackson binds it through its setter only from a key of that exact name. Getters
 * return fields as stored, so a missing key gives null.
 */
package com.driver.apps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One question of a test, as read from DrivingTestQuestion or from a test asset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Level {

    @JsonProperty("questionId")
    private String questionId;
    @JsonProperty("question")
    private String question;
    /**
     * The JSON key is right_answer, not the Java field name.
     */
    @JsonProperty("right_answer")
    private String rightAnswer;
    @JsonProperty("image")
    private String image;
    /**
     * Left null when the key is missing, so callers see null rather than an empty list.
     */
    @JsonProperty("answers")
    private List<String> answers;
    private String answersString;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public String getAnswersString() {
        return answersString;
    }

    public void setAnswersString(String answersString) {
        this.answersString = answersString;
    }
}
