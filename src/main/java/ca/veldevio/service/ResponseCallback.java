/*
 * Receives service replies: data tagged by operation, a resource-based error, or rejected
 * credentials.
 */
package ca.veldevio.service;

public interface ResponseCallback {
    void success(Object data, String operation);
    void error(int statusRes, String result);
    void errorCredentials();
}
