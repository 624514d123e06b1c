/*
 * Lists the session changes a screen can react to: expiry, login, logout.
 */
package com.evritix.obd.session;

public enum SessionEvent {
    SESSION_EXPIRED,
    LOGGED_IN,
    LOGOUT
}
