package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the back end's app-version calls: the list of released versions lives in the
 * server's data ("versions"); Latest is the one with the highest version code.
 */
class VersionRoutes {

    static void register(BackendServer s) {
        s.route("GET", "/WhiteGlove/Version/History", request -> {
            JSONObject answer = new JSONObject();
            answer.put("versions", new JSONArray(newestFirst(s)));
            return BackendServer.Response.json(answer);
        });
        s.route("GET", "/WhiteGlove/Version/Latest", request -> {
            List<JSONObject> versions = newestFirst(s);
            if (versions.isEmpty())
                return BackendServer.Response.status(404, "No versions");
            return BackendServer.Response.json(versions.get(0));
        });
    }

    /** The versions, highest version code ("P" stripped) first. */
    static List<JSONObject> newestFirst(BackendServer s) {
        List<JSONObject> versions = new ArrayList<>();
        JSONArray all = s.data.optJSONArray("versions");
        for (int i = 0; all != null && i < all.length(); i++)
            versions.add(all.optJSONObject(i));
        versions.sort((a, b) -> Integer.compare(code(b), code(a)));
        return versions;
    }

    static int code(JSONObject version) {
        return Integer.parseInt(version.optString("versionCode", "0").replace("P", ""));
    }
}
