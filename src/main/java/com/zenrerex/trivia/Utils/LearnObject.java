/*
 * Holds one question's learning content: the question text, the current round and four numbered
 * slots. Each slot has a fact text, correct and wrong answer texts, jindex, dindex and
 * WrongAnswindex strings, an image string and a Bitmap. The class does no work of its own, and
 * each field is set and read independently through its accessor. So nothing keeps a slot's image
 * string and Bitmap in step or checks that all four slots are filled.
 */
package com.zenrerex.trivia.Utils;

import android.graphics.Bitmap;

public class LearnObject {
    /**
     * Every field starts null and stays null until its setter runs.
     */
    private String questionText;
    private String factText1;
    private String factText2;
    private String factText3;
    private String factText4;
    private String correctAnswTxt1;
    private String correctAnswTxt2;
    private String correctAnswTxt3;
    private String correctAnswTxt4;

    private String wrongAnswTxt1;
    private String wrongAnswTxt2;
    private String wrongAnswTxt3;
    private String wrongAnswTxt4;

    /**
     * The jindex and dindex values are kept as strings. The class does not parse them, so any
     * check that they are numeric falls to the caller.
     */
    private String jindex1;
    private String jindex2;
    private String jindex3;
    private String jindex4;

    private String dindex1;
    private String dindex2;
    private String dindex3;
    private String dindex4;

    /**
     * These four fields start with a capital letter, unlike the rest, but their accessors still
     * follow the getWrongAnswindexN and setWrongAnswindexN pattern.
     */
    private String WrongAnswindex1;
    private String WrongAnswindex2;
    private String WrongAnswindex3;
    private String WrongAnswindex4;

    /**
     * Each slot's image string and Bitmap are separate fields, and setting one neither derives nor
     * clears the other.
     */
    private String imageString1;
    private String imageString2;
    private String imageString3;
    private String imageString4;

    /**
     * The Bitmap fields hold the reference passed in, so the caller and this object share one
     * Bitmap. Recycling it elsewhere affects what getImageN returns.
     */
    private Bitmap image1;
    private Bitmap image2;
    private Bitmap image3;
    private Bitmap image4;

    /**
     * Boxed Integer, so getCurrRound returns null until setCurrRound runs.
     */
    private Integer currRound;

    public String getQuestionText() {
        return questionText;
    }
    public void setQuestionText(String questionText) { this.questionText = questionText; }

    public Integer getCurrRound() {
        return currRound;
    }
    public void setCurrRound(Integer currRound) {
        this.currRound = currRound;
    }

    /**
     * Slot 1 accessors cover the fact, image string, correct answer and wrong answer. Slots 2 to 4
     * below repeat the same four pairs with their own fields.
     */
    public String getFactText1() {
        return factText1;
    }
    public void setFactText1(String factText1) {
        this.factText1 = factText1;
    }
    public String getImageString1() {
        return imageString1;
    }
    public void setImageString1(String imageString1) {
        this.imageString1 = imageString1;
    }
    public String getCorrectAnswTxt1() {
        return correctAnswTxt1;
    }
    public void setCorrectAnswTxt1(String correctAnswTxt1) {
        this.correctAnswTxt1 = correctAnswTxt1;
    }
    public String getWrongAnswTxt1() {
        return wrongAnswTxt1;
    }
    public void setWrongAnswTxt1(String wrongAnswTxt1) {
        this.wrongAnswTxt1 = wrongAnswTxt1;
    }

    public String getFactText2() {
        return factText2;
    }
    public void setFactText2(String factText2) {
        this.factText2 = factText2;
    }
    public String getImageString2() {
        return imageString2;
    }
    public void setImageString2(String imageString2) {
        this.imageString2 = imageString2;
    }
    public String getCorrectAnswTxt2() {
        return correctAnswTxt2;
    }
    public void setCorrectAnswTxt2(String correctAnswTxt2) {
        this.correctAnswTxt2 = correctAnswTxt2;
    }
    public String getWrongAnswTxt2() {
        return wrongAnswTxt2;
    }
    public void setWrongAnswTxt2(String wrongAnswTxt2) {
        this.wrongAnswTxt2 = wrongAnswTxt2;
    }

