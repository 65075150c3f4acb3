/*
 * Holds one feed entry: who acted, their picture and name, the message, the call-to-action text
 * and numeric code, a time label and several identifiers. Most members just store and return a
 * value. setCtaCode parses its string argument into an Integer. The two-argument setTime turns an
 * item timestamp and a server timestamp into a label such as "3 Hours ago". FeedsAdapter reads
 * these values when it binds a row, so the code and actor name must be set before an item is
 * shown.
 */
package com.zenrerex.trivia.Feed;

import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedItem {

    private String id;
    private String ref;
    private String cta_time;
    private String actorId;
    private String actorName;
    /**
     * Kept as a ready Drawable so the adapter can put it straight into the avatar ImageView.
     */
    private Drawable actorPicture;
    private String feedId;
    private String actionId;
    private String text;
    private String ctaText;
    /**
     * Stays null until setCtaCode runs; the adapter switches on it, which unboxes it.
     */
    private Integer ctaCode;
    private String time;
    private String objectId;
    private String relevancy;

    public Drawable getActorPicture() {
        return actorPicture;
    }
    public void setActorPicture(Drawable actorPicture) {
        this.actorPicture = actorPicture;
    }

    public Integer getCtaCode() {
        return ctaCode;
    }
    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, so "61" gives 61
     * but "x" throws.
     */
    public void setCtaCode(String type) {
        this.ctaCode = Integer.parseInt(type);
    }

    public String getActorName() {
        return actorName;
    }
    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getActorId() {
        return actorId;
    }
    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

    public String getFeedId() {
        return feedId;
    }
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getActionId() {
        return actionId;
    }
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getRelevancy() {
        return relevancy;
    }
    public void setRelevancy(String relevancy) {
        this.relevancy = relevancy;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getCtaText() {
        return ctaText;
    }
    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getTime() {
        return time;
    }
    /**
     * Stores the text unchanged; a later call to the two-argument overload replaces it with a
     * relative label.
     */
    public void setTime(String dateString) {
        this.time = dateString;
    }
    /**
     * Turns the gap between the item time and the server time into a label. Both strings must
     * match the pattern below; otherwise the label stays as it was.
     */
    public void setTime(String dateString, String dateFromServer) {

        // The trailing z expects a time zone after the seconds, so a timestamp without one fails
        // to parse and the early return below applies.
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Date cdtvalue = null;
        Date servervalue = null;

        try  {
            cdtvalue = source.parse(dateString);
            servervalue = source.parse(dateFromServer);

        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The gap is server time minus item time in milliseconds; an item stamped after the server
        // time gives a negative gap, which falls into "Just now".
        long cdtfeedtime = cdtvalue.getTime();
        long servertime = servervalue.getTime();


        // The five ranges are contiguous and do not overlap, so exactly one branch assigns the
        // label.
        if(servertime - cdtfeedtime < 60000){this.time = "Just now";}

        if((servertime - cdtfeedtime > 59999) && (servertime - cdtfeedtime < 3600000))
        {
            // The cast binds to the difference before the division, which is fine here because the
            // gap is under 3600000; for example 150000 ms gives 2 and "2 Minutes ago".
            Integer minutes = (int)(servertime - cdtfeedtime)/60000;
            if(minutes == 1 ){this.time =  minutes.toString() +  " Minute ago";}
            else{this.time = minutes.toString() +  " Minutes ago";}
        }

        if((servertime - cdtfeedtime > 3599999)  && (servertime - cdtfeedtime < 86400000))
        {
            // For example 7200000 ms divided by 3600000 gives 2, so the label is "2 Hours ago".
            Integer hours = (int)(servertime - cdtfeedtime)/3600000;
            if(hours == 1 ){this.time = hours.toString() +  " Hour ago";}
            else{this.time = hours.toString() +  " Hours ago";}
        }

        if((servertime - cdtfeedtime > 86399999 ) && (servertime - cdtfeedtime < 604800000))
        {
            // The gap is below 604800000, so it still fits in an int; for example 90000000 ms
            // gives 1 and "1 Day ago".
            Integer days = (int)(servertime - cdtfeedtime)/86400000;
            if(days == 1 ){this.time = days.toString() +  " Day ago";}
            else{this.time = days.toString() +  " Days ago";}
        }

        // No upper range exists, so very old items are counted in weeks; for example 1300000000 ms
        // gives 2 and "2 Weeks ago".
        if(servertime - cdtfeedtime > 604799999)
        {
            // Divide before narrowing so large differences don't overflow int
            Integer weeks = (int)((servertime - cdtfeedtime)/604800000);
            if(weeks == 1 ){this.time = weeks.toString() +  " Week ago";}
            else{this.time = weeks.toString() +  " Weeks ago";}
        }
    }
    public String getObjectId() {
        return objectId;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getRef() {
        return ref;
    }
    public void setRef(String ref) {
        this.ref = ref;
    }
    /**
     * Returned exactly as stored; it never goes through the relative-label logic.
     */
    public String getCta_time() {
        return cta_time;
    }
    public void setCta_time(String cta_time) {
        this.cta_time = cta_time;
    }

}
