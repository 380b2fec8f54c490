/*
 * Binds StoreOwner items to rows of name, email and phone, built by TextHelper from the owner's
 * fields and placeholder strings, and attaches an OwnerReassignClickListener to each row's arrow
 * button.
 */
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
import com.bridabex.whiteglove.logic.StoreOwner;
import com.bridabex.whiteglove.bl.calendar.TextHelper;

import java.util.List;

public class StoreOwnerAdapter extends ArrayAdapter<StoreOwner> {

    List<StoreOwner> items = null;
    /**
     * One TextHelper per adapter, shared by all rows.
     */
    TextHelper textHelper = new TextHelper();
    int layoutId;
    Context context;
    String title;

    public StoreOwnerAdapter(Context context, int layoutId, String title, List<StoreOwner> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.title = title;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreOwner so = items.get(position);

        View view = convertView;

        if (view == null) {
            // The context must be an Activity to supply the LayoutInflater.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            view = li.inflate(layoutId, parent, false);
        }

        TextView ownerName = (TextView) view.findViewById(R.id.view_storeOwner_text);
        TextView ownerEmail = (TextView) view.findViewById(R.id.view_storeOwnerEmail_text);
        TextView ownerPhone = (TextView) view.findViewById(R.id.view_storeOwnerPhone_text);
        ownerName.setText(textHelper.chooseText(so.firstName,so.lastName, "<Owner name not listed>", " "));
        // The "Email: " and "Phone: " labels are always prefixed, whatever TextHelper returns.
        ownerEmail.setText("Email: " + textHelper.nonBlankOrDefault(so.email, "<Email not listed>"));
        ownerPhone.setText("Phone: " + textHelper.nonBlankOrDefault(so.phone, "<Phone not listed>"));

        ImageButton btn = (ImageButton)view.findViewById(R.id.btnArrow_owner);

        // The tag carries the owner for the listener, which also receives this row's name view;
        // both are set again on each bind because rows are recycled.
        btn.setTag(so);
        btn.setClickable(true);
        btn.setOnClickListener(new OwnerReassignClickListener(this, ownerName));
        return view;
    }
}
