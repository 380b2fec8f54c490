/*
 * Keeps the app's settings and session state in one private SharedPreferences file, reached
 * through a single process-wide instance of typed getters and setters. Each getter/setter pair
 * reads and writes one fixed key, and the getter supplies a default when the key is absent.
 * Setters either build an editor and call commit themselves or pass the key to the ActivityHelper
 * commit helpers. The email, password, previous login and session token go through SessionManager
 * encrypt/decrypt under a separate "Sec" key, and reading them first re-saves any leftover plain
 * value. A few numeric getters clamp out-of-range values, and the two event lists are stored as
 * JSON array strings that are rebuilt into objects on read.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.ui.util.ActivityHelper;
import com.bridabex.whiteglove.bl.calendar.CalendarModel;

/**
 * The constructor is private, so callers get the one shared instance through getInstance.
 */
public class WhiteGlovePreferences {

	/**
	 * Opened once in the constructor and shared by every accessor, so all keys below live in one
	 * namespace and any two accessors using the same key string see each other's writes.
	 */
	SharedPreferences	prefs;
	/**
	 * Context from the first getInstance call, kept only to build a SessionManager in the
	 * encrypted accessors; later calls with another Context do not replace it.
	 */
	Context				context;

	/**
	 * volatile makes a thread that sees a non-null sInstance also see its fields fully assigned,
	 * which the unlocked first check in getInstance depends on.
	 */
	private static volatile WhiteGlovePreferences	sInstance;
	private WhiteGlovePreferences(Context ctx) {
		context = ctx;
		// The file name fixes which store is read; opening a different name would give an empty
		// file and every getter would return its default. MODE_PRIVATE limits the file to this
		// app.
		prefs = ctx.getSharedPreferences("White_GLove_Prefs", Context.MODE_PRIVATE);
	}
	public static WhiteGlovePreferences getInstance(Context ctx) {

		// The unlocked check keeps every call after creation free of synchronization.
		if (sInstance == null) {

			synchronized (WhiteGlovePreferences.class) {

				// Checked again under the lock so two threads that both passed the first check do
				// not each build an instance.
				if (sInstance == null)
					sInstance = new WhiteGlovePreferences(ctx);
			}
		}
		// Returns the first instance built, whatever ctx this call passed.
		return sInstance;
	}
	public boolean isCrashExist(){
		// false until setCrashExist(true) has been committed.
		return prefs.getBoolean("CrashExist", false);
	}
	public void setCrashExist(boolean crashExist){
		SharedPreferences.Editor edt= prefs.edit();
		edt.putBoolean("CrashExist", crashExist);
		// commit writes synchronously, so the flag is on disk when this returns.
		edt.commit();
	}
	public int getFcId() {

		// -1 comes back when no id has ever been stored.
		return prefs.getInt("fcID", -1);

	}

	public void setFcId(int value) {

		ActivityHelper.commitInt(prefs, "fcID", value);

	}


	/**
	 * Reads nothing from the preferences and always returns the empty literal.
	 */
	public String getEmpty() {

		return "";

	}

	// A plain-text value left under the old key is moved to the encrypted key first.
	public String getFcEmail() {
		// A non-empty legacy plain value is handed to setFcEmail, which encrypts it into
		// fcEmailSec and blanks fcEmail in one commit, so this branch runs at most once per stored
		// value.
		String val = prefs.getString("fcEmail", "");
		if (!val.equals(""))
			this.setFcEmail(val);
		// Read only after the migration step so a value just moved from the plain key is picked up
		// here.
		val = prefs.getString("fcEmailSec", "");
		if (!val.equals(""))
		{

			// A fresh SessionManager is built from the stored context on each call; nothing is
			// cached between reads.
			SessionManager sm = new SessionManager(this.context);
			return sm.decrypt(val);

		}

		// Reached when fcEmailSec is absent or empty, which is also the state after
		// setFcEmail("").
		return "";

	}

	public void setFcEmail(String value) {
		SharedPreferences.Editor edt= prefs.edit();
		// The plain key is blanked on every write, so after any set the migration branch in the
		// getter sees "" and does nothing.
		edt.putString("fcEmail", "");

		// An empty value is stored unencrypted, so clearing leaves "" under the Sec key and the
		// getter returns "" without calling decrypt. A null value throws NullPointerException here
		// before anything is written.
		if (value.equals(""))
		{
			edt.putString("fcEmailSec", value);

		}
		else
		{
			SessionManager sm = new SessionManager(this.context);
			edt.putString("fcEmailSec", sm.encrypt(value));
		}
		// Blanking the plain key and writing the Sec key go out in the same commit.
		edt.commit();
	}

	public String getFcFirstName() {

		return prefs.getString("fcFirstName", "");

	}

	public void setFcFirstName(String value) {

		ActivityHelper.commitString(prefs, "fcFirstName", value);

	}

	public String getFcLastName() {

		return prefs.getString("fcLastName", "");

	}

	public void setFcLastName(String value) {

		ActivityHelper.commitString(prefs, "fcLastName", value);

	}

	// A plain-text value left under the old key is moved to the encrypted key first.
	public String getFcPassword() {
		// Same migration as the email: a plain fcPWD value is re-saved through setFcPassword,
		// which encrypts it and clears fcPWD.
		String val = prefs.getString("fcPWD", "");
		if (!val.equals("")) {

			this.setFcPassword(val);

		}
		// Re-read after the possible migration; an empty result means no password is stored.
		val = prefs.getString("fcPWDSec", "");
		if (!val.equals("")) {

			SessionManager sm = new SessionManager(this.context);
			return sm.decrypt(val);

		}

		return "";

	}

	public void setFcPassword(String value) {
		SharedPreferences.Editor edt= prefs.edit();
		// Clearing the plain key on every write keeps the getter's migration branch from firing
		// again.
		edt.putString("fcPWD", "");

		// "" is kept as "" so the getter can return it without decrypting; null would throw at
		// equals.
		if (value.equals(""))
		{
			edt.putString("fcPWDSec", value);

		}
		else
		{
			SessionManager sm = new SessionManager(this.context);
			edt.putString("fcPWDSec", sm.encrypt(value));
		}
		edt.commit();

	}

