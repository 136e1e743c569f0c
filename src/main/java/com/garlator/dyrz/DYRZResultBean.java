/*
 * Plain holder for one authentication outcome: result code, message, the auth type that produced
 * it, a token and extra data. Every field starts as null until its setter runs, and authType is a
 * boxed Integer, so an unset type reads as null rather than 0.
 */
package com.garlator.dyrz;

public class DYRZResultBean {

    private String code;
    private String msg;
    private Integer authType;
    private String token;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
