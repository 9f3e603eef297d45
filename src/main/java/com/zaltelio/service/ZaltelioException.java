/*
 * Unchecked exception carrying a push-service error message to listeners.
 */
package com.zaltelio.service;

public class ZaltelioException extends RuntimeException {
    public ZaltelioException(String message) {
        super(message);
    }
}
