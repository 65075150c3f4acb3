/*
 * A plain bean with a public no-argument constructor; each field is null or false until its setter
 * runs, and each getter returns the stored value unchanged.
 */
package com.zenrerex.trivia.Utils;

import java.io.Serializable;

/**
 * Opponent passed between screens as a serializable extra. type is "fb", "inner" or null.
 */
public class Friend implements Serializable {
    private String id;
    private String name;
    private String pictureUrl;
    private String type;
    /**
     * Read through isRandom and written through setIsRandom; false unless set.
     */
    private boolean isRandom;

    public Friend() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public void setIsRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }
}
