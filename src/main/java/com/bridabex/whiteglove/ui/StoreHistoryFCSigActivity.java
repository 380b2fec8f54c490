/*
 * Shows one stored signature record. The screen reads the store number, date, title, name and
 * signature image location from the launching intent's extras, fills four text views with them and
 * loads the image with Picasso. The Done button only closes the screen.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;

public class StoreHistoryFCSigActivity extends MainActivity {
	TextView headerText;
	TextView dateText2;
	TextView titleText;
	TextView nameText;
	ImageView signaturePic;

	public void btnDone_onClick(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_history_fc_sig);

		getSupportActionBar().hide();

		headerText = (TextView)findViewById(R.id.txtHeader);
		dateText2 = (TextView)findViewById(R.id.txtDate);
		titleText = (TextView)findViewById(R.id.txtTitle);
		nameText = (TextView)findViewById(R.id.txtName);
		signaturePic = (ImageView)findViewById(R.id.view_sig_pic);

		// If the storeNumber extra is missing, the header still gets text, because Java string
		// concatenation turns null into "null".
		String storeNumberText = " #" + getIntent().getStringExtra("storeNumber");
		String dateAndTimeText = getIntent().getStringExtra("date");
		String titleVisitorText = getIntent().getStringExtra("title");
		String nameVisitorText = getIntent().getStringExtra("name");
		String signaturePicture = getIntent().getStringExtra("sigPath");

		headerText.setText(storeNumberText);
		dateText2.setText(dateAndTimeText);
		titleText.setText(titleVisitorText);
		nameText.setText(nameVisitorText);

		// Picasso loads the image asynchronously, so onCreate returns before the signature appears
		// in the view.
		Picasso.with(this).load(signaturePicture).into(signaturePic);
	}
}
