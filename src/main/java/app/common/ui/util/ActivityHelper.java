/*
 * Small static helpers that wrap single calls on preferences, text fields, strings, lists,
 * activities and toasts. None of them keeps state, so each call stands alone and they can be
 * called in any order.
 */
package app.common.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bridabex.whiteglove.ui.AboutActivity;

/**
 * Small shared steps the screens, tasks and settings store repeat: writing one preference, reading
 * and comparing field text, starting a message, filling a list, closing a screen with a result,
 * showing a short message and the about screen.
 */
public class ActivityHelper {

	/** Writes one text setting and commits it before returning. */
	public static void commitString(SharedPreferences prefs, String key, String value) {
		// The editor holds the pending change only until commit, so each call writes exactly one
		// key.
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString(key, value);
		// commit writes to disk synchronously and blocks the calling thread; its boolean result is
		// dropped, so a failed write is not reported.
		edt.commit();
	}

	/** Writes one number setting and commits it before returning. */
	public static void commitInt(SharedPreferences prefs, String key, int value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(key, value);
		edt.commit();
	}

	/** Puts one flag into the caller's editor and commits it before returning. */
	public static void commitBoolean(Boolean value, SharedPreferences.Editor edt, String key) {
		// A null value throws NullPointerException here when it is unboxed, before anything is
		// written.
		edt.putBoolean(key, value);
		edt.commit();
	}

	/** The field's text without surrounding whitespace. */
	public static String getText(TextView field) {
		// A field holding only spaces gives the empty string.
		return field.getText().toString().trim();
	}

	/** True when the field's text, without surrounding whitespace, equals value. */
	public static boolean isTextEqual(TextView field, String value) {
		// A null value always gives false, because equals(null) is false.
		return getText(field).equals(value);
	}

	/** A builder that already holds start, for the caller to append to. */
	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}

	/** A builder that holds text followed by next, for the caller to append to. */
	public static StringBuilder appendTo(String text, String next) {
		// The result can be appended to further; for example, appendTo("a", "b").append("c") holds
		// "abc".
		return new StringBuilder(text).append(next);
	}

	/** first immediately followed by second. */
	public static String concat(String first, String second) {
		// Java string concatenation turns a null argument into the text "null", so concat(null,
		// "x") gives "nullx".
		return first + second;
	}

	/** first, separator and second in that order. */
	public static String join(String first, String separator, String second) {
		return first + separator + second;
	}

	/** Sets the list's divider and divider height, then its adapter. */
	public static void setListAdapter(ListView list, Drawable divider, int dividerHeight, ListAdapter adapter) {
		list.setDivider(divider);
		list.setDividerHeight(dividerHeight);
		// The adapter is set last, after the divider and its height.
		list.setAdapter(adapter);
	}

	/** Sets the result code for the screen that started this one, and closes this one. */
	public static void finishWithResult(Activity activity, int resultCode) {
		activity.setResult(resultCode);
		// The result must be set before finish so that the starting screen receives it.
		activity.finish();
	}

	/** Opens the about screen: app name, version and web page. */
	public static void showAppInfo(Activity activity) {
		// The intent names the class directly, so it opens AboutActivity in this app.
		activity.startActivity(new Intent(activity, AboutActivity.class));
	}

	/** Shows message over the fragment's activity for the given Toast duration. */
	public static void showMessage(Fragment fragment, String message, int duration) {
		// Uses the fragment's activity as the toast's context.
		Toast.makeText(fragment.getActivity(), message, duration).show();
	}
}
