/*
 * Describes runtime permission requests: each constant carries a numeric code and supplies its
 * permission list, a required flag and a title. Both constants ask for write and read access to
 * external storage and are marked required.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.Manifest;

import kotlin.NoWhenBranchMatchedException;

public enum PermissionType {
    EXTERNAL_STORAGE_BACKUP_SIGNATURE (500),
    EXTERNAL_STORAGE_SHARE_IMAGE (501);


    private final int code;

    PermissionType(int code){
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Builds a new array on each call. The default branch cannot be reached with the two constants
     * and only throws for a constant added without a case.
     */
    public final String[] getPermissions() {
        switch (this) {
            case EXTERNAL_STORAGE_BACKUP_SIGNATURE:
                return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            case EXTERNAL_STORAGE_SHARE_IMAGE:
                return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final boolean isRequired() {
        switch (this) {
            case EXTERNAL_STORAGE_BACKUP_SIGNATURE:
            case EXTERNAL_STORAGE_SHARE_IMAGE:
                return true;

                default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final String getTitle() {
        switch (this) {
            case EXTERNAL_STORAGE_BACKUP_SIGNATURE:
            case EXTERNAL_STORAGE_SHARE_IMAGE:
                return "External Storage Permissions";
                default:
                throw new NoWhenBranchMatchedException();
        }
    }

}
