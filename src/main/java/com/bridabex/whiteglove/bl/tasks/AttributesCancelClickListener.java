/*
 * Cancels the dialog whose button was clicked; the restaurant-attributes task passed to the
 * constructor is not stored.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class AttributesCancelClickListener implements DialogInterface.OnClickListener
{
	AttributesCancelClickListener(GetRestaurantAttributesTask getRestaurantAttributesTask) { }

	@Override
    public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
    }
}
