/*
 * Stores username, password, phone, email and picUrl with getters and setters. id has no accessor
 * and stays 0 in objects built through this class.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * The signed-in user, one row; the key id is assigned by the database on save.
 */
public class UserInfoDao {
    private int id;
    private String username;
    /**
     * The password is kept exactly as given; nothing in this class transforms or clears it.
     */
    private String password;
    private String phone;
    private String email;
    private String picUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
