/*
 * Holds one navigation entry's label and its notification text.
 */
package com.zenrerex.trivia.MainActivity;

public class NavigationItem
{
    private String mItemText;
    private String mNotif;

    public NavigationItem(String text, String notif) {
        mItemText = text;
        mNotif = notif;
    }

    public String getItemText()
    {
        return mItemText;
    }

    public void setItemText(String text)
    {
        mItemText  = text;
    }

    public String getNotifText(){
        return mNotif;
    }

    public void setNotifText(String notif){
        // A value of "0" is stored as empty text, so no zero count is kept; a null argument throws
        // here, while the constructor stores any value unchanged.
        if(notif.equals("0")){
            mNotif = "";
        } else{
            mNotif = notif;
        }
    }
}
