/*
 * Shows a list of customer comments as swipeable ViewPager pages, one page per entry.
 * instantiateItem inflates a ScrollView, fills its text fields from the comment at that position
 * and adds it to the pager. That same ScrollView is returned as the page key, so isViewFromObject
 * matches it by equality and destroyItem removes it. Three timestamp fields go through formatDate,
 * which rewrites an ISO-style timestamp as month/day/year text.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.CustomerComment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerCommentPagerAdapter extends PagerAdapter
{
	private List<CustomerComment> comments;
	private LayoutInflater inflater;
	
	public CustomerCommentPagerAdapter(Context context, List<CustomerComment> comments)
	{
		// The context is cast to Activity to borrow its inflater, so any other Context type throws
		// ClassCastException here.
		inflater = ((Activity)context).getLayoutInflater();
		// The list reference is kept, not copied, so changes to the caller's list must be followed
		// by notifyDataSetChanged before the pager shows them.
		this.comments = comments;
	}
	/**
	 * Undoes instantiateItem: the object is the ScrollView that method returned, so it is cast
	 * back and detached from the pager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager)container).removeView((ScrollView)object);
	}

	@Override
	public int getCount()
	{
		return comments.size();
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		// Inflated with no parent, so the root's layout params are not applied; the page is
		// attached to the pager explicitly further down.
		ScrollView pager = (ScrollView)inflater.inflate(R.layout.customer_comment_details, null);
		TextView txtCommentId = (TextView)pager.findViewById(R.id.txtCommentId);
	    TextView txtDateEmailedStore = (TextView)pager.findViewById(R.id.txtDateEmailedStore);
	    TextView txtCategory = (TextView)pager.findViewById(R.id.txtCategory);
	    TextView txtCommentTimeStamp = (TextView)pager.findViewById(R.id.txtCommentTimeStamp);
	    TextView txtHowReceived = (TextView)pager.findViewById(R.id.txtHowReceived);
	    TextView txtVisitTimeStamp = (TextView)pager.findViewById(R.id.txtVisitTimeStamp);
	    TextView txtCustomerName = (TextView)pager.findViewById(R.id.txtCustomerName);
	    TextView txtCompany  = (TextView)pager.findViewById(R.id.txtCompany);
	    TextView txtAddress = (TextView)pager.findViewById(R.id.txtAddress);
	    TextView txtHomePhone = (TextView)pager.findViewById(R.id.txtHomePhone);
	    TextView txtWorkPhone = (TextView)pager.findViewById(R.id.txtWorkPhone);
	    TextView txtEmail = (TextView)pager.findViewById(R.id.txtEmail);
	    TextView txtCallBack = (TextView)pager.findViewById(R.id.txtCallBack);
	    TextView txtNotes = (TextView)pager.findViewById(R.id.txtNotes);
	    CustomerComment comment = comments.get(position);

	    txtCommentId.setText(comment.id);
	    // A timestamp that fails to parse shows as a blank field rather than as raw text.
	    txtDateEmailedStore.setText(formatDate(comment.emailedDate));
	    txtCategory.setText(comment.category);
	    txtCommentTimeStamp.setText(formatDate(comment.commentDate));
	    txtHowReceived.setText(comment.howReceived);
	    txtVisitTimeStamp.setText(formatDate(comment.visitDate));
	    txtCustomerName.setText(comment.customerName);
	    txtCompany.setText(comment.company);
	    txtAddress.setText(comment.address);
	    txtHomePhone.setText(comment.homePhone);
	    txtWorkPhone.setText(comment.workPhone);
	    txtEmail.setText(comment.email);
	    txtCallBack.setText(comment.callBack);
	    txtNotes.setText(comment.notes);

	    ((ViewPager)container).addView(pager, 0);
	    return pager;
	}
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view.equals(object);
	}
	String formatDate(String inText)
	{
	    String outText = "";
	    // The parser needs a literal T between date and time and a numeric zone offset such as
	    // +0000; formatFull has no zone set, so output is in the device's default time zone.
	    SimpleDateFormat formatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	    SimpleDateFormat formatFull = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
	    try
	    {
	        Date dte = formatParser.parse(inText);
	        outText = formatFull.format(dte);
	    }
	    catch(ParseException e)
	    {
	        // A parse failure is swallowed and the field is left blank.
	        outText = "";
	    }
	    return outText;
	}
}
