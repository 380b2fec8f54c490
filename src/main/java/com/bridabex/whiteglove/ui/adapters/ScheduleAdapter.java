/*
 * Binds field consultant schedule entries to list rows that show a name, task text and a shortened
 * start time. Each row is tagged with its FieldConsultant and opens WhosWorkingDetailClickListener
 * when clicked. Only the first row shows the header panel, and only the last shows the footer,
 * whose button opens WhosWorkingStoreHistoryClickListener.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.FieldConsultant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends ArrayAdapter<FieldConsultant>
{
	Context context;
	int layoutResource;
	List<FieldConsultant> items = null;
		
	public ScheduleAdapter(Context context, int layoutResource, List<FieldConsultant> schedule)
	{
		super(context, layoutResource, schedule);
		this.layoutResource = layoutResource;
		this.context = context;
		this.items = schedule;
		// An empty schedule gets one placeholder entry, added to the caller's own list, so the
		// list still draws a row; with one entry, position 0 is both first and last, so that row
		// shows both header and footer.
		if(this.items.size() == 0)
		{
			FieldConsultant tmpConsult = new FieldConsultant();
			Boolean tmpFlag = true;
			this.items.add(tmpConsult);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		FieldConsultant item = items.get(position);
		if(convertView == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = inflater.inflate(layoutResource, parent, false);
		}
		else
		{
			v = convertView;
		}
		LinearLayout rowLayout = (LinearLayout)v.findViewById(R.id.view_row);
		rowLayout.setClickable(true);
		// The tag and listener are reset on every bind because a recycled row still carries the
		// previous item's tag.
		rowLayout.setTag(item);
		rowLayout.setOnClickListener(new WhosWorkingDetailClickListener(this));
		SimpleDateFormat formatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		SimpleDateFormat formatFull = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.US);
		TextView txtName = (TextView)v.findViewById(R.id.view_name_txt);
		TextView txtTask = (TextView)v.findViewById(R.id.view_task_txt);
		TextView txtTime = (TextView)v.findViewById(R.id.view_time_txt);
		LinearLayout pnlHeader = (LinearLayout)v.findViewById(R.id.view_header);
    	LinearLayout pnlFooter = (LinearLayout)v.findViewById(R.id.view_footer);
    	Button evals = (Button)v.findViewById(R.id.btnViewEvals);
		// An fcId of -1 gives a blank row, and a start time equal to the fixed string below shows
		// only the name; every other entry needs a non-null startTime of at least 19 characters.
		if(item.fcId == -1)
		{
			txtName.setText("");
	        txtTask.setText("");
	        txtTime.setText("");
		}
		else if(item.startTime.equals("1980-10-03T10:00:00+2000"))
		{
			txtName.setText(item.fcName);
	        txtTask.setText("");
	        txtTime.setText("");
		}
		else
		{
			Date dte;
	        String details = "";
	        txtName.setText(item.fcName);
	        // Break outranks Lunch; otherwise the activity name is shown, with " #" and the store
	        // number appended when that is set. Null, empty or "null" values count as unset, so
	        // activity Visit with store 12 shows "Visit #12", and with store "null" it shows
	        // "Visit".
	        if(item.isBreak)
	        	details = "Break";
	        else if(item.isLunch)
	        	details = "Lunch";
	        else if((item.activityName != null) && (!item.activityName.equals(""))
	        		&& (!item.activityName.trim().toLowerCase(Locale.US).equals("null")))
	        {
	            details = ((item.storeNumber != null) && (!item.storeNumber.equals(""))
	            		&& (!item.storeNumber.trim().toLowerCase(Locale.US).equals("null")) ? item.activityName + " #" + item.storeNumber : item.activityName);
	        }
	        else
	        	details = "";
	        txtTask.setText(details);
	        try
	        {
                // The first 19 characters end at the seconds, so a zone suffix such as +0000 is
                // cut off before parsing; the output drops the seconds and keeps a two-digit year.
                dte = formatParser.parse(item.startTime.substring(0, 19));
                txtTime.setText(formatFull.format(dte));
            }
            catch(ParseException e)
            {
                txtTime.setText("");
            }
    	}
		
    	// Visibility is set in both branches because a recycled row keeps the last state it was
    	// given.
    	if(position == 0)
    		pnlHeader.setVisibility(View.VISIBLE);
    	else
    		pnlHeader.setVisibility(View.GONE);
    	if(position == items.size() - 1)
    	{
    		pnlFooter.setVisibility(View.VISIBLE);
    		evals.setOnClickListener(new WhosWorkingStoreHistoryClickListener(this));
    	}
    	else
    	{
    		pnlFooter.setVisibility(View.GONE);
    		// Clearing the listener stops a recycled former last row from still opening the
    		// history view.
    		evals.setOnClickListener(null);
    	}
		return v;
	}
}
