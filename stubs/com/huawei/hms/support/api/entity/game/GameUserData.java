/*
 * Holds a player's displayName, playerId, isAuth and playerLevel, fixed at construction and each
 * read through its getter.
 */
package com.huawei.hms.support.api.entity.game;

/**
 * Stand-in for the HMS player account that a sign-in hands back (see HMSAgent).
 */
public class GameUserData {

    private final String displayName;
    private final String playerId;
    private final int isAuth;
    private final int playerLevel;

    public GameUserData(String displayName, String playerId, int isAuth, int playerLevel) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.isAuth = isAuth;
        this.playerLevel = playerLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }
}
