package com.huawei.android.hms.agent;

import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

/**
 * Stand-in for the HMS agent's game sign-in, a sign-in service that no registry serves. The run
 * signs a player account in with setAccount; login answers later on the main thread, as the
 * service would, with that account, or with NO_ACCOUNT and no user when none is signed in.
 */
public final class HMSAgent {

    public static final class Game {

        public static final int NO_ACCOUNT = -1;

        private static GameUserData account = null;
        private static LoginHandler signedInHandler = null;

        public static void login(final LoginHandler handler, int requestCode) {
            final GameUserData user = account;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    signedInHandler = user == null ? null : handler;
                    handler.onResult(user == null ? NO_ACCOUNT : 0, user);
                }
            });
        }

        /**
         * Signs an account in on the service, or out with null. Switching to another account
         * while a game is signed in tells the last login's handler onChange().
         */
        public static void setAccount(GameUserData user) {
            final LoginHandler handler = signedInHandler;
            boolean switched = handler != null && user != null && user != account;
            account = user;
            if (user == null) {
                signedInHandler = null;
            }
            if (switched) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onChange();
                    }
                });
            }
        }
    }
}
