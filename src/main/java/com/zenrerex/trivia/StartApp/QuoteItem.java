/*
 * Holds one quote record as plain mutable fields: the quote text, the author's name, an image URL
 * for the author, the author image as raw bytes, and an Integer flag. Each getter returns its
 * field as it is, and each setter stores its argument without checks.
 */
package com.zenrerex.trivia.StartApp;

public class QuoteItem {
    private String id;
    private String quote_txt;
    private String quote_author;
    private String quote_author_imgurl;
    /**
     * The getter hands out this same array, so a change made through it changes the stored image
     * bytes.
     */
    private byte[] quote_author_blob;
    /**
     * Boxed, so it stays null until setFlag is called.
     */
    private Integer flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuote_txt() {
        return quote_txt;
    }

    public void setQuote_txt(String quote_txt) {
        this.quote_txt = quote_txt;
    }

    public String getQuote_author() {
        return quote_author;
    }

    public void setQuote_author(String quote_author) {
        this.quote_author = quote_author;
    }

    public String getQuote_author_imgurl() {
        return quote_author_imgurl;
    }

    public void setQuote_author_imgurl(String quote_author_imgurl) {
        this.quote_author_imgurl = quote_author_imgurl;
    }

    public byte[] getQuote_author_blob() {
        return quote_author_blob;
    }

    public void setQuote_author_blob(byte[] quote_author_blob) {
        this.quote_author_blob = quote_author_blob;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
}
