/*
 * Supplies one ViewPager page per date key, each page a ListView of that day's time entries.
 * instantiateItem turns the day|month|year key into the yyyy-MM-dd string used by the report map.
 * It falls back to an empty TimeReport when the map has none and binds a TimeEntryAdapter;
 * destroyItem removes the same ListView.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.TimeReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DayPagerAdapter extends PagerAdapter{

    private Context mContext;
    /**
     * Keys in day|month|year form with a one-based month; page count and order come from this
     * list.
     */
    List<String> dateKeys;
    private HashMap<String, TimeReport> reportsByDate;

    public DayPagerAdapter(Context _context, HashMap<String, TimeReport> reportsByDate, int month, int year, List<String> dateKeys) {
        mContext = _context;
        this.reportsByDate = reportsByDate;

        this.dateKeys = dateKeys;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ListView) object);
    }


    @Override
    public int getCount() {
        return dateKeys.size();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    	
    	String rawDate = dateKeys.get(position);
    	Calendar reportDate = Calendar.getInstance();
      	// Clearing first zeroes the time-of-day fields, so the formatted date and the values
      	// passed on depend only on the key.
      	reportDate.clear();
      	reportDate.set(Integer.valueOf(rawDate.split("\\|")[2]), Integer.valueOf(rawDate.split("\\|")[1]) - 1, Integer.valueOf(rawDate.split("\\|")[0]));
      	
      	String dateStr = sdf.format(reportDate.getTime());
      	TimeReport report = reportsByDate.get(dateStr);
      	
      	// An empty report gives an empty list, which TimeEntryAdapter fills with one placeholder
      	// row so the page still shows its header and footer.
      	if(report == null)
      		report = new TimeReport(mContext, dateStr, new ArrayList<Activity2>());
      	
    	List<Activity2> daysActivities = report.activities;    	
    	TimeEntryAdapter adapter = new TimeEntryAdapter(mContext,
    	        R.layout.timesheet_time_report_item_row, daysActivities, report,
    	        reportDate.get(Calendar.YEAR), reportDate.get(Calendar.MONTH) + 1, reportDate.get(Calendar.DAY_OF_MONTH));      
      	
        ListView expLv = new ListView(mContext);
        expLv.setBackgroundColor(Color.parseColor("#ffffff"));
        expLv.setCacheColorHint(Color.parseColor("#ffffff"));
        expLv.setScrollContainer(false);
        expLv.setDivider(null);
        expLv.setDividerHeight(0);
        expLv.setAdapter(adapter);
        
        ((ViewPager) collection).addView(expLv, 0);
        return expLv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

}
