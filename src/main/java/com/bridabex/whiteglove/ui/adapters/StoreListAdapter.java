/*
 * Binds Store2 items to rows showing the store number, address and a waiver marker. Each row's
 * arrow button carries its store as the tag, and StoreSelectListener reads it from there. The
 * application object is fetched once in the constructor and read by that listener through this
 * adapter.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.SearchStoreActivity;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<Store2> {

    List<Store2> items = null;
    int layoutId;
    Context context;
    WhiteGloveApp app;

    public StoreListAdapter(Context context, int layoutId, List<Store2> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        app = ((WhiteGloveApp)this.context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Store2 ss = items.get(position);

        View view = convertView;

        if (view == null) {
            // The context must be an Activity to supply the LayoutInflater.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            view = li.inflate(layoutId, parent, false);
        }

        TextView storeNumText = (TextView) view.findViewById(R.id.view_storeNumber_text_list);
        TextView storeAddress = (TextView) view.findViewById(R.id.view_storeAddress_text_list);
        ImageButton btn = (ImageButton)view.findViewById(R.id.btnArrow_list);
        ImageView waiverIcon = (ImageView)view.findViewById(R.id.view_waiver_icon_list);

        btn.setTag(ss);
        btn.setClickable(true);

        // The cast requires the hosting context to be a SearchStoreActivity; a fresh listener
        // replaces the old one on a recycled button.
        btn.setOnClickListener(new StoreSelectListener(this, (SearchStoreActivity)context));

        String n = ss.storeNumber;
        // A blank store number shows a placeholder after the "#" prefix.
        storeNumText.setText("#" + (n.trim().equals("") ? "<Restaurant No. not listed>" : n));
        String a = ss.address;
        String a2 = ss.address2;

        // Examples: lines "A" and "B" give "A, B"; a blank first line and "B" give "B"; two blank
        // lines give the placeholder; "A" with a blank second line stays "A".
        if (!a.trim().equals("") && !a2.trim().equals("")) {
            a = a + ", " + a2;
        } else if (a.trim().equals("")) {
            a = !a2.trim().equals("") ? a2 : "<Address not listed>";
        }
        storeAddress.setText(a);

        if (ss.hasWaivers) {
            waiverIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the row, unlike GONE.
            waiverIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
