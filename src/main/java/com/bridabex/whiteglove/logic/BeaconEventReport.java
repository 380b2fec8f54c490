/*
 * Holds one beacon region event reported by a device, tagged with a field consultant id, the
 * beacon's minor value and the device's local time, and converts it to and from a JSON object.
 * toJson and the JSONObject constructor use the same four keys, and the event is stored as its
 * label, so a report written by one can be read back by the other.
 */
package com.bridabex.whiteglove.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconEventReport {

    private int fcId;
    private String beaconMinor;
    private String deviceDateTime;
    private EventType event;

    public String getBeaconMinor() {
        return beaconMinor;
    }

    @Override
    public String toString() {
        return "BeaconEventReport{" +
                "fcId=" + fcId +
                ", beaconMinor='" + beaconMinor + '\'' +
                ", currentDeviceTime='" + deviceDateTime + '\'' +
                ", event=" + event +
                '}';
    }

    public BeaconEventReport(int fcId, String beaconMinor, String deviceDateTime, EventType event) {
        this.fcId = fcId;
        this.beaconMinor = beaconMinor;
        this.deviceDateTime = deviceDateTime;
        this.event = event;
    }

    public BeaconEventReport(JSONObject o) throws JSONException {
        fcId = o.getInt("fcId");
        beaconMinor = o.getString("beaconMinor");
        deviceDateTime = o.getString("deviceDateTime");
        // Labels that match none of the constants become UNKNOWN_EVENT instead of failing the
        // parse.
        event = EventType.fromLabel(o.getString("eventName"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject returnVal = new JSONObject();
        returnVal.put("fcId", fcId);
        returnVal.put("beaconMinor", beaconMinor);
        returnVal.put("deviceDateTime", deviceDateTime);
        // Writes the label, for example "Entered Region", not the constant name, because the label
        // is what fromLabel expects when reading it back.
        returnVal.put("eventName", event.toString());
        return returnVal;
    }

    public enum EventType {
        ENTERED_REGION("Entered Region"),
        EXITED_REGION("Exited Region"),
        UNKNOWN_EVENT("Unknown Event");

        private final String label;

        private EventType(String label) {
            this.label = label;
        }
        /**
         * Scans all three constants in order; a null or unrecognised label matches none of them
         * and yields UNKNOWN_EVENT.
         */
        public static EventType fromLabel(String label) {
            for (EventType type : values()) {
                if (type.label.equals(label)) {
                    return type;
                }
            }
            return UNKNOWN_EVENT;
        }
        @Override
        public String toString() {
            return label;
        }
    }
}
