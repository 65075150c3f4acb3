/*
 * Holds one challenge row's data as plain fields with getters and setters, filled by other code
 * and read by ChallengeAdapter when it binds a row. Image data arrives as raw byte arrays. The
 * adapter decodes them and writes player bitmaps back through setP1Bitmap and setP2Bitmap. Getters
 * and setters pass references straight through, so byte arrays and bitmaps are shared, not copied.
 */
package com.zenrerex.trivia.Challenge;

import android.graphics.Bitmap;

public class ChallengeItem {
    /**
     * Encoded image bytes that the adapter decodes with BitmapFactory on each bind. Null leaves
     * the category image unchanged.
     */
    private byte[] categoryImageBlob;
    private String category_id;
    private String category_name;
    private String challengeID;
    private String challenge_level;
    /**
     * Row kind read by the adapter: 3 and 4 are headers, while 0 and 1 or 2 pick row backgrounds.
     * It must be set before binding, because intValue is called on it.
     */
    private Integer challenge_type;
    private String currentround;
    /**
     * Null until the adapter binds a row that has p1Blob set.
     */
    private Bitmap p1Bitmap;
    /**
     * Raw picture bytes; when non-null, the adapter decodes them on every bind.
     */
    private byte[] p1Blob;
    private String p1ID;
    /**
     * Not read by the adapter, which always labels player 1 as "You".
     */
    private String p1Name;
    private String p1Picture;
    private String p1Score;
    private Bitmap p2Bitmap;
    private byte[] p2Blob;
    private String p2ID;
    /**
     * Null makes the adapter hide the second player block.
     */
    private String p2Name;
    private String p2Picture;
    private String p2Score;
    private String rounds;
    private String roundsResults;
    /**
     * Seconds since the epoch; the adapter multiplies by 1000 to build a Date. Null skips the time
     * label entirely.
     */
    private Integer time;
    private Integer timeCurrRound;

    public String getCategory_name() {
        return this.category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public Integer getTime() {
        return this.time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getP1Name() {
        return this.p1Name;
    }

    public void setP1Name(String p1Name) {
        this.p1Name = p1Name;
    }

    public String getP1Picture() {
        return this.p1Picture;
    }

    public void setP1Picture(String p1Picture) {
        this.p1Picture = p1Picture;
    }

    public String getP1Score() {
        return this.p1Score;
    }

    public void setP1Score(String p1Score) {
        this.p1Score = p1Score;
    }

    public String getP2Name() {
        return this.p2Name;
    }

    public void setP2Name(String p2Name) {
        this.p2Name = p2Name;
    }

    public String getP2Picture() {
        return this.p2Picture;
    }

    public void setP2Picture(String p2Picture) {
        this.p2Picture = p2Picture;
    }

    public String getP2Score() {
        return this.p2Score;
    }

    public void setP2Score(String p2Score) {
        this.p2Score = p2Score;
    }

    public Integer getChallenge_type() {
        return this.challenge_type;
    }

    public void setChallenge_type(Integer challenge_type) {
        this.challenge_type = challenge_type;
    }

    public String getRounds() {
        return this.rounds;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public String getP1ID() {
        return this.p1ID;
    }

    public void setP1ID(String p1ID) {
        this.p1ID = p1ID;
    }

    public String getP2ID() {
        return this.p2ID;
    }

    public void setP2ID(String p2ID) {
        this.p2ID = p2ID;
    }

    public String getChallenge_level() {
        return this.challenge_level;
    }

    public void setChallenge_level(String challenge_level) {
        this.challenge_level = challenge_level;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getChallengeID() {
        return this.challengeID;
    }

    public void setChallengeID(String challengeID) {
        this.challengeID = challengeID;
    }

    public String getCurrentround() {
        return this.currentround;
    }

    public void setCurrentround(String currentround) {
        this.currentround = currentround;
    }

    public String getRoundsResults() {
        return this.roundsResults;
    }

    public void setRoundsResults(String roundsResults) {
        this.roundsResults = roundsResults;
    }

    public Bitmap getP1Bitmap() {
        return this.p1Bitmap;
    }

    public void setP1Bitmap(Bitmap p1Bitmap) {
        this.p1Bitmap = p1Bitmap;
    }

    public Bitmap getP2Bitmap() {
        return this.p2Bitmap;
    }

    public void setP2Bitmap(Bitmap p2Bitmap) {
        this.p2Bitmap = p2Bitmap;
    }

    /**
     * Returns the stored array itself, so changes made through it affect this item.
     */
    public byte[] getCategoryImageBlob() {
        return this.categoryImageBlob;
    }

    public void setCategoryImageBlob(byte[] categoryImageBlob) {
        this.categoryImageBlob = categoryImageBlob;
    }

    public Integer getTimeCurrRound() {
        return this.timeCurrRound;
    }

    public void setTimeCurrRound(Integer timeCurrRound) {
        this.timeCurrRound = timeCurrRound;
    }

    public byte[] getP1Blob() {
        return this.p1Blob;
    }

    public void setP1Blob(byte[] p1Blob) {
        this.p1Blob = p1Blob;
    }

    public byte[] getP2Blob() {
        return this.p2Blob;
    }

    public void setP2Blob(byte[] p2Blob) {
        this.p2Blob = p2Blob;
    }
}
