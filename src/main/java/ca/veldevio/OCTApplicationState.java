/*
 * Login states that OCTApplication derives from its stored token and login time.
 */
package ca.veldevio;

public enum OCTApplicationState {
    NOT_LOGGED_IN,
    LOGGED_IN
}
