/*
 * Builds one ViewPager page per report period, each page a new ListView of that period's days.
 * instantiateItem asks TimeReport.groupDays for the period that matches the page, wraps the result
 * in a TimesheetHost adapter and adds the list to the pager. destroyItem removes that same list,
 * and isViewFromObject matches a page to its list. The firstDay and lastDay given at construction
 * apply to every page. getCount and groupDays read report.periods and report.days on each call, so
 * the report must already hold them.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.TimeReport;

import java.util.List;

// used to display a time report for a specific weekly period.  The period is swipable to look at previous or next weeks. 

public class TimeReportWeekPagerAdapter extends PagerAdapter {

	/**
	 * Used only to build each page's ListView and TimesheetHost.
	 */
	private Context context;
	private TimeReport report;
	int firstDay, lastDay;

	/**
	 * firstDay and lastDay are passed unchanged to groupDays for every page.
	 */
	public TimeReportWeekPagerAdapter(Context context, TimeReport report, int firstDay, int lastDay) {
		this.context = context;
		this.report = report;
		this.firstDay = firstDay;
		this.lastDay = lastDay;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ListView) object);
	}
	
	@Override
	public int getCount() {
		// There is one page per entry in report.periods.
		return report.periods.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// groupDays takes a 1-based period number, so page 0 shows period 1.
		List<TimeReport> periodReport = report.groupDays(report.days, position + 1, firstDay, lastDay);
		TimesheetHost adapter = new TimesheetHost(context, R.layout.timesheet_time_report_weekly_item_row, periodReport, false);
		// Each page builds a new ListView and adapter, and nothing is cached between pages.
		ListView dayList = new ListView(context);
		dayList.setBackgroundColor(Color.parseColor("#ffffff"));
		// The cache color hint matches the white background, which a ListView uses when it draws
		// its rows while scrolling.
		dayList.setCacheColorHint(Color.parseColor("#ffffff"));
		dayList.setScrollContainer(false);
		// With no divider and zero height the rows sit flush, so any spacing comes from the row
		// layout alone.
		dayList.setDivider(null);
		dayList.setDividerHeight(0);
		dayList.setAdapter(adapter);
		((ViewPager) container).addView(dayList, 0);
		// The ListView itself is the page key, which isViewFromObject compares with equals and
		// destroyItem casts back.
		return dayList;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