	// A plain-text value left under the old key is moved to the encrypted key first.
	public String getPreviousLogin() {
		// A plain previousLogin value left on disk is passed to setPreviousLogin, which moves it
		// to the encrypted key.
		String val = prefs.getString("previousLogin", "");
		if (!val.equals(""))
			this.setPreviousLogin(val);
		// Read after the migration so a just-moved value is decrypted and returned.
		val = prefs.getString("previousLoginSec", "");
		if (!val.equals(""))
		{
			SessionManager sm = new SessionManager(this.context);
			return sm.decrypt(val);
		}

		return "";
	}

	public void setPreviousLogin(String value) {
		SharedPreferences.Editor edt= prefs.edit();
		// The plain key is always cleared, whether the new value is empty or not.
		edt.putString("previousLogin", "");

		// Only non-empty values are encrypted; "" stays "" so a cleared login reads back as "".
		if (value.equals(""))
		{
			edt.putString("previousLoginSec", value);

		}
		else
		{
			SessionManager sm = new SessionManager(this.context);
			edt.putString("previousLoginSec", sm.encrypt(value));
		}
		edt.commit();

	}

	public String getFcImage() {

		// "" when no image has been saved.
		return prefs.getString("fcImage", "");

	}

	public void setFcImage(String value) {

		ActivityHelper.commitString(prefs, "fcImage", value);

	}

	public long getLastAppUseTimeStamp() {

		// 0L when no use time has been recorded yet.
		return prefs.getLong("lastAppUseTimeStamp", 0L);

	}

	public void setLastAppUseTimeStamp(long value) {

		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("lastAppUseTimeStamp", value);
		edt.commit();

	}

	public void setLastServerRequestTimeStamp(long value) {

		SharedPreferences.Editor edt = prefs.edit();
		// Written under its own key; this class reads it nowhere.
		edt.putLong("lastServerRequestTimeStamp", value);
		edt.commit();

	}

	public long getBreakChronoBase() {

		// The chronometer bases all default to 0 when unset.
		return prefs.getLong("breakChronoBase", 0);

	}

	public void setBreakChronoBase(long value) {

		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("breakChronoBase", value);
		edt.commit();

	}

	public long getHoursWorkedChronoBase() {

		return prefs.getLong("hoursWorkedChronoBase", 0);

	}

	public void setHoursWorkedChronoBase(long value) {

		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("hoursWorkedChronoBase", value);
		edt.commit();

	}

	public long getHoursWorkedActivityChronoBase() {

		return prefs.getLong("hoursWorkedActivityChronoBase", 0);

	}

	public void setHoursWorkedActivityChronoBase(long value) {

		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("hoursWorkedActivityChronoBase", value);
		edt.commit();

	}

	public String getHoursWorkedElapsedTime() {

		// Defaults to "00:00:00", so a reader gets a zero hh:mm:ss string rather than "" before
		// anything is saved.
		return prefs.getString("hoursWorkedElapsedTime", "00:00:00");

	}

	public void setHoursWorkedElapsedTime(String value) {

		ActivityHelper.commitString(prefs, "hoursWorkedElapsedTime", value);

	}

	public String getHoursWorkedActivityElapsedTime() {

		// Same zero default as the day total.
		return prefs.getString("hoursWorkedActivityElapsedTime", "00:00:00");

	}

	public void setHoursWorkedActivityElapsedTime(String value) {

		ActivityHelper.commitString(prefs, "hoursWorkedActivityElapsedTime", value);

	}

	public String getHoursWorkedBreak() {

		// Unlike the elapsed-time strings above, this one defaults to "".
		return prefs.getString("hoursWorkedBreak", "");

	}

	public void setHoursWorkedBreak(String value) {

		ActivityHelper.commitString(prefs, "hoursWorkedBreak", value);

	}

	public String getPreviousWorkdayHours() {

		// Zero hh:mm:ss default when no previous day has been stored.
		return prefs.getString("previousWorkdayHours", "00:00:00");

	}

	public void setPreviousWorkdayHours(String value) {

		ActivityHelper.commitString(prefs, "previousWorkdayHours", value);

	}

	public Boolean getTimeSheetRoundOption() {

		// The primitive from getBoolean is autoboxed, so this Boolean is never null; the same
		// holds for every Boolean getter here.
		return prefs.getBoolean("timeSheetRoundOption", false);

	}

	public String getVersionLastCheck() {

		return prefs.getString("versionLastCheck", "");

	}

