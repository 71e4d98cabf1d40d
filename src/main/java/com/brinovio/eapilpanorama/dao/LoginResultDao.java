/*
 * Read-only reply holding a code, a token and user details. There are no setters, so values come
 * only from code that fills the fields directly, and code stays 0 until then.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Login reply.
 */
public class LoginResultDao {
    private int code;
    private String token;
    private String nickname;
    private String phoneNum;
    private String email;
    private String pictureUrl;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
