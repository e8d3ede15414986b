package com.rensavio.Activities;

import app.ui.handlers.LoginRequestCallback;

/**
 * Reply handler of a request made from the login screen. ResultRunnable reports its result code
 * (411: the free account was already taken, -1: failure) on the screen of its parent request.
 */
public final class LoginCallback {
    public final LoginRequestCallback parent;

    public LoginCallback(LoginRequestCallback parent) {
        this.parent = parent;
    }

    /**
     * Holds the request whose screen LoginRefreshRunnable updates.
     */
    public static final class OwnerHolder {
        public final LoginRequestCallback parent;

        public OwnerHolder(LoginRequestCallback parent) {
            this.parent = parent;
        }
    }
}
