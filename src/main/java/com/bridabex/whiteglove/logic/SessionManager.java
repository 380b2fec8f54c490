/*
 * Keeps the session the server answers in WhiteGlovePreferences and answers every question about
 * it from there. Sign-in, refresh and password change go through ApiClient and storeSession, while
 * logOut and handleCredentialsChanged clear what isLoggedIn and isTimedOut read. The plan and role
 * checks only compare stored strings. Device values and files are AES-CBC, with a new random IV
 * stored ahead of each ciphertext, under one key made on first use. An instance holds only a
 * context, so any number may be created; the key and preferences are reached through the
 * application context.
 */
package com.bridabex.whiteglove.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed-in user's session: signing in, out and refreshing it with the back end, what the
 * user's plan and role allow, the idle timeout and the trial, and the encryption of the values and
 * files the app keeps on the device.
 *
 * The session the server answers is stored in WhiteGlovePreferences. A session the server no
 * longer takes is marked by its reason in the session-expired message (hasSessionToken), which the
 * sign-in screen shows.
 *
 * Plans: GOLD and TRIAL use the whole app; COPPER may only sign for evaluations; other plans may
 * only browse restaurant information; BRONZE (or none) may not sign in. Roles: FIELDCONSULTANT and
 * DA work in the field; DISTRICTMANAGER and MUO look on.
 */
public class SessionManager {

	/** The message of a session the server refused because the credentials changed on it. */
	public static final String CREDENTIALS_CHANGED = "Credentials changed on server";

	/**
	 * Paths relative to ApiClient's base address.
	 */
	static final String PATH_SIGN_IN = "/Account/SignIn";
	static final String PATH_REFRESH = "/Account/RefreshSession";
	static final String PATH_RESET_PASSWORD = "/Account/ResetPassword";
	static final String PATH_CHANGE_PASSWORD = "/Account/ChangePassword";

	// The screens a sign-in leads to, named rather than referenced: the session (which the
	// preferences use everywhere) does not depend on the screens.
	private static final String HOME_SCREEN = "com.bridabex.whiteglove.ui.WhiteGloveActivity";
	/**
	 * Both names must match the activity classes exactly; a renamed screen is not caught at
	 * compile time, and startActivity then throws ActivityNotFoundException.
	 */
	private static final String CHANGE_PASSWORD_SCREEN = "com.bridabex.whiteglove.ui.ChangePasswordActivity";

	// The data key lives in its own private preferences file, apart from the values it encrypts.
	private static final String KEY_FILE = "White_GLove_Keys";
	private static final String KEY_NAME = "dataKey";
	/**
	 * CBC with PKCS5 padding pads to 16-byte blocks and needs a 16-byte IV for each message.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	/**
	 * Static, so every SessionManager shares it: two threads that find no stored key cannot each
	 * generate and store a different one.
	 */
	private static final Object keyLock = new Object();

	private final Context context;

	public SessionManager(Context context) {
		this.context = context;
	}

	private WhiteGlovePreferences prefs() {
		// Passes the application context, so the preferences never receive an Activity this
		// manager may hold.
		return WhiteGlovePreferences.getInstance(context.getApplicationContext());
	}

	// ---------------------------------------------------------------- session with the server

