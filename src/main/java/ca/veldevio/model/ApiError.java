package ca.veldevio.model;

/**
 * A "fail" reply of the member services: the message and the error code it carries.
 */
public class ApiError {
    private final String message;
    /**
     * Numeric, unlike the text error codes of the SOAP replies.
     */
    private final int errorcode;

    public ApiError(String message, int errorcode) {
        this.message = message;
        this.errorcode = errorcode;
    }
}
