/*
 * Holds one calendar's id, account name, account type and display name, with value equality and a
 * round trip to and from JSON. toJson writes the four fields under the keys id, accountName,
 * accountType and displayName, and the JSONObject constructor reads the same keys back, defaulting
 * any missing one to 0 or an empty string. Equality, hashing and toString all cover the same four
 * fields.
 */
package com.bridabex.whiteglove.bl.calendar;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class CalendarModel {
    private long id;
    private String accountName;
    private String accountType;
    private String displayName;

    public CalendarModel(long id, String accountName, String accountType, String displayName) {
        this.id = id;
        this.accountName = accountName;
        this.accountType = accountType;
        this.displayName = displayName;
    }

    public final long getId() {
        return this.id;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final String getAccountType() {
        return this.accountType;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", this.id);
            json.put("accountName", this.accountName);
            json.put("accountType", this.accountType);
            json.put("displayName", this.displayName);
            return json;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public CalendarModel(JSONObject json) {
        // Starts from placeholders, then overwrites each field; for {"id":5} the result has id 5
        // and three empty strings.
        this(0L, "", "", "");
        this.id = json.optLong("id", 0L);
        this.accountName = json.optString("accountName", "");
        this.accountType = json.optString("accountType", "");
        this.displayName = json.optString("displayName", "");
    }

    public final void setId(long id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CalendarModel) {
                CalendarModel other = (CalendarModel)o;
                boolean sameId = this.id == other.id;
                // Equal only when the id and all three strings match; a null string equals only
                // another null.
                if (sameId && Intrinsics.areEqual(this.accountName, other.accountName) && Intrinsics.areEqual(this.accountType, other.accountType) && Intrinsics.areEqual(this.displayName, other.displayName)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        long idValue = this.id;
        // Folds the 64-bit id into an int by xoring its two halves, then adds each string as
        // result * 31 + hash, using 0 for null; id 1 with three null strings gives 1 * 31 * 31 *
        // 31 = 29791.
        int result = ((int)(idValue ^ idValue >>> 32) * 31 + (this.accountName != null ? this.accountName.hashCode() : 0)) * 31;
        String value = this.accountType;
        int next = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.displayName;
        return next + (value != null ? value.hashCode() : 0);
    }

    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("CalendarModel(id=");
        long idValue = this.id;
        return builder.append(idValue).append(", accountName=").append(this.accountName).append(", accountType=").append(this.accountType).append(", displayName=").append(this.displayName).append(")").toString();
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
