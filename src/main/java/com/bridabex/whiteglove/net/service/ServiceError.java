/*
 * Immutable value holding one error message, which may be null; equality and hash code depend on
 * the message alone, and two null messages count as equal.
 */
package com.bridabex.whiteglove.net.service;

public final class ServiceError {
    private final String errorMessage;


    public ServiceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceError)) {
            return false;
        }
        ServiceError other = (ServiceError) o;
        return errorMessage == null ? other.errorMessage == null : errorMessage.equals(other.errorMessage);
    }

    @Override
    public int hashCode() {
        // Null maps to 0, consistent with equals treating two null messages as equal.
        return errorMessage != null ? errorMessage.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServiceError(errorMessage=" + errorMessage + ")";
    }
}