    public String getFactText3() {
        return factText3;
    }
    public void setFactText3(String factText3) {
        this.factText3 = factText3;
    }
    public String getImageString3() {
        return imageString3;
    }
    public void setImageString3(String imageString3) {
        this.imageString3 = imageString3;
    }
    public String getCorrectAnswTxt3() {
        return correctAnswTxt3;
    }
    public void setCorrectAnswTxt3(String correctAnswTxt3) {
        this.correctAnswTxt3 = correctAnswTxt3;
    }
    public String getWrongAnswTxt3() {
        return wrongAnswTxt3;
    }
    public void setWrongAnswTxt3(String wrongAnswTxt3) {
        this.wrongAnswTxt3 = wrongAnswTxt3;
    }

    /**
     * Slot 4 is the last. There is no collection view over the slots, so code that walks them must
     * call each numbered accessor.
     */
    public String getFactText4() {
        return factText4;
    }
    public void setFactText4(String factText4) {
        this.factText4 = factText4;
    }
    public String getImageString4() {
        return imageString4;
    }
    public void setImageString4(String imageString4) {
        this.imageString4 = imageString4;
    }
    public String getCorrectAnswTxt4() {
        return correctAnswTxt4;
    }
    public void setCorrectAnswTxt4(String correctAnswTxt4) {
        this.correctAnswTxt4 = correctAnswTxt4;
    }
    public String getWrongAnswTxt4() {
        return wrongAnswTxt4;
    }
    public void setWrongAnswTxt4(String wrongAnswTxt4) {
        this.wrongAnswTxt4 = wrongAnswTxt4;
    }

    /**
     * The jindex and dindex accessors follow, paired per slot from 1 to 4.
     */
    public String getJindex1() {
        return jindex1;
    }
    public void setJindex1(String jindex1) {
        this.jindex1 = jindex1;
    }
    public String getDindex1() {
        return dindex1;
    }
    public void setDindex1(String dindex1) {
        this.dindex1 = dindex1;
    }

    public String getJindex2() {
        return jindex2;
    }
    public void setJindex2(String jindex2) {
        this.jindex2 = jindex2;
    }
    public String getDindex2() {
        return dindex2;
    }
    public void setDindex2(String dindex2) {
        this.dindex2 = dindex2;
    }

    public String getJindex3() {
        return jindex3;
    }
    public void setJindex3(String jindex3) {
        this.jindex3 = jindex3;
    }
    public String getDindex3() {
        return dindex3;
    }
    public void setDindex3(String dindex3) {
        this.dindex3 = dindex3;
    }

    public String getJindex4() {
        return jindex4;
    }
    public void setJindex4(String jindex4) {
        this.jindex4 = jindex4;
    }
    public String getDindex4() {
        return dindex4;
    }
    public void setDindex4(String dindex4) {
        this.dindex4 = dindex4;
    }

    /**
     * The setter parameters differ in case from these fields, so the plain assignment writes the
     * field without a this prefix.
     */
    public String getWrongAnswindex1() {
        return WrongAnswindex1;
    }
    public void setWrongAnswindex1(String wrongAnswindex1) {
        WrongAnswindex1 = wrongAnswindex1;
    }
    public String getWrongAnswindex2() {
        return WrongAnswindex2;
    }
    public void setWrongAnswindex2(String wrongAnswindex2) {
        WrongAnswindex2 = wrongAnswindex2;
    }
    public String getWrongAnswindex3() {
        return WrongAnswindex3;
    }
    public void setWrongAnswindex3(String wrongAnswindex3) {
        WrongAnswindex3 = wrongAnswindex3;
    }
    public String getWrongAnswindex4() {
        return WrongAnswindex4;
    }
    public void setWrongAnswindex4(String wrongAnswindex4) {
        WrongAnswindex4 = wrongAnswindex4;
    }

    /**
     * The Bitmap getters return the stored reference, or null if no setter has run.
     */
    public Bitmap getImage1() {  return image1; }

    public Bitmap getImage2() {  return image2; }
    public void setImage2(Bitmap image2) {
        this.image2 = image2;
    }

    public Bitmap getImage3() {  return image3; }
    public void setImage3(Bitmap image3) {
        this.image3 = image3;
    }

    public Bitmap getImage4() {  return image4; }
    public void setImage4(Bitmap image4) {
        this.image4 = image4;
    }

    /**
     * setImage1 sits after the other Bitmap accessors but sets slot 1 the same way.
     */
    public void setImage1(Bitmap image1) {
        this.image1 = image1;
    }

}
