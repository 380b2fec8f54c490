/*
 * Holds one reading of a device clock next to the server clock and the difference between them,
 * and converts it to and from a JSON object; toJson and the JSON constructor use the same four
 * keys, so the output of one can be read back by the other.
 */
package com.bridabex.whiteglove.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceClockInfo {
    private int fcId;
    private long timeDifference;
    private String currentDeviceTime;
    private String currentServerTime;

    public DeviceClockInfo(int fcId, long timeDifference, String currentDeviceTime, String currentServerTime) {
        this.fcId = fcId;
        this.timeDifference = timeDifference;
        this.currentDeviceTime = currentDeviceTime;
        this.currentServerTime = currentServerTime;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fcId",fcId);
        json.put("timeDifference",timeDifference);
        json.put("currentDeviceTime",currentDeviceTime);
        json.put("currentServerTime",currentServerTime);
        return json;
    }
    /**
     * The strict getters throw JSONException when any of the four keys is missing or holds the
     * wrong type.
     */
    public DeviceClockInfo(JSONObject json) throws JSONException {
        this.fcId = json.getInt("fcId");
        this.timeDifference = json.getLong("timeDifference");
        this.currentDeviceTime = json.getString("currentDeviceTime");
        this.currentServerTime = json.getString("currentServerTime");
    }
}
