package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.DistrictManager;
import com.bridabex.whiteglove.bl.calendar.TextHelper;

import java.util.List;

/**
 * Lists district managers for one store and lets the user reassign the store to one of them.
 */
public class DistrictManagerAdapter extends ArrayAdapter<DistrictManager>
{
	Context context;
	int layoutResource;
	String storeNumber;
	List<DistrictManager> owners = null;
	TextHelper formatter = new TextHelper();
		
	public DistrictManagerAdapter(Context context, int layoutResource, String storeNumber, List<DistrictManager> dmList)
	{
		super(context, layoutResource, dmList);
		this.layoutResource = layoutResource;
		this.storeNumber = storeNumber;
		this.context = context;
		this.owners = dmList;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		// With a recycled view, every field below is rewritten so no data from an earlier row
		// remains.
		DistrictManager item = owners.get(position);
		if(convertView == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = inflater.inflate(layoutResource, parent, false);
		}
		else
		{
			v = convertView;
		}
		
		TextView textName = (TextView)v.findViewById(R.id.view_storeOwner_text);
    	TextView textEmail = (TextView)v.findViewById(R.id.view_storeOwnerEmail_text);
    	TextView textPhone = (TextView)v.findViewById(R.id.view_storeOwnerPhone_text);
    	// Blank names fall back to the placeholder text.
    	textName.setText(formatter.chooseText(item.firstName, item.lastName, "<District Manager name not listed>", " "));
    	textEmail.setText("Email: " + formatter.nonBlankOrDefault(item.email, "<Email not listed>"));
    	textPhone.setText("Phone: " + formatter.nonBlankOrDefault(item.phone, "<Phone not listed>"));
    	
    	ImageButton arrow = (ImageButton)v.findViewById(R.id.btnArrow_owner);
		// The click listener reads the manager from this tag, so it must be set on every bind.
		arrow.setTag(item);
		arrow.setClickable(true);
		// A new listener is attached on every bind, since the name view and item change with
		// recycling.
		arrow.setOnClickListener(new OwnerArrowClickListener(this, textName));
                        
    	return v;
	}
}