	/**
	 * Signs in with the server. On success the session it answers is stored and true returned. A
	 * refusal returns false with the server's message in err (errorCode 200) and the account's plan
	 * stored when the answer names one; a failed call leaves the ApiClient's error in err.
	 */
	public Boolean validateCredentials(String email, String password, ErrorReporter err) {
		JSONObject body = new JSONObject();
		try {
			// Only the e-mail is trimmed; the password is sent exactly as typed.
			body.put("email", email.trim());
			body.put("password", password);
		} catch (JSONException e) {
			err.setError(e, "client", -1);
			return false;
		}
		ApiClient api = new ApiClient(context);
		api.post(PATH_SIGN_IN, body, null, err);
		// A connection failure or error status stops here, with ApiClient's error in err.
		if (err.hasError())
			return false;
		try {
			JSONObject answer = api.parseResponse(err);
			// A status other than Success (case ignored), or no status at all, counts as a
			// refusal.
			if (!answer.optString("status").equalsIgnoreCase("Success")) {
				// The plan is stored even on a refusal, so hasFullAccess and the other plan checks
				// then answer for that account's plan.
				if (answer.has("plan"))
					prefs().setSessionPlan(answer.getString("plan"));
				err.setMessage(answer.optString("errorMessage", "Invalid email or password"));
				return false;
			}
			// fcId and sessionToken are required; without them the catch below reports a client
			// error.
			storeSession(answer);
			WhiteGlovePreferences prefs = prefs();
			// The server's spelling of the e-mail wins over what was typed when the answer has
			// one.
			prefs.setFcEmail(answer.optString("email", email.trim()));
			prefs.setPreviousLogin(answer.optString("email", email.trim()));
			prefs.setFcPassword(password);
			return true;
		} catch (JSONException e) {
			err.setError(e, "client", -1);
			return false;
		}
	}

	/**
	 * Renews the stored session with the server (before uploads made outside ApiClient). A session
	 * the server no longer takes because the credentials changed leaves CREDENTIALS_CHANGED in
	 * err; one it ends for another reason logs the user out with the server's message.
	 */
	public void refreshSession(ErrorReporter err) {
		ApiClient api = new ApiClient(context);
		// An empty JSON body: the session is named only by the SessionToken header that open adds.
		api.post(PATH_REFRESH, new JSONObject(), null, err);
		if (err.hasError())
			return;
		try {
			JSONObject answer = api.parseResponse(err);
			if (!answer.optString("status").equalsIgnoreCase("Success")) {
				// Any refusal ends the session here, and the message becomes the session-expired
				// message, which also makes isLoggedIn false.
				String message = answer.optString("errorMessage", "Your session has expired");
				prefs().setSessionExpiredMessage(message);
				logOut();
				err.setMessage(message);
				return;
			}
			// A successful refresh replaces the whole stored session, including the token and
			// settings, and clears the session-expired message.
			storeSession(answer);
		} catch (JSONException e) {
			err.setError(e, "client", -1);
		}
	}