    public void setSyncInBckg(Boolean val)
    {

        // The editor is created here and handed to ActivityHelper.commitBoolean with the value
        // first; its getter is getSyncInBckg near the end of the class.
        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "syncInBckg");

    }

	public void setVersionLastCheck(String value) {

		ActivityHelper.commitString(prefs, "versionLastCheck", value);

	}

	public String getVersionLastJson() {

		// Preference keys are case-sensitive, so any writer must use this exact spelling for the
		// value to be found.
		return prefs.getString("versionLastJSon", "");

	}

	public boolean isUploadsPending() {

		// false until some setter stores true.
		return prefs.getBoolean("uploadsPending", false);

	}

	public void setUploadsPending(boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean("uploadsPending", value);
		edt.commit();

	}

	/**
	 * Whether photo and signature uploads are switched off; nothing is queued or sent while set.
	 */
	public boolean isUploadDisabled() {

		// Defaults to false, so uploads count as enabled until the key is written.
		return prefs.getBoolean("uploadDisabled", false);

	}

	public void setLastUploadTime(long value) {

		SharedPreferences.Editor edt = prefs.edit();
		// Stored as a long under its own key.
		edt.putLong("lastUploadTime", value);
		edt.commit();

	}

	public Long getServerToDeviceTimeDifference() {
		// Starts as null so that a missing key yields null rather than 0.
		Long serverToDeviceTimeDifference = null;
		// contains is checked first because getLong needs a default; this lets a stored difference
		// of 0 be told apart from no difference ever stored.
		if (prefs.contains("serverToDeviceTimeDifference"))
			serverToDeviceTimeDifference = prefs.getLong("serverToDeviceTimeDifference", 0);
		return serverToDeviceTimeDifference;
	}

	public void setServerToDeviceTimeDifference(Long value) {
		SharedPreferences.Editor edt = prefs.edit();
		// Passing null removes the key, so the getter returns null again; any other value,
		// including 0, is stored.
		if (value == null)
			edt.remove("serverToDeviceTimeDifference");
		else
			edt.putLong("serverToDeviceTimeDifference", value);
		edt.commit();
	}

	public void setUploadsAlarmTime(String value) {

		ActivityHelper.commitString(prefs, "uploadsAlarmTime", value);

	}

	public String getUploadsAlarmTime() {

		// "" when no alarm time is stored.
		return prefs.getString("uploadsAlarmTime", "");

	}

	public String getRolesJson() {

		// Without a stored value this returns a one-element JSON array string, not "".
		return prefs.getString("rolesJson", "[\"FIELDCONSULTANT\"]");

	}

	public void setRolesJson(String value) {

		ActivityHelper.commitString(prefs, "rolesJson", value);

	}

	public String getSessionRole() {

		return prefs.getString("sessionRole", "");

	}

	public void setSessionRole(String value) {

		ActivityHelper.commitString(prefs, "sessionRole", value);

	}

	public String getSessionPlan() {
		// The default argument only covers a missing key; the equals check also maps a stored ""
		// to "TRIAL".
		String val = prefs.getString("sessionPlan", "TRIAL");
		if (val.equals(""))
			return "TRIAL";
		return val;

	}

	public void setSessionPlan(String value) {

		ActivityHelper.commitString(prefs, "sessionPlan", value);

	}

	// A plain-text value left under the old key is moved to the encrypted key first.
	public String getSessionToken() {
		// A non-empty token under the legacy plain key is moved into sessionTokenSec by
		// setSessionToken before the encrypted read.
		String val = prefs.getString("sessionToken", "");
		if (!val.equals("")) {
			this.setSessionToken(val);
		}
		// Re-read after the possible migration; empty means no token is stored.
		val = prefs.getString("sessionTokenSec", "");
		if (!val.equals("")) {

			SessionManager sm = new SessionManager(this.context);
			return sm.decrypt(val);

		}

		return "";

	}

	public void setSessionToken(String value) {
		SharedPreferences.Editor edt= prefs.edit();
		// Blanking the plain key on every write stops the getter's migration branch from running
		// again.
		edt.putString("sessionToken", "");

		// An empty token is stored as "" so logout-style clears read back as "" without
		// decrypting.
		if (value.equals(""))
		{
			edt.putString("sessionTokenSec", value);

		}
		else
		{
			SessionManager sm = new SessionManager(this.context);
			edt.putString("sessionTokenSec", sm.encrypt(value));
		}
		edt.commit();

	}

	public int getWeekStartDay() {

		// 0 when never set; the class does not interpret the number.
		return prefs.getInt("weekStartDay", 0);

	}

	public void setWeekStartDay(int value) {

		ActivityHelper.commitInt(prefs, "weekStartDay", value);

	}

	public int getSessionTimeOut() {

		// 0 when no timeout has been stored.
		return prefs.getInt("sessionTimeOut", 0);

	}

	public void setSessionTimeOut(int value) {

		ActivityHelper.commitInt(prefs, "sessionTimeOut", value);

	}

	public Boolean getClientTimeOut() {

		// false until setClientTimeOut stores true.
		return prefs.getBoolean("clientTimeOut", false);

	}

	public void setClientTimeOut(Boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "clientTimeOut");

	}

	public String getSessionExpiredMessage() {

		return prefs.getString("sessionExpiredMessage", "");

	}

	public void setSessionExpiredMessage(String value) {

		ActivityHelper.commitString(prefs, "sessionExpiredMessage", value);

	}

	public String getLastActivityEval() {

		return prefs.getString("lastActivityEval", "");

	}

	public void setLastActivityEval(String value) {

		ActivityHelper.commitString(prefs, "lastActivityEval", value);

	}

	public String getEvalSpecialCriteriaJson() {

		return prefs.getString("evalSpecialCriteriaJson", "");

	}

	public void setEvalSpecialCriteriaJson(String value) {

		ActivityHelper.commitString(prefs, "evalSpecialCriteriaJson", value);

	}

	public String getEvalSigMissing() {

		return prefs.getString("evalSigMissing", "");

	}

	public void setEvalSigMissing(String value) {

		ActivityHelper.commitString(prefs, "evalSigMissing", value);

	}

	public int getStoreFilterFlags() {

		// Whole flag set kept as one int, 0 when never stored.
		return prefs.getInt("storeFilterFlags", 0);

	}

	public void setStoreFilterFlags(int value) {

		ActivityHelper.commitInt(prefs, "storeFilterFlags", value);

	}

	public String getJsonMonthLastCache() {

		// "" when no cached month JSON exists.
		return prefs.getString("jsonMonthLastCache", "");

	}

	public void setJsonMonthLastCache(String value) {

		ActivityHelper.commitString(prefs, "jsonMonthLastCache", value);

	}

	public void setJsonCacheSyncError(String value) {

		ActivityHelper.commitString(prefs, "jsonCacheSyncError", value);

	}

	public String getJsonCacheSyncError() {

		// "" when no sync error has been recorded.
		return prefs.getString("jsonCacheSyncError", "");

	}

	public void setEvalReportLastCache(String value) {

		ActivityHelper.commitString(prefs, "evalReportLastCache", value);

	}

	
	public String getStoreProfileSyncError() {

		// "" when no store profile sync error is stored.
		return prefs.getString("storeProfileSyncError", "");

	}

	public void setStoreProfileSyncError(String value) {

		ActivityHelper.commitString(prefs, "storeProfileSyncError", value);

	}

	
	
	public String getReducedEvaluationTo() {

		// Each From/To pair below stores two strings under separate keys, each defaulting to "",
		// so either end can be missing alone.
		return prefs.getString("reducedEvaluationTo", "");

	}

	public void setReducedEvaluationTo(String value) {

		ActivityHelper.commitString(prefs, "reducedEvaluationTo", value);

	}

	public String getReducedEvaluationFrom() {

		return prefs.getString("reducedEvaluationFrom", "");

	}

	public void setReducedEvaluationFrom(String value) {

		ActivityHelper.commitString(prefs, "reducedEvaluationFrom", value);

	}

	public String getNowTrainingTo() {

		return prefs.getString("nowTrainingTo", "");

	}

	public void setNowTrainingTo(String value) {

		ActivityHelper.commitString(prefs, "nowTrainingTo", value);

	}

    public String getRallyDayTrainingTo() {

        return prefs.getString("rallyDayTrainingTo", "");

    }

    public void setRallyDayTrainingTo(String value) {

        ActivityHelper.commitString(prefs, "rallyDayTrainingTo", value);

    }

    public String getRallyDayTrainingFrom() {

        return prefs.getString("rallyDayTrainingFrom", "");

    }

    public void setRallyDayTrainingFrom(String value) {

        ActivityHelper.commitString(prefs, "rallyDayTrainingFrom", value);

    }

	public String getNowTrainingFrom() {

		return prefs.getString("nowTrainingFrom", "");

	}

	public void setNowTrainingFrom(String value) {

		ActivityHelper.commitString(prefs, "nowTrainingFrom", value);

	}

	public String getSubwayPOSReadinessVisitFromDate() {

		return prefs.getString("subwayPOSReadinessVisitFromDate", "");

	}

	public void setSubwayPOSReadinessVisitFromDate(String value) {

		ActivityHelper.commitString(prefs, "subwayPOSReadinessVisitFromDate", value);

	}

	public String getSubwayPOSReadinessVisitToDate() {

		return prefs.getString("subwayPOSReadinessVisitToDate ", "");

	}

	public void setSubwayPOSReadinessVisitToDate(String value) {

		ActivityHelper.commitString(prefs, "subwayPOSReadinessVisitToDate ", value);

	}

	public int getCompetitorFilterFlags() {

		// Like the store flags, one int defaulting to 0.
		return prefs.getInt("competitorFilterFlags", 0);

	}

	public void setCompetitorFilterFlags(int value) {

		ActivityHelper.commitInt(prefs, "competitorFilterFlags", value);

	}

	public String getBusinessReviewFrom() {

		return prefs.getString("businessReviewFrom", "");

	}

	public void setBusinessReviewFrom(String value) {

		ActivityHelper.commitString(prefs, "businessReviewFrom", value);

	}

	public String getBusinessReviewTo() {

		return prefs.getString("businessReviewTo", "");

	}

	public void setBusinessReviewTo(String value) {

		ActivityHelper.commitString(prefs, "businessReviewTo", value);

	}

	public String getCoachingFrom() {

		return prefs.getString("coachingFrom", "");

	}

	public void setCoachingFrom(String value) {

		ActivityHelper.commitString(prefs, "coachingFrom", value);

	}

	public String getCoachingTo() {

		return prefs.getString("coachingTo", "");

	}

	public void setCoachingTo(String value) {

		ActivityHelper.commitString(prefs, "coachingTo", value);

	}

	public String getCoachGuideTo() {

		return prefs.getString("coachGuideTo", "");

	}

	public void setCoachGuideTo(String value) {

		ActivityHelper.commitString(prefs, "coachGuideTo", value);

	}

	public String getCoachGuideFrom() {

		return prefs.getString("coachGuideFrom", "");

	}

	public void setCoachGuideFrom(String value) {

		ActivityHelper.commitString(prefs, "coachGuideFrom", value);

	}

	public String getWin4TrainingFrom() {

		return prefs.getString("win4TrainingFrom", "");

	}

	public void setWin4TrainingFrom(String value) {

		ActivityHelper.commitString(prefs, "win4TrainingFrom", value);

	}

	public String getWin4TrainingTo() {

		return prefs.getString("win4TrainingTo", "");

	}

	public void setWin4TrainingTo(String value) {

		ActivityHelper.commitString(prefs, "win4TrainingTo", value);

	}

	public String getWin5TrainingFrom() {

		return prefs.getString("win5TrainingFrom", "");

	}

	public void setWin5TrainingFrom(String value) {

		ActivityHelper.commitString(prefs, "win5TrainingFrom", value);

	}

	public String getWin5TrainingTo() {

		return prefs.getString("win5TrainingTo", "");

	}

	public void setWin5TrainingTo(String value) {

		ActivityHelper.commitString(prefs, "win5TrainingTo", value);

	}

	public String getStoresPreEvalMessageJson() {

		// Raw JSON string; it is stored and returned without parsing.
		return prefs.getString("storesPreEvalMessageJson", "");

	}

	public void setStoresPreEvalMessageJson(String value) {

		ActivityHelper.commitString(prefs, "storesPreEvalMessageJson", value);

	}

	public String getEvalStoreSelectionLastRefresh() {

		// "" when the selection has never been refreshed.
		return prefs.getString("evalStoreSelectionLastRefresh", "");

	}

	public void setEvalStoreSelectionLastRefresh(String value) {

		ActivityHelper.commitString(prefs, "evalStoreSelectionLastRefresh", value);

	}

	public String getStoreDistanceOk() {

		// The three store distance values are plain strings, each "" when unset.
		return prefs.getString("storeDistanceOk", "");

	}

	public void setStoreDistanceOk(String value) {

		ActivityHelper.commitString(prefs, "storeDistanceOk", value);

	}

	public String getStoreDistanceContinue() {

		return prefs.getString("storeDistanceContinue", "");

	}

	public void setStoreDistanceContinue(String value) {

		ActivityHelper.commitString(prefs, "storeDistanceContinue", value);

	}

	public String getStoreDistanceContinueDist() {

		return prefs.getString("storeDistanceContinueDist", "");

	}

	public void setStoreDistanceContinueDist(String value) {

		ActivityHelper.commitString(prefs, "storeDistanceContinueDist", value);

	}

	public void setSubventoryMasterToken(String value) {

		ActivityHelper.commitString(prefs, "subventoryMasterToken", value);

	}

	public String getTimeTrackStoreNumber() {
        // A throwaway Store2 exists only to run sanitizeStoreNumber on the stored string.
        Store2 store = new Store2();
		// Sanitized on read as well as on write, so a raw value under this key still comes back
		// through the sanitizer; an absent key passes "" to it.
		return store.sanitizeStoreNumber(prefs.getString("timeTrackStoreNumber", ""));

	}

	public void setTimeTrackStoreNumber(String value) {
        SharedPreferences.Editor edt = prefs.edit();
        // The value is sanitized before storing, so the file holds the sanitized form.
        edt.putString("timeTrackStoreNumber", new Store2().sanitizeStoreNumber(value));
        edt.commit();
	}

	public String getTimeTrackActivity() {

		return prefs.getString("timeTrackActivity", "");

	}

	public void setTimeTrackActivity(String value) {

		ActivityHelper.commitString(prefs, "timeTrackActivity", value);

	}

	public int getTimeTrackActivityId() {

		// -1 when no activity id has been stored.
		return prefs.getInt("timeTrackActivityId", -1);

	}

	public void setTimeTrackActivityId(int value) {

		ActivityHelper.commitInt(prefs, "timeTrackActivityId", value);

	}

	public String getTimeTrackSpecialCriteria() {

		return prefs.getString("timeTrackSpecialCriteria", "");

	}

	public void setTimeTrackSpecialCriteria(String value) {

		ActivityHelper.commitString(prefs, "timeTrackSpecialCriteria", value);

	}

	public Float getTimeTrackStartMileage() {

		// getFloat's -1 default is autoboxed to Float, so an unrecorded mileage reads as -1.0 and
		// never as null.
		return prefs.getFloat("timeTrackStartMileage", -1);

	}

	public void setTimeTrackStartMileage(Float value) {
		SharedPreferences.Editor edt = prefs.edit();
		// putFloat takes a primitive, so a null value throws NullPointerException on unboxing
		// before commit.
		edt.putFloat("timeTrackStartMileage", value);
		edt.commit();
	}

	public Float getTimeTrackEndMileage() {

		// Same -1.0 default as the start mileage.
		return prefs.getFloat("timeTrackEndMileage", -1);

	}

	public void setTimeTrackEndMileage(Float value) {
		SharedPreferences.Editor edt = prefs.edit();
		// A null value throws on unboxing here as well.
		edt.putFloat("timeTrackEndMileage", value);
		edt.commit();
	}

	public String getTimeTrackNotes() {

		return prefs.getString("timeTrackNotes", "");

	}

	public void setTimeTrackNotes(String value) {

		ActivityHelper.commitString(prefs, "timeTrackNotes", value);

	}

	public String getTimeTrackEndNotes() {

		return prefs.getString("timeTrackEndNotes", "");

	}

	public void setTimeTrackEndNotes(String value) {

		ActivityHelper.commitString(prefs, "timeTrackEndNotes", value);

	}

	public String getTimeTrackMissingSig() {

		return prefs.getString("timeTrackMissingSig", "");

	}

	public void setTimeTrackMissingSig(String value) {

		ActivityHelper.commitString(prefs, "timeTrackMissingSig", value);

	}

	public String getTimeTrackSyncError() {

		return prefs.getString("timeTrackSyncError", "");

	}

	public void setTimeTrackSyncError(String value) {

		ActivityHelper.commitString(prefs, "timeTrackSyncError", value);

	}

	public String getTimeTrackForceClockOut() {
		// "" when no forced clock-out is pending.
		return prefs.getString("timeTrackForceClockOut", "");
	}

	public void setTimeTrackForceClockOut(String value) {
		ActivityHelper.commitString(prefs, "timeTrackForceClockOut", value);
	}

	public String getTimeTrackActivitiesSelectionLastRefresh() {
		return prefs.getString("timeTrackActivitesSelectionLastRefresh", "");
	}

	public void setTimeTrackActivitiesSelectionLastRefresh(String value) {
		ActivityHelper.commitString(prefs, "timeTrackActivitesSelectionLastRefresh", value);
	}

	public long getTimeTrackIdWorkday() {
		// The workday, lunch and break record ids each default to -1 when none is stored.
		return prefs.getLong("timeTrackIdWorkday", -1);
	}
	public void setTimeTrackIdWorkday(long value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("timeTrackIdWorkday", value);
		// Committed synchronously, so the id is on disk before the caller continues.
		edt.commit();
	}

	public long getTimeTrackIdLunch() {
		return prefs.getLong("timeTrackIdLunch", -1);
	}
	public void setTimeTrackIdLunch(long value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("timeTrackIdLunch", value);
		edt.commit();
	}

	public long getTimeTrackIdBreak() {
		return prefs.getLong("timeTrackIdBreak", -1);
	}
	public void setTimeTrackIdBreak(long value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong("timeTrackIdBreak", value);
		edt.commit();
	}

	public int getCurrentTimeSheetCountDownType() {
		// Falls back to 2 when unset; the class gives the number no meaning.
		return prefs.getInt("currentTimeSheetCountDownType", 2);
	}
	public void setCurrentTimeSheetCountDownType(int value) {
		ActivityHelper.commitInt(prefs, "currentTimeSheetCountDownType", value);
	}
	
	public String getSurveyFrom() {

		return prefs.getString("surveyFrom", "");

	}

	public void setSurveyFrom(String value) {

		ActivityHelper.commitString(prefs, "surveyFrom", value);

	}

	public String getSurveyTo() {

		return prefs.getString("surveyTo", "");

	}

	public void setSurveyTo(String value) {

		ActivityHelper.commitString(prefs, "surveyTo", value);

	}

	public int getSupervisorLocationNotRecentMin() {
		// Any stored value outside 1..99 falls back to 30: a stored 120 or 0 reads as 30, a stored
		// 45 reads as 45.
		int val = prefs.getInt("supervisorLocationNotRecentMin", 30);
		if (val<1 || val>99)
			val = 30;
		return val;
	}
	public void setSupervisorLocationNotRecentMin(int value) {

		// The setter does not clamp, so an out-of-range value stays on disk and is replaced by 30
		// only when read.
		ActivityHelper.commitInt(prefs, "supervisorLocationNotRecentMin", value);

	}

	public Boolean getSupervisorLocationShowLoggedOff() {

		return prefs.getBoolean("supervisorLocationShowLoggedOff", false);

	}

	public void setSupervisorLocationShowLoggedOff(Boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "supervisorLocationShowLoggedOff");

	}

	public Boolean getSupervisorLocationShowLatestDevices() {

		// Defaults to true, unlike the logged-off option above.
		return prefs.getBoolean("supervisorLocationShowLatestDevices", true);

	}

	public void setSupervisorLocationShowLatestDevices(Boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "supervisorLocationShowLatestDevices");

	}

	public int getTrackingUpdateFrequency() {
		// Same clamp with fallback 10: a stored 150 reads as 10, a stored 5 reads as 5.
		int val = prefs.getInt("trackingUpdateFreq", 10);
		if (val<1 || val>99)
			val = 10;
		return val;
	}
	public void setTrackingUpdateFrequency(int value) {

		// Stored unclamped; the getter applies the 1..99 range.
		ActivityHelper.commitInt(prefs, "trackingUpdateFreq", value);

	}

	public Boolean getCropStorePhoto() {

		// Store photos default to uncropped, owner/manager photos to cropped.
		return prefs.getBoolean("cropStorePhoto", false);

	}

	public void setCropStorePhoto(Boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "cropStorePhoto");

	}

	public Boolean getCropOwnerManagerPhoto() {

		return prefs.getBoolean("cropOwnerManagerPhoto", true);

	}

	public void setCropOwnerManagerPhoto(Boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "cropOwnerManagerPhoto");

	}

	public int getLocationAccuracyDistance() {
		// Valid range is 1..5000 with fallback 100: a stored 6000 or -5 reads as 100, a stored 250
		// reads as 250.
		int val = prefs.getInt("locationAccuracyDistance", 100);
		if (val<1 || val>5000)
			val = 100;
		return val;
	}

	public void setLocationAccuracyDistance(int value) {

		// Stored as given; only the getter enforces the range.
		ActivityHelper.commitInt(prefs, "locationAccuracyDistance", value);

	}

	public Boolean getLocationAppInactive() {

		// true when never set.
		return prefs.getBoolean("locationAppInactive", true);

	}

	public void setLocationAppInactive(Boolean value) {

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "locationAppInactive");

	}

	public String getServiceAddressDevOrderingApp118() {

		// Each service address getter falls back to a built-in address only when the key is
		// absent; storing "" through the setter returns "" afterward, not the built-in default.
		return prefs.getString("serviceAddressDevOrderingApp118", "http://devorders.vendor.example/OrderService");

	}

	public void setServiceAddressDevOrderingApp118(String value) {

		ActivityHelper.commitString(prefs, "serviceAddressDevOrderingApp118", value);

	}

	public String getServiceAddressProdOrderingApp118() {

		return prefs.getString("serviceAddressProdOrderingApp118", "https://orders.vendor.example/OrderService");

	}

	public void setServiceAddressProdOrderingApp118(String value) {

		ActivityHelper.commitString(prefs, "serviceAddressProdOrderingApp118", value);

	}

	public String getServiceAddressDevDA1110() {

		return prefs.getString("serviceAddressDevDA1110", "http://devda.backend.example/DEV/DAService");

	}

	public void setServiceAddressDevDA1110(String value) {

		ActivityHelper.commitString(prefs, "serviceAddressDevDA1110", value);

	}

	public String getServiceAddressProdDA118() {

		return prefs.getString("serviceAddressProdDA118", "https://da.backend.example/PROD/DAService");

	}

	public void setServiceAddressProdDA118(String value) {

		ActivityHelper.commitString(prefs, "serviceAddressProdDA118", value);

	}

	public String getExpirationLastCheck() {
		// "" until an expiration check has been recorded.
		return prefs.getString("expirationLastCheck", "");
	}

	public void setExpirationLastCheck(String value) {
		ActivityHelper.commitString(prefs, "expirationLastCheck", value);
	}

	public String getClientExpirationDate() {
		// Expiration date string, "" when unknown.
		return prefs.getString("clientExpirationDate", "");
	}

	public void setClientExpirationDate(String value) {
		ActivityHelper.commitString(prefs, "clientExpirationDate", value);
	}

    public Boolean getCalendarSyncToDeviceEnabled() {
        // false until syncing to the device calendar is turned on.
        return prefs.getBoolean("calendarSyncToDeviceEnabled", false);
    }

    public void setCalendarSyncToDeviceEnabled(Boolean value)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(value, edt, "calendarSyncToDeviceEnabled");

    }

    public CalendarModel getCalendarSyncTo()
    {

        JSONObject calendar;
        try {
            // An absent key gives "", which the JSONObject constructor rejects, so the catch path
            // below handles both a missing value and corrupt JSON.
            String data = prefs.getString("calendarSyncToID", "");
            calendar = new JSONObject(data);
        } catch (JSONException e) {
            // Falls back to an empty object, so this method always returns a CalendarModel and
            // never null.
            calendar = new JSONObject();
            e.printStackTrace();
        }
        return new CalendarModel(calendar);

    }

    public void setCalendarSyncTo(CalendarModel value) {

        SharedPreferences.Editor edt = prefs.edit();
		// null removes the key, so the next getCalendarSyncTo builds its model from an empty
		// object.
		if (value!=null)
			edt.putString("calendarSyncToID", value.toJson().toString());
		else
			edt.remove("calendarSyncToID");
		edt.commit();
    }

    public String getCalendarSort() {
        // Sorts by "Date" until another value is stored.
        return prefs.getString("calendarSort", "Date");
    }

    public void setCalendarSort(String value) {

        ActivityHelper.commitString(prefs, "calendarSort", value);

    }

	public void setTimeSheetTimerSummaryEnabled(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "timeSheetTimerSummaryEnabled");

	}

	public Boolean getTimeSheetTimerSummaryEnabled()
	{

		// The timer summary, day timer, activity timer and day countdown all default to enabled.
		return prefs.getBoolean("timeSheetTimerSummaryEnabled", true);

	}

	public void setTimeSheetTimerDayEnabled(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "timeSheetTimerDayEnabled");

	}

	public Boolean getTimeSheetTimerDayEnabled()
	{

		return prefs.getBoolean("timeSheetTimerDayEnabled", true);

	}

	public void setTimeSheetTimerActivityEnabled(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "timeSheetTimerActvityEnabled");

	}

	public Boolean getTimeSheetTimerActivityEnabled()
	{

		return prefs.getBoolean("timeSheetTimerActvityEnabled", true);

	}

	public void setTimeSheetCountDownDayEnabled(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "timeSheetCountDownDayEnabled");

	}

	public Boolean getTimeSheetCountDownDayEnabled()
	{

		return prefs.getBoolean("timeSheetCountDownDayEnabled", true);

	}

	public void setOverTimeWarnMinutes(int value)
	{

        ActivityHelper.commitInt(prefs, "overTimeWarnMinutes", value);


	}
	public int getOverTimeWarnMinutes()
	{

		// 0 when no overtime warning lead has been stored.
		return prefs.getInt("overTimeWarnMinutes", 0);

	}

	public void setOverTimeMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "overTimeMinutes", value);


	}
	public int getOverTimeMinutes()
	{

		// Defaults to 480 minutes (8*60) when unset.
		return prefs.getInt("overTimeMinutes", 8*60);

	}

	public void setDoubleTimeWarnMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "doubleTimeWarnMinutes", value);


	}
	public int getDoubleTimeWarnMinutes()
	{

		// 0 when no double-time warning lead has been stored.
		return prefs.getInt("doubleTimeWarnMinutes", 0);

	}

	public void setDoubleTimeMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "doubleTimeMinutes", value);


	}
	public int getDoubleTimeMinutes()
	{

		// Defaults to 720 minutes (12*60) when unset.
		return prefs.getInt("doubleTimeMinutes", 12*60);

	}

	public void setBreakWarnTimeMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "breakWarnTimeMinutes", value);


	}
	public int getBreakWarnTimeMinutes()
	{

		// Break and lunch warnings both default to 90 minutes.
		return prefs.getInt("breakWarnTimeMinutes", 90);

	}

	public void setBreakWarnNotTakenMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "breakWarnNotTakenMinutes", value);


	}
	public int getBreakWarnNotTakenMinutes()
	{

		// 0 when not set, as for the break logout time below.
		return prefs.getInt("breakWarnNotTakenMinutes", 0);

	}

	public void setBreakLogOutTimeMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "breakLogOutTimeMinutes", value);


	}
	public int getBreakLogOutTimeMinutes()
	{

		return prefs.getInt("breakLogOutTimeMinutes", 0);

	}

	public void setLunchWarnTimeMinutes(int value)
	{

		ActivityHelper.commitInt(prefs, "lunchWarnTimeMinutes", value);


	}
	public int getLunchWarnTimeMinutes()
	{

		return prefs.getInt("lunchWarnTimeMinutes", 90);

	}

	public float getMaxOvertimeHours()
	{

		// Defaults are 8 hours per day, 40 per week, and 10 for double time.
		return prefs.getFloat("maxOvertimeHours", 8f);

	}

	public void setMaxOvertimeHours(float value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putFloat("maxOvertimeHours", value);
		edt.commit();
	}

	public float getMaxOvertimeHoursWeek()
	{

		return prefs.getFloat("maxOvertimeHoursWeek", 40f);

	}

	public void setMaxOvertimeHoursWeek(float value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putFloat("maxOvertimeHoursWeek", value);
		edt.commit();
	}

	public float getMaxDoubletimeHours()
	{

		return prefs.getFloat("maxDoubletimeHours", 10f);

	}

	public void setMaxDoubletimeHours(float value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putFloat("maxDoubletimeHours", value);
		edt.commit();
	}

	public void setWorkDaysNumber(int value)
	{

		// Written here; this class has no getter for the key.
		ActivityHelper.commitInt(prefs, "workDaysNumber", value);

	}

	public List<BeaconEventReport> getUnreportedBeaconEvents() {
		List<BeaconEventReport> beaconEvents = new ArrayList<>();
		// "[]" as default makes an absent key produce an empty list.
		String beaconsJson = prefs.getString("unreportedBeaconEvents", "[]");
		// The try wraps the whole loop, so a bad element ends parsing: with three stored items
		// where index 1 is not an object, only item 0 is returned.
		try {

			JSONArray beaconArray = new JSONArray(beaconsJson);
			for (int b = 0; b<beaconArray.length(); b++)
			{
				beaconEvents.add(new BeaconEventReport(beaconArray.getJSONObject(b)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beaconEvents;
	}

	/**
	 * The stored array is replaced by this list in full; an empty list stores "[]", and a null
	 * list throws at size().
	 */
	public void setUnreportedBeaconEvents(List<BeaconEventReport> beaconEvents) {
		SharedPreferences.Editor edt = prefs.edit();
		JSONArray beaconsArray = new JSONArray();
		for (int b = 0; b<beaconEvents.size(); b++)
		{
			// Caught per element, so one event whose toJson fails is left out while the rest are
			// still saved.
			try {
				beaconsArray.put(beaconEvents.get(b).toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Single commit of the whole array string.
		edt.putString("unreportedBeaconEvents", beaconsArray.toString());
		edt.commit();
	}

	public List<DeviceClockInfo> getUnreportedTimeChanges() {
		List<DeviceClockInfo> timeChanges = new ArrayList<>();
		// An absent key parses as an empty list.
		String timeChangesJson = prefs.getString("unreportedTimeChanges", "[]");
		// As with beacon events, parsing stops at the first bad element and keeps what came before
		// it.
		try {

			JSONArray timeChangesArray = new JSONArray(timeChangesJson);
			for (int b = 0; b<timeChangesArray.length(); b++)
			{
				timeChanges.add(new DeviceClockInfo(timeChangesArray.getJSONObject(b)));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timeChanges;
	}

	/**
	 * Overwrites the stored list completely; an empty list stores "[]".
	 */
	public void setUnreportedTimeChanges(List<DeviceClockInfo> timeChanges) {
		SharedPreferences.Editor edt = prefs.edit();
		JSONArray timeChangesArray = new JSONArray();
		for (int b = 0; b<timeChanges.size(); b++)
		{
			// A failing toJson drops only that entry from the saved array.
			try {
				timeChangesArray.put(timeChanges.get(b).toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		edt.putString("unreportedTimeChanges", timeChangesArray.toString());
		edt.commit();
	}

	public int getRecurringAlarmFrequencyMinutes()
	{

		// 60 minutes when unset.
		return prefs.getInt("recurringAlarmFrequencyMinutes", 60);

	}

	public void setRecurringAlarmFrequencyMinutes(int value) {
		ActivityHelper.commitInt(prefs, "recurringAlarmFrequencyMinutes", value);
	}

	public Boolean getRecurringAlarmEnabled()
	{

		// Enabled by default.
		return prefs.getBoolean("recurringAlarmEnabled", true);

	}

	public void setRecurringAlarmEnabled(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "recurringAlarmEnabled");
	}

    public void setOverTimeAudibleAlert(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "overTimeAudibleAlert");

    }

    public Boolean getOverTimeAudibleAlert()
    {

        // Overtime and double-time audible alerts both default to on.
        return prefs.getBoolean("overTimeAudibleAlert", true);

    }

    public Boolean getOverTimeWarnMinutesFired()
    {

        // The "Fired" flags all default to false and are flipped by their setters.
        return prefs.getBoolean("overTimeWarnMinutesFired", false);

    }

    public void setOverTimeWarnMinutesFired(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "overTimeWarnMinutesFired");

    }

    public void setDoubleTimeAudibleAlert(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "doubleTimeAudibleAlert");

    }

    public Boolean getDoubleTimeAudibleAlert()
    {

        return prefs.getBoolean("doubleTimeAudibleAlert", true);

    }

    public Boolean getDoubleTimeWarnMinutesFired()
    {

        return prefs.getBoolean("doubleTimeWarnMinutesFired", false);

    }

    public void setDoubleTimeWarnMinutesFired(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "doubleTimeWarnMinutesFired");

    }

	public void setUseProductionServer(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "useProductionServer");

	}

	public Boolean getUseProductionServer()
	{

		// Defaults to true, so the production server is used until this is set to false.
		return prefs.getBoolean("useProductionServer", true);

	}

	public void setOverTimeDoubleTimePerDayCalculation(Boolean value)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(value, edt, "overTimeDoubleTimePerDayCalculation");

	}

	public Boolean getOverTimeDoubleTimePerDayCalculation()
	{

		// Defaults to per-day calculation.
		return prefs.getBoolean("overTimeDoubleTimePerDayCalculation", true);

	}

    public void setNotifyDAWhenDoubletimeReach(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "notifyDAWhenDoubletimeReach");

    }

    public Boolean getNotifyDAWhenDoubletimeReach()
    {

        // Off by default; the matching Fired flag below starts false.
        return prefs.getBoolean("notifyDAWhenDoubletimeReach", false);

    }

    public Boolean getNotifyDAWhenDoubletimeReachFired()
    {

        return prefs.getBoolean("notifyDAWhenDoubletimeReachFired", false);

    }

    public void setNotifyDAWhenDoubletimeReachFired(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "notifyDAWhenDoubletimeReachFired");

    }

    public void setNotifyDAWhenDoubletimeReachEmails(String val)
    {

        ActivityHelper.commitString(prefs, "notifyDAWhenDoubletimeReachEmails", val);

    }

    public void setNotifyDAWhenDoubletimeReachSms(String val)
    {

        ActivityHelper.commitString(prefs, "notifyDAWhenDoubletimeReachSms", val);

    }

	public void setNotifyDAWhenOvertimeReach(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "notifyDAWhenOvertimeReach");

	}

	public Boolean getNotifyDAWhenOvertimeReach()
	{

		// Overtime notification is off by default, as is its Fired flag.
		return prefs.getBoolean("notifyDAWhenOvertimeReach", false);

	}

	public Boolean getNotifyDAWhenOvertimeReachFired()
	{

	    return prefs.getBoolean("notifyDAWhenOvertimeReachFired", false);

	}

	public void setNotifyDAWhenOvertimeReachFired(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "notifyDAWhenOvertimeReachFired");

	}

	public void setNotifyDAWhenOvertimeReachEmails(String val)
	{

		ActivityHelper.commitString(prefs, "notifyDAWhenOvertimeReachEmails", val);

	}

	public void setNotifyDAWhenOvertimeReachSms(String val)
	{

		ActivityHelper.commitString(prefs, "notifyDAWhenOvertimeReachSms", val);

	}

    public void setShowBreakButtonOnWG(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "showBreakButtonOnWG");

    }

    public Boolean getShowBreakButtonOnWG()
    {

        // The break and lunch buttons both default to shown.
        return prefs.getBoolean("showBreakButtonOnWG", true);

    }

    public void setShowLunchButtonOnWG(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "showLunchButtonOnWG");

    }

    public Boolean getShowLunchButtonOnWG()
    {

        return prefs.getBoolean("showLunchButtonOnWG", true);

    }

    public Boolean getDoubleTimeMinutesFired()
    {

        return prefs.getBoolean("doubleTimeMinutesFired", false);

    }

    public void setDoubleTimeMinutesFired(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "doubleTimeMinutesFired");

    }

    public Boolean getBreakWarnNotTakenMinutesFired()
    {

        return prefs.getBoolean("breakWarnNotTakenMinutesFired", false);

    }

    public void setBreakWarnNotTakenMinutesFired(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "breakWarnNotTakenMinutesFired");

    }

    public Boolean getPwdChangeRequired()
    {

        // false until a required change is stored.
        return prefs.getBoolean("pwdChangeRequired", false);

    }

    public void setPwdChangeRequired(Boolean val)
    {

        SharedPreferences.Editor edt = prefs.edit();
        ActivityHelper.commitBoolean(val, edt, "pwdChangeRequired");

    }

	public Boolean getTrackingON()
	{

		// Tracking and 24/7 tracking default to off, while tracking during lunch and break default
		// to on.
		return prefs.getBoolean("trackingON", false);

	}

	public void setTrackingON(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "trackingON");

	}

	public Boolean getTracking247()
	{

		return prefs.getBoolean("tracking247", false);

	}

	public void setTracking247(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "tracking247");

	}

	public Boolean getTrackingOnLunch()
	{

		return prefs.getBoolean("trackingOnLunch", true);

	}

	public void setTrackingOnLunch(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "trackingOnLunch");

	}

	public Boolean getTrackingOnBreak()
	{

		return prefs.getBoolean("trackingOnBreak", true);

	}

	public void setTrackingOnBreak(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "trackingOnBreak");

	}

	public Boolean getUserAllowChangeLocationSettings()
	{

		// true when never set.
		return prefs.getBoolean("userAllowChangeLocationSettings", true);

	}

	public void setUserAllowChangeLocationSettings(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "userAllowChangeLocationSettings");

	}

	public Boolean getTimeSheetRoundOptionUser()
	{

		// Separate key from timeSheetRoundOption, whose getter sits near the top of the class and
		// whose setter is just below.
		return prefs.getBoolean("timeSheetRoundOptionUser", false);

	}

	public void setTimeSheetRoundOption(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "timeSheetRoundOption");

	}

	public void setTimeSheetRoundOptionUser(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "timeSheetRoundOptionUser");

	}

	public Boolean getTimeSheetRoundOptionUserModified()
	{

		// false until the user-modified marker is stored.
		return prefs.getBoolean("timeSheetRoundOptionUserModified", false);

	}

	public void setTimeSheetRoundOptionUserModified(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "timeSheetRoundOptionUserModified");

	}

	public int getTimeSheetRoundMinutes()
	{

		// 0 when no rounding interval is stored.
		return prefs.getInt("timeSheetRoundMinutes", 0);

	}

	public void setTimeSheetRoundMinutes(int value) {

		ActivityHelper.commitInt(prefs, "timeSheetRoundMinutes", value);

	}

    public Boolean getSyncInBckg()
    {

        // Reads the key written by setSyncInBckg; false when unset.
        return prefs.getBoolean("syncInBckg", false);

    }

	public Boolean getIsSupervisor()
	{

		// false until setIsSupervisor stores true.
		return prefs.getBoolean("isSupervisor", false);

	}
	public void setIsSupervisor(Boolean val)
	{

		SharedPreferences.Editor edt = prefs.edit();
		ActivityHelper.commitBoolean(val, edt, "isSupervisor");

	}


}
