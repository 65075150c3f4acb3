/*
 * Carries one challenge record, made of a cid, an oppid, a response string and a status code. All
 * of them are null until set, and the class only stores and returns them without checking.
 */
package com.zenrerex.trivia.Utils;

public class ChallengeObject {

    private String cid = null;
    private String oppid = null;
    private String response = null;
    /**
     * Null until setStatus is called.
     */
    private Integer status ;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getOppid() {
        return oppid;
    }

    public void setOppid(String oppid) {
        this.oppid = oppid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
