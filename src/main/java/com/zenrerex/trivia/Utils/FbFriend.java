/*
 * Holds one Facebook friend as an id, a name, a picture URL and two Integer flags.
 * FbFriendsWrapper sets isInvited and isInvitable to 0 or 1, and the class itself only stores
 * them.
 */
package com.zenrerex.trivia.Utils;

public class FbFriend {
    private String id;
    private String name;
    private String pictureUrl;
    /**
     * FbFriendsWrapper sets this to 1 when the friend's id is in the invited list fetched from the
     * game server, and leaves it 0 otherwise.
     */
    private Integer isInvited;
    private Integer isInvitable; // 1 = true , 0 = false

    public FbFriend() {}
    public FbFriend(String id, String name, String pictureUrl, Integer isInvited, Integer isInvitable) {
        super();
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.isInvited = isInvited;
        this.isInvitable = isInvitable;
    }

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

    public void setPictureUrl(String pictureurl) {
        this.pictureUrl = pictureurl;
    }

    public Integer getIsInvited() {
        return isInvited;
    }

    public void setIsInvited(Integer isInvited) {
        this.isInvited = isInvited;
    }

    public Integer getIsInvitable() {
        return isInvitable;
    }

    public void setIsInvitable(Integer isInvitable) {
        this.isInvitable = isInvitable;
    }
}
