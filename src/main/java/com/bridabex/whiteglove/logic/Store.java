/*
 * Holds one store's details: identity and address, coordinates, weekly open, ordering and delivery
 * hours, and payment and delivery options. Stores are built in two ways. The first streams a JSON
 * array with readList, creating a new Store per element and checking an AsyncTask for
 * cancellation. The second, fillFromJson, overwrites this instance's fields from a JSONObject such
 * as the one loadOrderingInfo fetches from the server or loads from its local cache.
 * loadOrderingInfo can return null, so callers need a null check before passing its result to
 * fillFromJson. The remaining helpers format prices, test card acceptance and reveal an icon view.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.view.View;
import android.widget.ImageView;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every field is a String or a primitive, so default Java serialization covers the whole object.
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing fields makes previously serialized instances unreadable.
 */
public class Store implements Serializable {
    /**
     * Text fields read by readList stay null when their key is absent and become "" when the value
     * cannot be read as a string. fillFromJson uses optString, which yields "" for a missing key.
     */
    public String key;
    public String name;
    public String address;
    public String city;
    public String state;
    public String zipCode;
    public String phoneNumber;
    /**
     * Coordinates default to 0 in readList when absent or unreadable. fillFromJson uses optDouble,
     * which gives NaN for a missing key, so the two fill paths differ on missing data.
     */
    public double latitude;
    public double longitude;
    public String timeZoneName;
    /**
     * Opening and closing values for each weekday, Sunday through Saturday, kept as raw integers
     * from the JSON. Both fill paths leave 0 when the key is missing or unreadable.
     */
    public int openSun;
    public int closeSun;
    public int openMon;
    public int closeMon;
    public int openTue;
    public int closeTue;
    public int openWed;
    public int closeWed;
    public int openThu;
    public int closeThu;
    public int openFri;
    public int closeFri;

    public int openSat;
    public int closeSat;

    /**
     * Flags read with nextBoolean or optBoolean fall back to false when missing or of another
     * type.
     */
    public boolean isBreakfastAllDay;
    public boolean isDriveThru;
    /**
     * Per-day ordering window, start and end, stored in the same integer form as the JSON supplies
     * and defaulting to 0.
     */
    public int orderStartSun;
    public int orderEndSun;
    public int orderStartMon;
    public int orderEndMon;
    public int orderStartTue;
    public int orderEndTue;
    public int orderStartWed;
    public int orderEndWed;
    public int orderStartThu;
    public int orderEndThu;
    public int orderStartFri;
    public int orderEndFri;
    public int orderStartSat;
    public int orderEndSat;
    /**
     * Per-day delivery window, start and end, with the same integer form and 0 default as the
     * ordering window.
     */
    public int deliveryStartSun;
    public int deliveryEndSun;
    public int deliveryStartMon;
    public int deliveryEndMon;
    public int deliveryStartTue;
    public int deliveryEndTue;
    public int deliveryStartWed;
    public int deliveryEndWed;
    public int deliveryStartThu;
    public int deliveryEndThu;
    public int deliveryStartFri;
    public int deliveryEndFri;
    public int deliveryStartSat;
    public int deliveryEndSat;
    public boolean onlineOrders;
    public boolean cashOrders;
    /**
     * Money and distance limits as doubles. readList stores 0 for a missing or unreadable value,
     * while fillFromJson leaves NaN for a missing key.
     */
    public double maxCashOrder;
    public boolean canDeliver;
    public double cashPickupDistance;
    public double deliveryDistance;
    public double deliveryMinimum;
    public double deliveryMaxCashOrder;
    public boolean creditOrders;
    /**
     * Free text that acceptsCreditCard searches by substring, so its exact spelling and separators
     * decide which card names match.
     */
    public String creditCardsAccepted;
    public boolean canDropOff;
    /**
     * Neither fill path sets this to true. fillFromJson resets it to false, and readList leaves
     * the default false.
     */
    public boolean loaded;

