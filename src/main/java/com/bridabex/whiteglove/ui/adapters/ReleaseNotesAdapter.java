/*
 * Renders each AppVersion as one HTML-formatted text row: a bold version and build line, the
 * release date when it can be read, a blank line, then the release notes. The two date formats and
 * the ListTagHandler are created once per adapter and reused for every row.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.AppVersion;
import com.bridabex.whiteglove.bl.calendar.ListTagHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// displays Release Notes on the About page

public class ReleaseNotesAdapter extends ArrayAdapter<AppVersion> {
	List<AppVersion> items = null;
	Context context;
	int resourceId;
	SimpleDateFormat displayDateFormat, isoDateFormat;
	ListTagHandler notesFormatter;

	public ReleaseNotesAdapter(Context context, int resource, List<AppVersion> items) {
		super(context, resource, items);
		this.resourceId = resource;
		this.context = context;
		this.items = items;
		this.notesFormatter = new ListTagHandler();
		this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		this.displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppVersion note = this.items.get(position);

		View row = convertView;
		if(row == null) {
			LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
			row = inflater.inflate(this.resourceId, parent, false);
		}
		TextView rn = (TextView)row.findViewById(R.id.txtReleaseNotes);
		// Every P is removed from the build code, so versionNumber 2.1 with versionCode P45 yields
		// "2.1 b45".
		String version = note.versionNumber + " b" + note.versionCode.replace("P", "");
		Date versionDate = null;
		try {
			// Only the part before the first T is parsed as yyyy-MM-dd; a value with no T, a null
			// value or an unparsable one throws, is caught, and leaves versionDate null.
			versionDate = this.isoDateFormat.parse(note.versionDate.substring(0, note.versionDate.indexOf("T")));
		} catch (Exception e) {
			versionDate = null;
		}

		String header;

		// The opening <b> is prepended later, so header holds only the closing tag; without a date
		// the version line goes straight to the blank line.
		if (versionDate != null) {
			header = new StringBuilder().append(version).append("</b><br />").append(this.displayDateFormat.format(versionDate)).append("<br />").toString();
		} else {
			header = version + "</b><br />";
		}

		header += "<br />";
		// No image getter is passed, and the tag handler receives any tags Html.fromHtml does not
		// handle itself.
		rn.setText(Html.fromHtml(new StringBuilder().append("<b>").append(header).append(note.releaseNotes).toString(), null, notesFormatter));
		return row;
	}
}
