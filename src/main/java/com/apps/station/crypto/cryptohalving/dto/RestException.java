package com.apps.station.crypto.cryptohalving.dto;

/**
 * Checked exception thrown by AbstractRest.get, which uses it for connection timeouts.
 */
public class RestException extends Exception{

    /**
     * Builds an exception with no message and no cause.
     */
    public RestException(){}

    /**
     * Constructs a new {@code RestException} with the current stack
     * trace and the specified detail message.
     */
    public RestException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code RestException} with the current stack trace
     * and the specified cause.
     *
     * @param throwable the cause.
     */
    public RestException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs a new {@code RestException} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause.
     */
    public RestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


}
