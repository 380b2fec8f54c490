/*
 * Holds the parsed to-do list reply: a status string, an error message read when the status is
 * Failure, and a file name. The fields have no setters and are filled by the Gson converter;
 * equality and hashing cover all three fields and are null-safe.
 */
package com.bridabex.whiteglove.net.service;

public final class ToDoListResult {
    private String status;
    private String errorMessage;
    private String fileName;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ToDoListResult)) {
            return false;
        }
        ToDoListResult other = (ToDoListResult) o;
        return (status == null ? other.status == null : status.equals(other.status))
                && (errorMessage == null ? other.errorMessage == null : errorMessage.equals(other.errorMessage))
                && (fileName == null ? other.fileName == null : fileName.equals(other.fileName));
    }

    @Override
    public int hashCode() {
        // Folds the field hashes as (s*31 + e)*31 + f, using 0 for a null field, so a result with
        // all fields null hashes to 0.
        int result = (status != null ? status.hashCode() : 0) * 31;
        result = (result + (errorMessage != null ? errorMessage.hashCode() : 0)) * 31;
        return result + (fileName != null ? fileName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ToDoListResult(status=" + status + ", errorMessage=" + errorMessage + ", fileName=" + fileName + ")";
    }
}
