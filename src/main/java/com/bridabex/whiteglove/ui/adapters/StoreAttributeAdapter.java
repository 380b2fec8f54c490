/*
 * Binds each StoreAttributes item to a row with its key and value, and shows a section heading
 * only on items flagged primary.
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
import com.bridabex.whiteglove.logic.StoreAttributes;

import java.util.List;

public class StoreAttributeAdapter extends ArrayAdapter<StoreAttributes> {

    List<StoreAttributes> items = null;
    int layoutId;
    Context context;

    public StoreAttributeAdapter(Context context, int layoutId, List<StoreAttributes> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoreAttributes attributes = items.get(position);

        View view = convertView;

        if (view == null) {
            // The context must be an Activity, because its LayoutInflater is used.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            view = li.inflate(layoutId, parent, false);
        }

        TextView storeAttributeTitle = (TextView) view.findViewById(R.id.store_attribute_title);
        TextView storeAttributeValue = (TextView) view.findViewById(R.id.store_attribute_value);
        TextView headerTitle = (TextView) view.findViewById(R.id.view_store_attributes_header_text);

        String keyName = attributes.attributeKey;
        // Everything up to and including the first "-" is dropped, so "02-Hours" shows "Hours";
        // with no "-", indexOf returns -1 and the whole key is kept.
        keyName = keyName.substring(keyName.indexOf("-") + 1);
        storeAttributeTitle.setText(keyName);
        storeAttributeValue.setText(attributes.attributeValue);

        String section = attributes.section;
        // Section names are cut the same way. The heading text is set on every row but shown only
        // when isPrimary, and GONE removes its space on the other rows.
        section = section.substring(section.indexOf("-") + 1);
        headerTitle.setText(section);
        if (attributes.isPrimary) {
            headerTitle.setVisibility(View.VISIBLE);
        } else {
            headerTitle.setVisibility(View.GONE);
        }
        return view;
    }
}
