/*
 * Shows each string of the given list in a row's upload_failure_text field, reusing recycled rows
 * when one is offered.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridabex.whiteglove.R;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String>
{
	Context context;
	int layoutResource;
	ArrayList<String> items = null;
		
	/**
	 * The list is kept as items and also passed to ArrayAdapter, so both read the same entries;
	 * the context must be an Activity for the inflater cast in getView.
	 */
	public StringListAdapter(Context context, int layoutResource, ArrayList<String>  schedule)
	{
		super(context, layoutResource, schedule);
		this.layoutResource = layoutResource;
		this.context = context;
		this.items = schedule;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View retval = null;
		String item = items.get(position);
		if(convertView == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			retval = inflater.inflate(layoutResource, parent, false);
		}
		else
		{
			retval = convertView;
		}
		
		// Every row layout must contain upload_failure_text, or findViewById returns null and
		// setText fails.
		TextView failureText = (TextView)retval.findViewById(R.id.upload_failure_text);
		failureText.setText(item);
    	
    	return retval;
	}
}