    /**
     * The receiver's fields are not touched; every element becomes a fresh Store. The stream is
     * decoded as UTF-8, and task is queried once per element and once per field, so it must be
     * non-null whenever the array is non-empty.
     */
    public List<Store> parseList(InputStream inputStream, AsyncTask<?, ?, ?> task) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        // The finally block closes the JsonReader, and with it the InputStreamReader and the
        // caller's stream, even when parsing throws.
        try {
            return readList(jsonReader, task);
        } finally {
            jsonReader.close();
        }
    }

    /**
     * Expects the input to be a single top-level array of objects; any other top-level value makes
     * beginArray throw. An empty array returns an empty list. Each object's keys are matched by
     * exact name; known keys are read with a type-specific call and unknown keys are skipped.
     */
    List<Store> readList(JsonReader reader, AsyncTask<?, ?, ?> task) throws IOException {
        List<Store> list = new ArrayList();
        // beginArray and the endArray below must bracket the loop, otherwise the reader's nesting
        // gets out of step and later calls throw IllegalStateException.
        reader.beginArray();

        while (reader.hasNext()) {
            // A cancellation seen between elements discards everything parsed so far and returns
            // null rather than a partial list, so callers must treat null as "cancelled".
            if (task.isCancelled()) {
                return null;
            }

            // A new Store per element, so fields not present in that JSON object keep Java
            // defaults: null strings, 0 numbers, false flags.
            Store store = new Store();
            reader.beginObject();

            while (reader.hasNext()) {
                // Cancellation is also checked before each field. Nulling store here is what tells
                // the code after the loop to skip endObject.
                if (task.isCancelled()) {
                    store = null;
                    break;
                }

                // Every branch must consume exactly one value after the name. If any branch left
                // the value unread, the next nextName call would hit a value instead of a name and
                // throw.
                switch (reader.nextName()) {
                    case "key":
                        // A value that cannot be read as the expected type, such as JSON null or a
                        // nested object, lands in the catch. The field gets its empty default and
                        // skipValue moves past the unread value, so one bad field never aborts the
                        // whole list.
                        try {
                            store.key = reader.nextString();
                        } catch (Exception e) {
                            store.key = "";
                            reader.skipValue();
                        }
                        break;
                    case "name":
                        try {
                            store.name = reader.nextString();
                        } catch (Exception e) {
                            store.name = "";
                            reader.skipValue();
                        }
                        break;
                    case "address":
                        try {
                            store.address = reader.nextString();
                        } catch (Exception e) {
                            store.address = "";
                            reader.skipValue();
                        }
                        break;
                    case "city":
                        try {
                            store.city = reader.nextString();
                        } catch (Exception e) {
                            store.city = "";
                            reader.skipValue();
                        }
                        break;
                    case "state":
                        try {
                            store.state = reader.nextString();
                        } catch (Exception e) {
                            store.state = "";
                            reader.skipValue();
                        }
                        break;
                    case "zipCode":
                        try {
                            store.zipCode = reader.nextString();
                        } catch (Exception e) {
                            store.zipCode = "";
                            reader.skipValue();
                        }
                        break;
                    case "phoneNumber":
                        try {
                            store.phoneNumber = reader.nextString();
                        } catch (Exception e) {
                            store.phoneNumber = "";
                            reader.skipValue();
                        }
                        break;
                    // Doubles accept any JSON number. For example, 40.7 is stored as is, and a
                    // string such as "abc" falls to the catch and leaves 0.
                    case "latitude":
                        try {
                            store.latitude = reader.nextDouble();
                        } catch (Exception e) {
                            store.latitude = 0;
                            reader.skipValue();
                        }
                        break;
                    case "longitude":
                        try {
                            store.longitude = reader.nextDouble();
                        } catch (Exception e) {
                            store.longitude = 0;
                            reader.skipValue();
                        }
                        break;
                    case "timeZoneName":
                        try {
                            store.timeZoneName = reader.nextString();
                        } catch (Exception e) {
                            store.timeZoneName = "";
                            reader.skipValue();
                        }
                        break;
                    // nextInt throws for a number with a fraction, such as 9.5, and then the field
                    // is set to 0 and the value skipped. A whole number, such as 900, is stored
                    // unchanged.
                    case "openSun":
                        try {
                            store.openSun = reader.nextInt();
                        } catch (Exception e) {
                            store.openSun = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeSun":
                        try {
                            store.closeSun = reader.nextInt();
                        } catch (Exception e) {
                            store.closeSun = 0;
                            reader.skipValue();
                        }
                        break;
                    case "openMon":
                        try {
                            store.openMon = reader.nextInt();
                        } catch (Exception e) {
                            store.openMon = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeMon":
                        try {
                            store.closeMon = reader.nextInt();
                        } catch (Exception e) {
                            store.closeMon = 0;
                            reader.skipValue();
                        }
                        break;
                    case "openTue":
                        try {
                            store.openTue = reader.nextInt();
                        } catch (Exception e) {
                            store.openTue = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeTue":
                        try {
                            store.closeTue = reader.nextInt();
                        } catch (Exception e) {
                            store.closeTue = 0;
                            reader.skipValue();
                        }
                        break;
                    case "openWed":
                        try {
                            store.openWed = reader.nextInt();
                        } catch (Exception e) {
                            store.openWed = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeWed":
                        try {
                            store.closeWed = reader.nextInt();
                        } catch (Exception e) {
                            store.closeWed = 0;
                            reader.skipValue();
                        }
                        break;
                    case "openThu":
                        try {
                            store.openThu = reader.nextInt();
                        } catch (Exception e) {
                            store.openThu = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeThu":
                        try {
                            store.closeThu = reader.nextInt();
                        } catch (Exception e) {
                            store.closeThu = 0;
                            reader.skipValue();
                        }
                        break;
                    case "openFri":
                        try {
                            store.openFri = reader.nextInt();
                        } catch (Exception e) {
                            store.openFri = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeFri":
                        try {
                            store.closeFri = reader.nextInt();
                        } catch (Exception e) {
                            store.closeFri = 0;
                            reader.skipValue();
                        }
                        break;
                    case "openSat":
                        try {
                            store.openSat = reader.nextInt();
                        } catch (Exception e) {
                            store.openSat = 0;
                            reader.skipValue();
                        }
                        break;
                    case "closeSat":
                        try {
                            store.closeSat = reader.nextInt();
                        } catch (Exception e) {
                            store.closeSat = 0;
                            reader.skipValue();
                        }
                        break;
                    // Booleans must be JSON true or false; a string like "true" or a number fails
                    // and falls back to false.
                    case "isBreakfastAllDay":
                        try {
                            store.isBreakfastAllDay = reader.nextBoolean();
                        } catch (Exception e) {
                            store.isBreakfastAllDay = false;
                            reader.skipValue();
                        }
                        break;
                    case "isDriveThru":
                        try {
                            store.isDriveThru = reader.nextBoolean();
                        } catch (Exception e) {
                            store.isDriveThru = false;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartSun":
                        try {
                            store.orderStartSun = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartSun = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndSun":
                        try {
                            store.orderEndSun = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndSun = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartMon":
                        try {
                            store.orderStartMon = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartMon = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndMon":
                        try {
                            store.orderEndMon = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndMon = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartTue":
                        try {
                            store.orderStartTue = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartTue = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndTue":
                        try {
                            store.orderEndTue = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndTue = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartWed":
                        try {
                            store.orderStartWed = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartWed = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndWed":
                        try {
                            store.orderEndWed = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndWed = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartThu":
                        try {
                            store.orderStartThu = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartThu = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndThu":
                        try {
                            store.orderEndThu = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndThu = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartFri":
                        try {
                            store.orderStartFri = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartFri = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndFri":
                        try {
                            store.orderEndFri = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndFri = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderStartSat":
                        try {
                            store.orderStartSat = reader.nextInt();
                        } catch (Exception e) {
                            store.orderStartSat = 0;
                            reader.skipValue();
                        }
                        break;
                    case "orderEndSat":
                        try {
                            store.orderEndSat = reader.nextInt();
                        } catch (Exception e) {
                            store.orderEndSat = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartSun":
                        try {
                            store.deliveryStartSun = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartSun = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndSun":
                        try {
                            store.deliveryEndSun = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndSun = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartMon":
                        try {
                            store.deliveryStartMon = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartMon = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndMon":
                        try {
                            store.deliveryEndMon = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndMon = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartTue":
                        try {
                            store.deliveryStartTue = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartTue = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndTue":
                        try {
                            store.deliveryEndTue = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndTue = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartWed":
                        try {
                            store.deliveryStartWed = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartWed = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndWed":
                        try {
                            store.deliveryEndWed = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndWed = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartThu":
                        try {
                            store.deliveryStartThu = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartThu = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndThu":
                        try {
                            store.deliveryEndThu = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndThu = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartFri":
                        try {
                            store.deliveryStartFri = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartFri = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndFri":
                        try {
                            store.deliveryEndFri = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndFri = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryStartSat":
                        try {
                            store.deliveryStartSat = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryStartSat = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryEndSat":
                        try {
                            store.deliveryEndSat = reader.nextInt();
                        } catch (Exception e) {
                            store.deliveryEndSat = 0;
                            reader.skipValue();
                        }
                        break;
                    case "onlineOrders":
                        try {
                            store.onlineOrders = reader.nextBoolean();
                        } catch (Exception e) {
                            store.onlineOrders = false;
                            reader.skipValue();
                        }
                        break;
                    case "cashOrders":
                        try {
                            store.cashOrders = reader.nextBoolean();
                        } catch (Exception e) {
                            store.cashOrders = false;
                            reader.skipValue();
                        }
                        break;
                    case "maxCashOrder":
                        try {
                            store.maxCashOrder = reader.nextDouble();
                        } catch (Exception e) {
                            store.maxCashOrder = 0;
                            reader.skipValue();
                        }
                        break;
                    case "canDeliver":
                        try {
                            store.canDeliver = reader.nextBoolean();
                        } catch (Exception e) {
                            store.canDeliver = false;
                            reader.skipValue();
                        }
                        break;
                    case "cashPickupDistance":
                        try {
                            store.cashPickupDistance = reader.nextDouble();
                        } catch (Exception e) {
                            store.cashPickupDistance = 0;
                            reader.skipValue();
                        }
                        break;
                    // These keys are read and thrown away. The read still has to happen, or the
                    // reader would stay parked on the value; on failure skipValue consumes it
                    // instead.
                    case "creditPickupDistance":
                        try {
                            reader.nextDouble();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "deliveryDistance":
                        try {
                            store.deliveryDistance = reader.nextDouble();
                        } catch (Exception e) {
                            store.deliveryDistance = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryCharge":
                        try {
                            reader.nextDouble();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "deliveryMinimum":
                        try {
                            store.deliveryMinimum = reader.nextDouble();
                        } catch (Exception e) {
                            store.deliveryMinimum = 0;
                            reader.skipValue();
                        }
                        break;
                    case "deliveryMaxCashOrder":
                        try {
                            store.deliveryMaxCashOrder = reader.nextDouble();
                        } catch (Exception e) {
                            store.deliveryMaxCashOrder = 0;
                            reader.skipValue();
                        }
                        break;
                    case "creditMinAmount":
                        try {
                            reader.nextDouble();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "creditOrders":
                        try {
                            store.creditOrders = reader.nextBoolean();
                        } catch (Exception e) {
                            store.creditOrders = false;
                            reader.skipValue();
                        }
                        break;
                    // The same read-and-discard handling applies to the preparation, timing and
                    // drop-off keys below; only canDropOff and creditCardsAccepted among them
                    // reach fields.
                    case "generalePrepTime":
                        try {
                            reader.nextInt();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "quantityPrepThreshold":
                        try {
                            reader.nextInt();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "quantityPrepTime":
                        try {
                            reader.nextInt();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "deliveryAvailable":
                        try {
                            reader.nextBoolean();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "deliveryTime":
                        try {
                            reader.nextInt();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "timeInterval":
                        try {
                            reader.nextInt();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "canDropOff":
                        try {
                            store.canDropOff = reader.nextBoolean();
                        } catch (Exception e) {
                            store.canDropOff = false;
                            reader.skipValue();
                        }
                        break;
                    case "dropOffCashOrders":
                        try {
                            reader.nextBoolean();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    case "dropOffApplyDeliveryCharge":
                        try {
                            reader.nextBoolean();
                        } catch (Exception e) {
                            reader.skipValue();
                        }
                        break;
                    // Read as a string, so acceptsCreditCard can later search it; a non-string
                    // value leaves "".
                    case "creditCardsAccepted":
                        try {
                            store.creditCardsAccepted = reader.nextString();
                        } catch (Exception e) {
                            store.creditCardsAccepted = "";
                            reader.skipValue();
                        }
                        break;
                    // Any key not listed above, including nested objects or arrays, is consumed
                    // whole by skipValue, so new server fields do not break parsing.
                    default:
                        reader.skipValue();
                        break;
                }
            }

            // a cancelled read leaves the object open
            if (store != null) {
                reader.endObject();
            }

            // After a cancelled object, store is null and null is appended. If that object still
            // has unread fields, the next outer check sees the cancelled task and returns null
            // from the whole method.
            list.add(store);
        }

        // Reached only when every element was read without an early return; the list keeps the
        // array's element order.
        reader.endArray();
        return list;
    }

    /**
     * Returns the store's ordering info as a JSONObject, or null with errorReporter holding a
     * message or error. When online, the server answer wins and refreshes the cache. When the
     * request fails or the device is offline, the cached copy is used only if it exists and
     * showMessage is true. Any thrown exception, from the request, cache access or JSON parsing,
     * is recorded through setError and yields null.
     */
    public JSONObject loadOrderingInfo(Context context, String storeNumber, ErrorReporter errorReporter, Boolean showMessage) {
        // Falls back to the cached ordering info when the server can't be used
        try {
            JsonCache cache = new JsonCache(context);
            // Checks the cache once up front, before any network call, so both the online-failure
            // and offline branches reuse the same answer. The -1 arguments are passed identically
            // to cacheExists, loadJson and saveJson, so all three address the same cache entry.
            Boolean cacheExists = cache.cacheExists(storeNumber, "ordering_info", -1, -1);

            ApiClient client = new ApiClient(context);
            client.cacheFallback = true;

            if (client.isOnline()) {
                // Pattern.quote makes the braces match literally, but the replacement text is
                // still parsed by replaceAll. A backslash or dollar sign in storeNumber is
                // therefore treated as an escape or group reference, not copied. The reporter
                // returned by get replaces the caller's reference, and the code below reads the
                // response body from its label.
                errorReporter = client.get("/stores/{storeNumber}".replaceAll(Pattern.quote("{storeNumber}"), storeNumber), errorReporter);
                if (errorReporter.hasError()) {
                    // Both this branch and the else reset the reporter first. On the cached path
                    // this clears the request error so the caller sees a success.
                    if (cacheExists && showMessage) {
                        errorReporter.reset();
                        String orderingInfoString = cache.loadJson(storeNumber, "ordering_info", -1, -1);
                        return new JSONObject(orderingInfoString);
                    } else {
                        errorReporter.reset();
                        // The message is set after reset, so the caller gets this text instead of
                        // the original request error.
                        errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                        return null;
                    }
                } else {
                    // The raw response is saved before it is parsed. If the body is not valid
                    // JSON, it is already cached, and the JSONException goes to the catch below.
                    cache.saveJson(errorReporter.label, storeNumber, "ordering_info", -1, -1);
                    return new JSONObject(errorReporter.label);
                }
            } else {
                // Offline, no request is made; the cache is the only source, under the same two
                // conditions as the failure branch.
                if (cacheExists && showMessage) {
                    String orderingInfoString = cache.loadJson(storeNumber, "ordering_info", -1, -1);
                    return new JSONObject(orderingInfoString);
                } else {
                    // After setting the message, this branch falls through to the final return
                    // null.
                    errorReporter.reset();
                    errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                }
            }
        } catch (Exception e) {
            // Records the exception on whichever reporter the variable currently holds, which is
            // the one returned by get if the request had already run.
            errorReporter.setError(e, "client", -1);
        }
        return null;
    }

    /**
     * Overwrites this object's fields from a single JSON object; orderingInfo must be non-null.
     * Missing keys never throw. optString gives "", optInt 0, optBoolean false and optDouble NaN,
     * and string values that look like numbers or booleans are converted by the opt methods.
     */
    public void fillFromJson(JSONObject orderingInfo) {
        key = orderingInfo.optString("key");
        name = orderingInfo.optString("name");
        address = orderingInfo.optString("address");
        city = orderingInfo.optString("city");
        state = orderingInfo.optString("state");
        zipCode = orderingInfo.optString("zipCode");
        phoneNumber = orderingInfo.optString("phoneNumber");
        // Reads menuCode without storing it; the object and this Store are unchanged by the call.
        orderingInfo.optString("menuCode");
        latitude = orderingInfo.optDouble("latitude");
        longitude = orderingInfo.optDouble("longitude");
        timeZoneName = orderingInfo.optString("timeZoneName");
        // optInt truncates fractional numbers, so 9.5 becomes 9 here. readList instead falls back
        // to 0 for such a value.
        openSun = orderingInfo.optInt("openSun");
        closeSun = orderingInfo.optInt("closeSun");
        openMon = orderingInfo.optInt("openMon");
        closeMon = orderingInfo.optInt("closeMon");
        openTue = orderingInfo.optInt("openTue");
        closeTue = orderingInfo.optInt("closeTue");
        openWed = orderingInfo.optInt("openWed");
        closeWed = orderingInfo.optInt("closeWed");
        openThu = orderingInfo.optInt("openThu");
        closeThu = orderingInfo.optInt("closeThu");
        openFri = orderingInfo.optInt("openFri");
        closeFri = orderingInfo.optInt("closeFri");
        openSat = orderingInfo.optInt("openSat");
        closeSat = orderingInfo.optInt("closeSat");
        loaded = false;
        // Runs after the seven open/close pairs are set and loaded is reset. It therefore sees
        // this object's new hours, while the ordering, delivery and payment fields below still
        // hold their earlier values. Its return value is not kept.
        StoreHours.isOpen24Hours(this);
        isBreakfastAllDay = orderingInfo.optBoolean("isBreakfastAllDay");
        isDriveThru = orderingInfo.optBoolean("isDriveThru");
        orderStartSun = orderingInfo.optInt("orderStartSun");
        orderEndSun = orderingInfo.optInt("orderEndSun");
        orderStartMon = orderingInfo.optInt("orderStartMon");
        orderEndMon = orderingInfo.optInt("orderEndMon");
        orderStartTue = orderingInfo.optInt("orderStartTue");
        orderEndTue = orderingInfo.optInt("orderEndTue");
        orderStartWed = orderingInfo.optInt("orderStartWed");
        orderEndWed = orderingInfo.optInt("orderEndWed");
        orderStartThu = orderingInfo.optInt("orderStartThu");
        orderEndThu = orderingInfo.optInt("orderEndThu");
        orderStartFri = orderingInfo.optInt("orderStartFri");
        orderEndFri = orderingInfo.optInt("orderEndFri");
        orderStartSat = orderingInfo.optInt("orderStartSat");
        orderEndSat = orderingInfo.optInt("orderEndSat");
        deliveryStartSun = orderingInfo.optInt("deliveryStartSun");
        deliveryEndSun = orderingInfo.optInt("deliveryEndSun");
        deliveryStartMon = orderingInfo.optInt("deliveryStartMon");
        deliveryEndMon = orderingInfo.optInt("deliveryEndMon");
        deliveryStartTue = orderingInfo.optInt("deliveryStartTue");
        deliveryEndTue = orderingInfo.optInt("deliveryEndTue");
        deliveryStartWed = orderingInfo.optInt("deliveryStartWed");
        deliveryEndWed = orderingInfo.optInt("deliveryEndWed");
        deliveryStartThu = orderingInfo.optInt("deliveryStartThu");
        deliveryEndThu = orderingInfo.optInt("deliveryEndThu");
        deliveryStartFri = orderingInfo.optInt("deliveryStartFri");
        deliveryEndFri = orderingInfo.optInt("deliveryEndFri");
        deliveryStartSat = orderingInfo.optInt("deliveryStartSat");
        deliveryEndSat = orderingInfo.optInt("deliveryEndSat");
        onlineOrders = orderingInfo.optBoolean("onlineOrders");
        cashOrders = orderingInfo.optBoolean("cashOrders");
        maxCashOrder = orderingInfo.optDouble("maxCashOrder");
        canDeliver = orderingInfo.optBoolean("canDeliver");
        cashPickupDistance = orderingInfo.optDouble("cashPickupDistance");
        // Keys with no matching field are looked up and discarded, mirroring the read-and-discard
        // branches in readList.
        orderingInfo.optDouble("creditPickupDistance");
        deliveryDistance = orderingInfo.optDouble("deliveryDistance");
        orderingInfo.optDouble("deliveryCharge");
        deliveryMinimum = orderingInfo.optDouble("deliveryMinimum");
        deliveryMaxCashOrder = orderingInfo.optDouble("deliveryMaxCashOrder");
        orderingInfo.optDouble("creditMinAmount");
        creditOrders = orderingInfo.optBoolean("creditOrders");
        // A missing key stores "" rather than null, so acceptsCreditCard's null guard only matters
        // for stores built by readList.
        creditCardsAccepted = orderingInfo.optString("creditCardsAccepted");
        // The key spelled here is generalPrepTime, while readList's switch uses generalePrepTime.
        // Neither value is stored, so the spelling does not affect any field.
        orderingInfo.optInt("generalPrepTime");
        orderingInfo.optInt("quantityPrepThreshold");
        orderingInfo.optInt("quantityPrepTime");
        orderingInfo.optBoolean("deliveryAvailable");
        orderingInfo.optInt("deliveryTime");
        orderingInfo.optInt("timeInterval");
        canDropOff = orderingInfo.optBoolean("canDropOff");
        orderingInfo.optBoolean("dropOffCashOrders");
        orderingInfo.optBoolean("dropOffApplyDeliveryCharge");
    }

    /**
     * The "0.00" pattern always prints two decimals, at least one integer digit and no grouping
     * separators. DecimalFormat rounds half-even, so 0.125 becomes "0.12" and 3.5 becomes "3.50".
     * The symbols come from the default locale.
     */
    public String formatPrice(double price) {
        DecimalFormat format = new DecimalFormat("0.00");

        // In locales whose decimal separator is a comma, 3.5 first formats as "3,50", and the
        // replace turns it into "$3.50". Negative prices keep the sign after the dollar, as
        // "$-2.00".
        return (new StringBuilder("$")).append(format.format(price)).toString().replace(',', '.');
    }

    /**
     * True only when credit orders are enabled and cardName occurs anywhere in
     * creditCardsAccepted. The test is a case-sensitive substring match: "Visa" matches
     * "Visa,Amex", and an empty cardName matches any non-null list.
     */
    public boolean acceptsCreditCard(String cardName) {
        boolean flag = false;

        if (creditOrders && creditCardsAccepted != null && creditCardsAccepted.contains(cardName)) {
            flag = true;
        }

        return flag;
    }

    /**
     * index must lie within imageViews, otherwise an ArrayIndexOutOfBoundsException is thrown
     * before anything changes.
     */
    public void showIcon(int resourceId, ImageView[] imageViews, int index) {
        // The image is set before the view is made visible, so the icon does not appear with stale
        // content.
        imageViews[index].setImageResource(resourceId);
        imageViews[index].setVisibility(View.VISIBLE);
    }
}