	/** Asks the server to e-mail a password reset; a refusal puts the server's message in err. */
	public Boolean resetPassword(String email, ErrorReporter err) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email.trim());
		} catch (JSONException e) {
			err.setError(e, "client", -1);
			return false;
		}
		// Only success matters here; the answer body itself is not used.
		return answeredSuccess(PATH_RESET_PASSWORD, body, err) != null;
	}

	/**
	 * Changes the signed-in user's password on the server; afterwards the new password and the
	 * session the server answers are the stored ones. A refusal puts the server's message in err.
	 */
	public Boolean changePassword(String oldPassword, String newPassword, ErrorReporter err) {
		JSONObject body = new JSONObject();
		try {
			body.put("oldPassword", oldPassword);
			body.put("newPassword", newPassword);
		} catch (JSONException e) {
			err.setError(e, "client", -1);
			return false;
		}
		JSONObject answer = answeredSuccess(PATH_CHANGE_PASSWORD, body, err);
		if (answer == null)
			return false;
		WhiteGlovePreferences prefs = prefs();
		prefs.setFcPassword(newPassword);
		// The stored token is replaced only when the answer carries one.
		if (answer.has("sessionToken"))
			prefs.setSessionToken(answer.optString("sessionToken"));
		return true;
	}

	/** Posts the body; the answer when its status is Success, else null with the reason in err. */
	private JSONObject answeredSuccess(String path, JSONObject body, ErrorReporter err) {
		ApiClient api = new ApiClient(context);
		api.post(path, body, null, err);
		if (err.hasError())
			return null;
		try {
			JSONObject answer = api.parseResponse(err);
			if (answer.optString("status").equalsIgnoreCase("Success"))
				return answer;
			err.setMessage(answer.optString("errorMessage", "The server refused the request"));
		} catch (JSONException e) {
			err.setError(e, "client", -1);
		}
		return null;
	}

	/** Stores the session of a sign-in or refresh answer under the names the app reads it by. */
	private void storeSession(JSONObject answer) throws JSONException {
		WhiteGlovePreferences prefs = prefs();
		// Only fcId and sessionToken are required (get throws when absent); every later field
		// falls back to "", false or 0.
		prefs.setFcId(answer.getInt("fcId"));
		prefs.setSessionToken(answer.getString("sessionToken"));
		prefs.setFcFirstName(answer.optString("firstName"));
		prefs.setFcLastName(answer.optString("lastName"));
		prefs.setFcImage(answer.optString("image"));
		String role = answer.optString("role");
		prefs.setSessionRole(role);
		JSONArray roles = answer.optJSONArray("roles");
		// Without a roles array the single role becomes a one-element array: role "DA" gives
		// ["DA"].
		prefs.setRolesJson(roles != null ? roles.toString() : new JSONArray().put(role).toString());
		prefs.setSessionPlan(answer.optString("plan"));
		prefs.setSessionTimeOut(answer.optInt("sessionTimeOut", 0));
		prefs.setClientTimeOut(answer.optBoolean("clientTimeOut", false));
		prefs.setClientExpirationDate(answer.optString("clientExpirationDate", ""));
		prefs.setPwdChangeRequired(answer.optBoolean("pwdChangeRequired", false));
		prefs.setIsSupervisor(answer.optBoolean("isSupervisor", false));
		// The current special evaluation criteria: a JSON array of {key, name, fromDate, toDate}.
		JSONArray criteria = answer.optJSONArray("evalSpecialCriteria");
		prefs.setEvalSpecialCriteriaJson(criteria != null ? criteria.toString() : "");
		// Clearing the message is what makes hasSessionToken false and lets isLoggedIn be true
		// again.
		prefs.setSessionExpiredMessage("");
		prefs.setLastServerRequestTimeStamp(System.currentTimeMillis());
		JSONObject settings = answer.optJSONObject("settings");
		if (settings != null)
			storeSettings(settings, prefs);
	}

	/** The user's settings the server keeps (time clock, alarms, tracking), where it sends them. */
	private void storeSettings(JSONObject s, WhiteGlovePreferences prefs) throws JSONException {
		// Each setting is stored only when the server sends its key, so a missing key keeps the
		// value the device had. A key of the wrong type throws JSONException out of storeSession.
		if (s.has("weekStartDay")) prefs.setWeekStartDay(s.getInt("weekStartDay"));
		if (s.has("overTimeWarnMinutes")) prefs.setOverTimeWarnMinutes(s.getInt("overTimeWarnMinutes"));
		if (s.has("overTimeMinutes")) prefs.setOverTimeMinutes(s.getInt("overTimeMinutes"));
		if (s.has("doubleTimeWarnMinutes")) prefs.setDoubleTimeWarnMinutes(s.getInt("doubleTimeWarnMinutes"));
		if (s.has("doubleTimeMinutes")) prefs.setDoubleTimeMinutes(s.getInt("doubleTimeMinutes"));
		if (s.has("breakWarnTimeMinutes")) prefs.setBreakWarnTimeMinutes(s.getInt("breakWarnTimeMinutes"));
		if (s.has("breakWarnNotTakenMinutes")) prefs.setBreakWarnNotTakenMinutes(s.getInt("breakWarnNotTakenMinutes"));
		if (s.has("breakLogOutTimeMinutes")) prefs.setBreakLogOutTimeMinutes(s.getInt("breakLogOutTimeMinutes"));
		if (s.has("lunchWarnTimeMinutes")) prefs.setLunchWarnTimeMinutes(s.getInt("lunchWarnTimeMinutes"));
		// The hour limits arrive as JSON numbers and are kept as floats.
		if (s.has("maxOvertimeHours")) prefs.setMaxOvertimeHours((float) s.getDouble("maxOvertimeHours"));
		if (s.has("maxOvertimeHoursWeek")) prefs.setMaxOvertimeHoursWeek((float) s.getDouble("maxOvertimeHoursWeek"));
		if (s.has("maxDoubletimeHours")) prefs.setMaxDoubletimeHours((float) s.getDouble("maxDoubletimeHours"));
		if (s.has("recurringAlarmEnabled")) prefs.setRecurringAlarmEnabled(s.getBoolean("recurringAlarmEnabled"));
		if (s.has("recurringAlarmFrequencyMinutes")) prefs.setRecurringAlarmFrequencyMinutes(s.getInt("recurringAlarmFrequencyMinutes"));
		if (s.has("overTimeAudibleAlert")) prefs.setOverTimeAudibleAlert(s.getBoolean("overTimeAudibleAlert"));
		if (s.has("doubleTimeAudibleAlert")) prefs.setDoubleTimeAudibleAlert(s.getBoolean("doubleTimeAudibleAlert"));
		if (s.has("overTimeDoubleTimePerDayCalculation")) prefs.setOverTimeDoubleTimePerDayCalculation(s.getBoolean("overTimeDoubleTimePerDayCalculation"));
		if (s.has("notifyDAWhenOvertimeReach")) prefs.setNotifyDAWhenOvertimeReach(s.getBoolean("notifyDAWhenOvertimeReach"));
		if (s.has("notifyDAWhenOvertimeReachEmails")) prefs.setNotifyDAWhenOvertimeReachEmails(s.getString("notifyDAWhenOvertimeReachEmails"));
		if (s.has("notifyDAWhenOvertimeReachSms")) prefs.setNotifyDAWhenOvertimeReachSms(s.getString("notifyDAWhenOvertimeReachSms"));
		if (s.has("notifyDAWhenDoubletimeReach")) prefs.setNotifyDAWhenDoubletimeReach(s.getBoolean("notifyDAWhenDoubletimeReach"));
		if (s.has("notifyDAWhenDoubletimeReachEmails")) prefs.setNotifyDAWhenDoubletimeReachEmails(s.getString("notifyDAWhenDoubletimeReachEmails"));
		if (s.has("notifyDAWhenDoubletimeReachSms")) prefs.setNotifyDAWhenDoubletimeReachSms(s.getString("notifyDAWhenDoubletimeReachSms"));
		if (s.has("showBreakButtonOnWG")) prefs.setShowBreakButtonOnWG(s.getBoolean("showBreakButtonOnWG"));
		if (s.has("showLunchButtonOnWG")) prefs.setShowLunchButtonOnWG(s.getBoolean("showLunchButtonOnWG"));
		if (s.has("timeSheetRoundOption")) prefs.setTimeSheetRoundOption(s.getBoolean("timeSheetRoundOption"));
		if (s.has("timeSheetRoundMinutes")) prefs.setTimeSheetRoundMinutes(s.getInt("timeSheetRoundMinutes"));
		if (s.has("tracking247")) prefs.setTracking247(s.getBoolean("tracking247"));
		if (s.has("trackingOnBreak")) prefs.setTrackingOnBreak(s.getBoolean("trackingOnBreak"));
		if (s.has("trackingOnLunch")) prefs.setTrackingOnLunch(s.getBoolean("trackingOnLunch"));
		if (s.has("trackingUpdateFreq")) prefs.setTrackingUpdateFrequency(s.getInt("trackingUpdateFreq"));
		if (s.has("locationAccuracyDistance")) prefs.setLocationAccuracyDistance(s.getInt("locationAccuracyDistance"));
		if (s.has("userAllowChangeLocationSettings")) prefs.setUserAllowChangeLocationSettings(s.getBoolean("userAllowChangeLocationSettings"));
	}

	/**
	 * After a successful sign-in: a password change the server asks for opens the change-password
	 * screen; otherwise the sign-in screen hands on to the home screen (an open home screen is
	 * reused, not stacked).
	 */
	public void handlePasswordChangeRequired() {
		Intent intent = new Intent();
		// Read from the session storeSession just wrote, so call this only after a successful
		// validateCredentials.
		if (prefs().getPwdChangeRequired()) {
			intent.setClassName(context, CHANGE_PASSWORD_SCREEN);
		} else {
			intent.setClassName(context, HOME_SCREEN);
			// CLEAR_TOP with SINGLE_TOP brings an existing home screen forward, closes the screens
			// above it, and delivers the intent through onNewIntent instead of recreating the
			// screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// Starting an activity from a context that is not an Activity requires NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The server no longer takes the session because the credentials changed: the user is logged
	 * out, and the sign-in screen says why.
	 */
	public void handleCredentialsChanged() {
		// Stored before logOut, which leaves the message as it is.
		prefs().setSessionExpiredMessage(CREDENTIALS_CHANGED);
		logOut();
	}

	/** Ends the session on this device; the last e-mail stays for the sign-in screen. */
	public void logOut() {
		WhiteGlovePreferences prefs = prefs();
		// -1 is what isLoggedIn reads as no user.
		prefs.setFcId(-1);
		prefs.setFcPassword("");
		prefs.setSessionToken("");
		// 0 fails isTimedOut's lastUse > 0 test, so a logged-out app never counts as timed out.
		prefs.setLastAppUseTimeStamp(0L);
	}

	/**
	 * Whether the session the app held was ended by the server (its reason is the session-expired
	 * message): the user has to sign in again.
	 */
	public boolean hasSessionToken() {
		return !prefs().getSessionExpiredMessage().equals("");
	}

	/** A user is signed in and the server has not ended the session. */
	public boolean isLoggedIn() {
		// Both must hold: a stored user id and no session-expired message. refreshSession and
		// handleCredentialsChanged set the message as well as clearing the id.
		return prefs().getFcId() != -1 && !hasSessionToken();
	}

	/**
	 * With the client timeout on, the app counts as idle too long once it has been left longer
	 * than the session timeout (minutes) the server gave.
	 */
	public boolean isTimedOut() {
		WhiteGlovePreferences prefs = prefs();
		if (!prefs.getClientTimeOut() || !isLoggedIn())
			return false;
		long lastUse = prefs.getLastAppUseTimeStamp();
		int minutes = prefs.getSessionTimeOut();
		// A lastUse of 0 (never recorded, or after logOut) or a timeout of 0 turns the check off.
		// With 30 minutes the limit is 1,800,000 ms, so a gap of 1,800,001 ms counts as timed out.
		return lastUse > 0 && minutes > 0
				&& System.currentTimeMillis() - lastUse > TimeUnit.MINUTES.toMillis(minutes);
	}

	/**
	 * Days until the account's expiration date from the server's sign-in answer (negative once
	 * passed), or -1 when the server gave none.
	 */
	public long getTrialDaysLeft() {
		String expiration = prefs().getClientExpirationDate();
		if (expiration.equals(""))
			return -1;
		try {
			// The expiration is read as a local midnight by a new formatter each call; a parse
			// failure returns -1, as a missing date does.
			Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiration);
			// Today is cut back to local midnight so both ends are midnights and their difference
			// is whole days.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// Rounding absorbs daylight-saving days of 23 or 25 hours: ten days across such a
			// change come out as 9.96 or 10.04 days, and both give 10. An expiration of today
			// gives 0.
			return Math.round((end.getTime() - today.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
		} catch (ParseException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- plan and role

	public String roleToDisplayName(String role) {
		// Known role codes get a display name; any other code is returned as it is.
		switch (role) {
			case "FIELDCONSULTANT":
				return "Field Consultant";
			case "DISTRICTMANAGER":
				return "District Manager";
			case "DA":
				return "Development Agent";
			case "MUO":
				return "Multi-Unit Owner";
			default:
				return role;
		}
	}

	/** The plan uses the whole app. */
	public boolean hasFullAccess() {
		String plan = prefs().getSessionPlan();
		// Exact, case-sensitive match on the stored plan.
		return plan.equals("GOLD") || plan.equals("TRIAL");
	}

	/** The plan includes the time sheet. */
	public boolean isTimeSheetAllowed() {
		return hasFullAccess();
	}

	/** The plan includes signing for evaluations. */
	public boolean isEvalEnabled() {
		return hasFullAccess() || prefs().getSessionPlan().equals("COPPER");
	}

	/** The user works in the field: takes restaurant photos and is located. */
	public boolean hasFieldAccess() {
		String role = prefs().getSessionRole();
		// Compares only the stored session role, not the roles list.
		return role.equals("FIELDCONSULTANT") || role.equals("DA");
	}

	/** A field user whose plan signs for evaluations: signatures and their log. */
	public boolean hasTimeTrackAccess() {
		// isAvailable applies the same test: a field role with a GOLD, TRIAL or COPPER plan.
		return hasFieldAccess() && isEvalEnabled();
	}

	/** May open an evaluation to work on it, not only view its signature. */
	public boolean canEdit() {
		// Needs a field role and GOLD or TRIAL, so COPPER field users can sign but not edit.
		return hasFieldAccess() && hasFullAccess();
	}

	/** May take on (reschedule) an available evaluation. */
	public boolean isAvailable() {
		return hasFieldAccess() && isEvalEnabled();
	}

	// ---------------------------------------------------------------- encryption on the device

	/** The values kept on the device (e-mail, password, session token) are stored encrypted. */
	public String encrypt(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new random IV each call, so the same value encrypts differently every time; the IV
			// is not secret and travels with the ciphertext.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, dataKey(), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// Layout: 16 IV bytes, then the ciphertext. "abc" (3 bytes) pads to one 16-byte block,
			// so out is 32 bytes and the Base64 text 44 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/** The reverse of encrypt; throws when the value was not encrypted with this app's key. */
	public String decrypt(String value) {
		try {
			// A Base64 error throws IllegalArgumentException, caught below with the cipher errors,
			// so every bad input ends as IllegalStateException.
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			// 16 bytes or fewer means no ciphertext block follows the IV.
			if (in.length <= IV_LENGTH)
				throw new IllegalStateException("Not an encrypted value");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The IV is the first 16 bytes and the rest is decrypted; a wrong key usually fails
			// the padding check in doFinal.
			cipher.init(Cipher.DECRYPT_MODE, dataKey(), new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Decryption failed", e);
		}
	}

	/** Writes an encrypted copy of the file at source to destination. */
	public void encryptFile(String source, String destination) {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		// Both streams close when the block ends, even on failure.
		try (InputStream in = new FileInputStream(source);
			 OutputStream out = new FileOutputStream(destination)) {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, dataKey(), new IvParameterSpec(iv));
			// The IV goes first, unencrypted, where decryptFile reads it; the encrypted content
			// follows.
			out.write(iv);
			// CipherInputStream encrypts as it is read and adds the final padded block at end of
			// input, so the file is never held in memory whole.
			copy(new CipherInputStream(in, cipher), out);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Encrypting " + source + " failed", e);
		}
	}

	/** Writes the plain copy of a file encrypted by encryptFile to destination. */
	public void decryptFile(String source, String destination) {
		try (InputStream in = new FileInputStream(source);
			 OutputStream out = new FileOutputStream(destination)) {
			byte[] iv = new byte[IV_LENGTH];
			// read may return fewer bytes than asked, so this loops until all 16 IV bytes are in;
			// end of file before that means the file is shorter than an IV.
			for (int read = 0, n; read < IV_LENGTH; read += n)
				if ((n = in.read(iv, read, IV_LENGTH - read)) < 0)
					throw new IOException("Not an encrypted file: " + source);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, dataKey(), new IvParameterSpec(iv));
			copy(new CipherInputStream(in, cipher), out);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Decrypting " + source + " failed", e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies until end of stream; neither stream is closed here.
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
	}

	/** The app's data key: made once per install and kept in the app's private storage. */
	private SecretKey dataKey() throws GeneralSecurityException {
		// The lock makes reading and creating the key one step within the process.
		synchronized (keyLock) {
			SharedPreferences keys = context.getApplicationContext().getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
			String stored = keys.getString(KEY_NAME, "");
			// When no key is stored yet, this is the install's first use, so a 256-bit key is made
			// and stored.
			if (stored.equals("")) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
				// commit writes synchronously, so the key is on disk before anything is encrypted
				// with it. Losing it would leave every stored value unreadable.
				keys.edit().putString(KEY_NAME, stored).commit();
			}
			// A 256-bit key is 32 bytes, or 44 Base64 characters.
			return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
		}
	}
}
