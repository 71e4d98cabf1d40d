/*
 * Write-only holder of the new nickname, null until set.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Nickname change request.
 */
public class UserNameDao {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
