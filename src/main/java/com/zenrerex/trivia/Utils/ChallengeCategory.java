/*
 * Holds one challenge category: id, image path, update time, status, raw image bytes, a default
 * name and optional Spanish, Hebrew, Portuguese and Russian names. Callers fill it through
 * setters. getCategoryName(language) picks a localized name by language code and falls back to the
 * default name.
 */
package com.zenrerex.trivia.Utils;

public class ChallengeCategory {

    private String categoryId = null;
    private String imagePath = null;
    private String updateTime = null;
    private byte[] blob;
    private String defaultName = null;
    /**
     * The localized names start as empty strings, which getCategoryName treats as unset.
     * defaultName starts null, so a category whose default name was never set returns null.
     */
    private String nameES = "";
    private String namePT = "";
    private String nameHE = "";
    private String nameRU = "";

    private Integer status;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String ID) {
        categoryId = ID;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }
    public void setNameES(String nameES) {
        this.nameES = nameES;
    }
    public void setNameHE(String nameHE) {
        this.nameHE = nameHE;
    }
    public void setNamePT(String namePT) {
        this.namePT = namePT;
    }
    public void setNameRU(String nameRU) {
        this.nameRU = nameRU;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCategoryName() {
        return defaultName;
    }

    public String getCategoryName(String language) {
        // Codes are matched exactly and case-sensitively. "es" with nameES set returns nameES,
        // while "ES" or "fr" returns defaultName. A null language throws NullPointerException.
        return (language.equals("es")&&!nameES.equals("")) ? nameES
                : (language.equals("he")&&!nameHE.equals("")) ? nameHE
                : (language.equals("pt")&&!namePT.equals("")) ? namePT
                : (language.equals("ru")&&!nameRU.equals("")) ? nameRU
                : defaultName;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
}
