package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the app's back end: its account calls (sign-in, session refresh, password reset
 * and change), on the field consultants of {@link BackendServer#data}. Sessions are kept in
 * data.sessions (token -> fcId); a changed password ends every session of the account; a reset
 * e-mail goes to data.outbox.
 */
public class AccountRoutes {

    static final String UNSUPPORTED_PLAN = "Your plan does not allow the use of White Glove";

    static void register(BackendServer s) {
        final JSONObject data = s.data;

        s.route("POST", "/Account/SignIn", request -> {
            JSONObject body = request.json();
            synchronized (data) {
                JSONObject fc = byEmail(data, body.optString("email"));
                if (fc == null || !fc.getString("password").equals(body.optString("password")))
                    return BackendServer.Response.json(failed("Invalid email or password"));
                String refusal = refusal(fc);
                if (refusal != null)
                    return BackendServer.Response.json(failed(refusal).put("plan", fc.optString("plan")));
                String token = UUID.randomUUID().toString();
                sessions(data).put(token, fc.getInt("fcId"));
                return BackendServer.Response.json(session(data, fc, token));
            }
        });

        s.route("POST", "/Account/RefreshSession", request -> {
            String token = request.header("SessionToken");
            synchronized (data) {
                JSONObject fc = bySession(data, token);
                if (fc == null)
                    return BackendServer.Response.status(401, "Credentials changed on server");
                String refusal = refusal(fc);
                if (refusal != null) {
                    sessions(data).remove(token);
                    return BackendServer.Response.json(failed(refusal));
                }
                return BackendServer.Response.json(session(data, fc, token));
            }
        });

        s.route("POST", "/Account/ResetPassword", request -> {
            JSONObject body = request.json();
            synchronized (data) {
                JSONObject fc = byEmail(data, body.optString("email"));
                if (fc == null)
                    return BackendServer.Response.json(failed("No account was found for this email address."));
                if (!data.has("outbox"))
                    data.put("outbox", new JSONArray());
                data.getJSONArray("outbox").put(new JSONObject()
                        .put("to", fc.getString("email"))
                        .put("subject", "Reset your White Glove password"));
                return BackendServer.Response.json(new JSONObject().put("status", "Success"));
            }
        });

        s.route("POST", "/Account/ChangePassword", request -> {
            String token = request.header("SessionToken");
            JSONObject body = request.json();
            synchronized (data) {
                JSONObject fc = bySession(data, token);
                if (fc == null)
                    return BackendServer.Response.status(401, "Credentials changed on server");
                if (!fc.getString("password").equals(body.optString("oldPassword")))
                    return BackendServer.Response.json(failed("The current password is incorrect."));
                String newPassword = body.optString("newPassword");
                if (newPassword.trim().isEmpty())
                    return BackendServer.Response.json(failed("The new password is empty."));
                fc.put("password", newPassword);
                fc.put("pwdChangeRequired", false);
                // The credentials changed: every session of the account ends but the caller's new one.
                JSONObject sessions = sessions(data);
                List<String> ended = new ArrayList<>();
                for (Iterator<String> keys = sessions.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (sessions.getInt(key) == fc.getInt("fcId"))
                        ended.add(key);
                }
                for (String key : ended)
                    sessions.remove(key);
                String newToken = UUID.randomUUID().toString();
                sessions.put(newToken, fc.getInt("fcId"));
                return BackendServer.Response.json(new JSONObject().put("status", "Success").put("sessionToken", newToken));
            }
        });
    }

    /** Why the account may not use the app (plan or ended trial), or null. */
    private static String refusal(JSONObject fc) {
        String plan = fc.optString("plan");
        if (plan.isEmpty() || plan.equals("BRONZE"))
            return UNSUPPORTED_PLAN;
        String expiration = fc.optString("clientExpirationDate");
        if (!expiration.isEmpty() && expiration.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0)
            return "Your trial period has ended";
        return null;
    }

    /**
     * The session answer: the account as stored, without its password, the token, and the special
     * evaluation criteria that have not ended yet, the soonest first.
     */
    private static JSONObject session(JSONObject data, JSONObject fc, String token) throws JSONException {
        JSONObject answer = new JSONObject(fc.toString());
        answer.remove("password");
        if (!answer.has("roles"))
            answer.put("roles", new JSONArray().put(fc.optString("role")));
        String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(new Date());
        List<JSONObject> current = new ArrayList<>();
        JSONArray criteria = data.optJSONArray("evalCriteria");
        for (int i = 0; criteria != null && i < criteria.length(); i++)
            if (criteria.getJSONObject(i).getString("toDate").compareTo(today) >= 0)
                current.add(criteria.getJSONObject(i));
        current.sort(Comparator.comparing(c -> c.optString("fromDate")));
        return answer.put("status", "Success").put("sessionToken", token).put("evalSpecialCriteria", new JSONArray(current));
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "Failed").put("errorMessage", message);
    }

    private static JSONObject sessions(JSONObject data) throws JSONException {
        if (!data.has("sessions"))
            data.put("sessions", new JSONObject());
        return data.getJSONObject("sessions");
    }

    static JSONObject byEmail(JSONObject data, String email) throws JSONException {
        JSONArray fcs = data.getJSONArray("fieldConsultants");
        for (int i = 0; i < fcs.length(); i++)
            if (fcs.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim()))
                return fcs.getJSONObject(i);
        return null;
    }

    /** The account of a session token, or null when the server no longer takes the token. */
    static JSONObject bySession(JSONObject data, String token) throws JSONException {
        if (token == null || !sessions(data).has(token))
            return null;
        int fcId = sessions(data).getInt(token);
        JSONArray fcs = data.getJSONArray("fieldConsultants");
        for (int i = 0; i < fcs.length(); i++)
            if (fcs.getJSONObject(i).getInt("fcId") == fcId)
                return fcs.getJSONObject(i);
        return null;
    }
}
