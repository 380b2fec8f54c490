package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Locale;

/**
 * Stand-in routes for store photos and uploaded signatures (part of the back end's stand-in).
 * Images live in data.storeImages, one record each with its bytes (base64 JPEG):
 * {storeImageID, destinationCode (stores|owner|manager|districtManager), destinationId, storeId,
 * storeNumber, purpose, fileName, description, jpegBase64}; they are served at /Images/{fileName}.
 * Uploaded signatures go to data.signatures. A store's default photo and its people's photos are
 * written into its data.stores record (storeDefaultImage, ownerImageURL, ...). Every call but the
 * image files (which Picasso loads without the session) needs a session the server still takes.
 */
public class PhotoRoutes {

    static void register(BackendServer s) {
        // A store's photos: [{storeNumber, storeImages:[{storeImageID, imageURL, purpose}]}].
        s.route("GET", "/Store/{storeNumber}/Images", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONArray images = new JSONArray();
            JSONArray all = list(s, "storeImages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject image = all.getJSONObject(i);
                if (image.getString("destinationCode").equals("stores") && image.getString("storeNumber").equals(r.params.get("storeNumber")))
                    images.put(new JSONObject().put("storeImageID", image.getInt("storeImageID"))
                            .put("imageURL", imageUrl(s, image)).put("purpose", image.getString("purpose")));
            }
            return BackendServer.Response.json(new JSONArray().put(new JSONObject()
                    .put("storeNumber", r.params.get("storeNumber")).put("storeImages", images)));
        });

        // The image file itself (any ?width=&height= is answered with the stored image).
        s.route("GET", "/Images/{fileName}", r -> {
            JSONObject image = find(s, "fileName", r.params.get("fileName"));
            if (image == null)
                return BackendServer.Response.status(404, "No image " + r.params.get("fileName"));
            return new BackendServer.Response(200, Base64.getDecoder().decode(image.getString("jpegBase64")), "image/jpeg");
        });

        // An upload: the raw JPEG body becomes a new image of that store or person.
        s.route("POST", "/SaveImage/DestinationCode/{code}/DestinationId/{id}/Purpose/{purpose}/Extention/{ext}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            if (r.body.length == 0)
                return failure("The image is empty.");
            String code = r.params.get("code");
            int id = Integer.parseInt(r.params.get("id"));
            JSONObject store = null;
            if (code.equals("stores")) {
                store = store(s, "storeId", id);
                if (store == null)
                    return failure("Restaurant " + id + " not found.");
            }
            int imageId = nextImageId(s);
            JSONObject image = new JSONObject()
                    .put("storeImageID", imageId)
                    .put("destinationCode", code)
                    .put("destinationId", id)
                    .put("storeId", store == null ? -1 : id)
                    .put("storeNumber", store == null ? "" : store.getString("Number"))
                    .put("purpose", r.params.get("purpose"))
                    .put("fileName", code + "_" + id + "_" + imageId + "." + r.params.get("ext"))
                    .put("description", r.header("ImageDescription") == null ? "" : r.header("ImageDescription"))
                    .put("jpegBase64", Base64.getEncoder().encodeToString(r.body));
            list(s, "storeImages").put(image);
            if (store != null && r.params.get("purpose").equals("default"))
                setDefault(s, store, image);
            else if (!code.equals("stores"))
                setPersonImage(s, code, id, imageUrl(s, image));
            return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", ""));
        });

        s.route("POST", "/SetStoreDefaultImage/{storeId}/{imageId}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONObject store = store(s, "storeId", Integer.parseInt(r.params.get("storeId")));
            JSONObject image = find(s, "storeImageID", Integer.parseInt(r.params.get("imageId")));
            if (store == null || image == null || image.getInt("storeId") != store.getInt("storeId"))
                return failure("Image " + r.params.get("imageId") + " not found for restaurant " + r.params.get("storeId") + ".");
            setDefault(s, store, image);
            return BackendServer.Response.json(new JSONObject().put("status", "Success"));
        });

        s.route("GET", "/DeleteImage/DestinationCode/{code}/NameFile/{fileName}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONArray all = list(s, "storeImages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject image = all.getJSONObject(i);
                if (image.getString("destinationCode").equals(r.params.get("code")) && image.getString("fileName").equals(r.params.get("fileName"))) {
                    all.remove(i);
                    JSONObject store = store(s, "storeId", image.getInt("storeId"));
                    JSONArray defaults = store == null ? null : store.optJSONArray("storeDefaultImage");
                    if (defaults != null && defaults.length() > 0 && defaults.getJSONObject(0).getInt("storeImageID") == image.getInt("storeImageID"))
                        store.put("storeDefaultImage", new JSONArray());
                    return BackendServer.Response.json(new JSONObject().put("status", "Success"));
                }
            }
            return failure("Image " + r.params.get("fileName") + " not found.");
        });

        // A signature: the raw image body with the WG_* headers describing it.
        s.route("POST", "/WhiteGlove/Signature", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            if (r.body.length == 0)
                return failure("The signature is empty.");
            JSONObject signature = new JSONObject().put("imageBase64", Base64.getEncoder().encodeToString(r.body));
            // Header names arrive in any case: kept lower-case, without the WG_ prefix.
            for (String name : r.headers.keySet())
                if (name != null && name.toUpperCase(Locale.US).startsWith("WG_"))
                    signature.put(name.substring(3).toLowerCase(Locale.US), r.header(name));
            list(s, "signatures").put(signature);
            return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", ""));
        });
    }

    private static BackendServer.Response failure(String message) throws JSONException {
        return BackendServer.Response.json(new JSONObject().put("status", "Failure").put("errorMessage", message));
    }

    private static String imageUrl(BackendServer s, JSONObject image) throws JSONException {
        return s.url() + "/Images/" + image.getString("fileName");
    }

    private static JSONArray list(BackendServer s, String key) throws JSONException {
        if (!s.data.has(key))
            s.data.put(key, new JSONArray());
        return s.data.getJSONArray(key);
    }

    private static JSONObject find(BackendServer s, String key, Object value) throws JSONException {
        JSONArray all = list(s, "storeImages");
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).get(key)).equals(String.valueOf(value)))
                return all.getJSONObject(i);
        return null;
    }

    private static JSONObject store(BackendServer s, String key, int value) throws JSONException {
        JSONArray stores = list(s, "stores");
        for (int i = 0; i < stores.length(); i++)
            if (stores.getJSONObject(i).optInt(key, Integer.MIN_VALUE) == value)
                return stores.getJSONObject(i);
        return null;
    }

    private static int nextImageId(BackendServer s) throws JSONException {
        int max = 1000;
        JSONArray all = list(s, "storeImages");
        for (int i = 0; i < all.length(); i++)
            max = Math.max(max, all.getJSONObject(i).getInt("storeImageID"));
        return max + 1;
    }

    private static void setDefault(BackendServer s, JSONObject store, JSONObject image) throws JSONException {
        store.put("storeDefaultImage", new JSONArray().put(new JSONObject()
                .put("storeImageID", image.getInt("storeImageID")).put("imageURL", imageUrl(s, image))));
    }

    /** The photo of an owner, manager or district manager, on every store that person is in. */
    private static void setPersonImage(BackendServer s, String code, int id, String url) throws JSONException {
        JSONArray stores = list(s, "stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (store.optInt(code + "Id", Integer.MIN_VALUE) == id)
                store.put(code + "ImageURL", url);
        }
    }
}
