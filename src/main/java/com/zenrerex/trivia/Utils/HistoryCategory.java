/*
 * Stores per-category figures for the user and a friend: category id, name, picture URL and raw
 * image bytes. It also holds two Integer point values for each side, mypoints and mytotalpoints
 * for the user, and friendpoints and friendtotalpoints for the friend. It only stores and returns
 * the values, and nothing here adds or compares the points.
 */
package com.zenrerex.trivia.Utils;

public class HistoryCategory {
    private String categoryID = null;
    private String categoryName = null;
    private String categoryPictureURL;
    /**
     * The Integer point fields are null until set, so unboxing one to int before its setter runs
     * throws NullPointerException.
     */
    private Integer mypoints;
    private Integer friendpoints;
    private Integer mytotalpoints;
    private Integer friendtotalpoints;
    private byte[] blob;

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String ID) {
        categoryID = ID;
    }

    /**
     * getmyPoints and setmyPoints read and write mypoints, though their casing differs from the
     * other accessors.
     */
    public Integer getmyPoints() {
        return mypoints;
    }

    public void setmyPoints(Integer points) {
        mypoints = points;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryPictureURL() {
        return categoryPictureURL;
    }

    public void setCategoryPictureURL(String categoryPictureURL) {
        this.categoryPictureURL = categoryPictureURL;
    }

    public Integer getFriendpoints() {
        return friendpoints;
    }

    public void setFriendpoints(Integer friendpoints) {
        this.friendpoints = friendpoints;
    }

    public Integer getMytotalpoints() {
        return mytotalpoints;
    }

    public void setMytotalpoints(Integer mytotalpoints) {
        this.mytotalpoints = mytotalpoints;
    }

    public Integer getFriendtotalpoints() {
        return friendtotalpoints;
    }

    public void setFriendtotalpoints(Integer friendtotalpoints) {
        this.friendtotalpoints = friendtotalpoints;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

}
