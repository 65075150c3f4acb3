/*
 * Holds one trivia question with its facts, an answer map and per-answer images. getAnswersText
 * and getCorrectAnswersText walk the same map and return its keys and values at matching indexes.
 * Both arrays take their length from facts.
 */
package com.zenrerex.trivia.Utils;

import android.graphics.Bitmap;

import java.util.Map;

public class Questions {

    private String question;
    private String[] facts;
    private  Map<String, String> answers;
    private Bitmap[] answerImages;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String[] getFacts() {
        return facts;
    }

    public void setFacts(String[] facts) {
        this.facts = facts;
    }

    public Map<String, String> getAnswers() {
        return answers;
    }

    public void setAnswers(Map<String, String> answers) {
        this.answers = answers;
    }

    public String[] getAnswersText() {
        // Sized by facts, so facts must be set and answers may hold no more entries than facts has
        // elements; with fewer entries the trailing slots stay null.
        String[] answersText = new String[facts.length];
        int i = 0;
        for (Map.Entry<String, String> pairs : answers.entrySet()) {
            answersText[i++] = pairs.getKey();
        }
        return answersText;
    }

    public String[] getCorrectAnswersText() {
        String[] correctanswersText = new String[facts.length];
        int i = 0;
        for (Map.Entry<String, String> pairs : answers.entrySet()) {
            correctanswersText[i++] = pairs.getValue();
        }
        return correctanswersText;
    }

    public Bitmap[] getAnswerImages() {
        return answerImages;
    }

    /**
     * No bounds check here, so position must fall within the images array.
     */
    public Bitmap getAnswerImage(int position) {
        return answerImages[position];
    }

    public void setAnswerImages(Bitmap[] answerImages) {
        this.answerImages = answerImages;
    }
}
