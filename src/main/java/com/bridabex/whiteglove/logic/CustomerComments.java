package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

/**
 * Comments and category counts for one month. The month is zero-based, as with Calendar.
 * firstRecord marks the first month filled for a year.
 */
public class CustomerComments {
	
	public Boolean firstRecord = false;
	
	public int storeId;
	public int month;
	public List<CustomerComment> comments;
	public List<CommentCategory> summary;

	public CustomerComments(int storeId, int month, 
			List<CustomerComment> comments, List<CommentCategory> summary) {
		this.storeId = storeId;
		this.month = month;
		this.comments = comments;
		this.summary = summary;
	}
	
	public JSONArray fetchComments(Context context, ErrorReporter errorReporter, String specificStores) {
		try {
			WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);

			// create a calendar set one year back
			Calendar calendar = Calendar.getInstance();
			// Requests start on January 1 of last year. In 2024 the path ends
			// "/FromDate/2023/1/1", covering the months that loadComments walks.
			calendar.add(Calendar.YEAR, -1);
			
			ApiClient client = new ApiClient(context);
			String path = "/CustomerComments/fcId/{fcId}/FromDate/{year}/{month}/{day}";
			path = path.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));
			path = path.replaceAll(Pattern.quote("{year}"), Integer.toString(calendar.get(Calendar.YEAR)));
			path = path.replaceAll(Pattern.quote("{month}"), "1");
			path = path.replaceAll(Pattern.quote("{day}"), "1");

			if (specificStores != null) {
				path += "?storeNumbers=" + specificStores;
			}
			
			errorReporter = client.get(path, errorReporter);
			if (errorReporter.hasError()) {
				return null;
			}
			
			JSONObject result = new JSONObject(errorReporter.label);
			return result.getJSONArray("comments");
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
		
	}
	
	public JSONArray fetchCommentsSummary(Context context, ErrorReporter errorReporter, String specificStores) {
		try {
			WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);

			// create a calendar set one year back
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, -1);
			
			ApiClient client = new ApiClient(context);
			String path = "/CustomerCommentsSummary/fcId/{fcId}/FromDate/{year}/{month}";
			path = path.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));
			path = path.replaceAll(Pattern.quote("{year}"), Integer.toString(calendar.get(Calendar.YEAR)));
			path = path.replaceAll(Pattern.quote("{month}"), "1");
			
			if (specificStores != null) {
				path += "?storeNumbers=" + specificStores;
			}

			errorReporter = client.get(path, errorReporter);
			if (errorReporter.hasError()) {
				return null;
			}
			
			JSONObject result = new JSONObject(errorReporter.label);
			return result.getJSONArray("customerCommentsSummary");
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
		
	}
	
	public CustomerComments() {
		
	}
	
	/**
	 * Category counts for one store from January of last year, cached under "comments_summary". It
	 * falls back to the cache only when allowAnyAge is true.
	 */
	public JSONObject getCommentsSummary(Context context, int storeId, String storeNumber,
			ErrorReporter errorReporter, Boolean allowAnyAge) {
		
		try {
			
			JsonCache cacheManager = new JsonCache(context);
			
			// do we have an older version of this cached?
			Boolean cacheExists = cacheManager.cacheExists(storeNumber, "comments_summary", -1, -1);
			
			ApiClient client = new ApiClient(context);
			if (client.isOnline()) {
				
				// create a calendar set one year back
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.YEAR, -1);
				
				String path = "/GetCustomerCommentsSummary/{storeId}/FromDate/{year}/{month}";
				path = path.replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId));
				path = path.replaceAll(Pattern.quote("{year}"), Integer.toString(calendar.get(Calendar.YEAR)));
				path = path.replaceAll(Pattern.quote("{month}"), "1");
				
				// make an API call
				errorReporter = client.get(path, errorReporter);
				if (errorReporter.hasError()) {
					if (cacheExists && allowAnyAge == true) {
						errorReporter.reset();
						String jsonResponse = cacheManager.loadJson(storeNumber, "comments_summary", -1, -1);
						return new JSONObject(jsonResponse);
					}
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					return null;
				}
				
				JSONObject result = new JSONObject(errorReporter.label);
				
				// before returning, cache it
				cacheManager.saveJson(errorReporter.label, storeNumber, "comments_summary", -1, -1);
				
				return result;		
				
			} else {
				
				// If we are not connect and we have anything at all in the cache,
				// we should return that. Otherwise, set an error.
				if (cacheExists && allowAnyAge == true) {
					String jsonResponse = cacheManager.loadJson(storeNumber, "comments_summary", -1, -1);
					return new JSONObject(jsonResponse);
				}

				errorReporter.reset();
				errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				return null;
				
			}
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
	}

	/**
	 * Comments for one store from January 1 of last year, cached raw under "comments". It uses the
	 * same fallback rules as getCommentsSummary.
	 */
	public JSONObject getComments(Context context, int storeId, String storeNumber,
			ErrorReporter errorReporter, Boolean allowAnyAge) {
		
		try {
			
			JsonCache cacheManager = new JsonCache(context);
			
			// do we have an older version of this cached?
			Boolean cacheExists = cacheManager.cacheExists(storeNumber, "comments", -1, -1);
			
			ApiClient client = new ApiClient(context);
			if (client.isOnline()) {

				// create a calendar set one year back
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.YEAR, -1);
				
				String path = "/GetCustomerComments/{storeId}/FromDate/{year}/{month}/{day}";
				path = path.replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId));
				path = path.replaceAll(Pattern.quote("{year}"), Integer.toString(calendar.get(Calendar.YEAR)));
				path = path.replaceAll(Pattern.quote("{month}"), "1");
				path = path.replaceAll(Pattern.quote("{day}"), "1");
				
				// make an API call
				errorReporter = client.get(path, errorReporter);
				if (errorReporter.hasError()) {
					if (cacheExists && allowAnyAge == true) {
						errorReporter.reset();
						String jsonResponse = cacheManager.loadJson(storeNumber, "comments", -1, -1);
						return new JSONObject(jsonResponse);
					}
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					return null;
				}
				
				JSONObject result = new JSONObject(errorReporter.label);
				
				// before returning, cache it
				cacheManager.saveJson(errorReporter.label, storeNumber, "comments", -1, -1);
				
				return result;		
				
			} else {
				
				// If we are not connect and we have anything at all in the cache,
				// we should return that. Otherwise, set an error.
				if (cacheExists && allowAnyAge == true) {
					String jsonResponse = cacheManager.loadJson(storeNumber, "comments", -1, -1);
					return new JSONObject(jsonResponse);
				}
				
				errorReporter.reset();
				errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				return null;
				
			}	
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
		}
		
		return null;
		
	}
	
	/**
	 * Returns one entry per month, newest first: this year from the current month back to January,
	 * then last year from December to January. In March that is 3 + 12 = 15 months. It returns
	 * null if either fetch reports an error.
	 */
	public List<CustomerComments> loadComments(Context context, int storeId, String storeNumber,
			AsyncTask<?, ?, ?> task, ErrorReporter errorReporter,
			Boolean allowAnyAge) {
		
		// initialize a collection for comments by month
		ArrayList<CustomerComments> results = new ArrayList<CustomerComments>();
		
        try {
        	
        	int commentIndex = 0;
        	
        	Calendar calendar = Calendar.getInstance();
        	int todayYear = calendar.get(Calendar.YEAR);
        	// Calendar.MONTH is zero-based, so in March todayMonth is 2 and months 2, 1 and 0 are
        	// filled.
        	int todayMonth = calendar.get(Calendar.MONTH);
        	
    		calendar.add(Calendar.YEAR, -1);

    		JSONArray commentsResult;
    		JSONObject commentsFeedResult = getComments(context, storeId, storeNumber, errorReporter, allowAnyAge);
    		if (errorReporter.hasError()) {
    			return null;
    		}
    		
    		// check to see if we have an array of comments
			if (commentsFeedResult != null) {
				commentsResult = commentsFeedResult.getJSONArray("customerComments");
			} else {
				commentsResult = new JSONArray();
			}
			
    		JSONObject feedResult = getCommentsSummary(context, storeId, storeNumber, errorReporter, allowAnyAge);
    		if (errorReporter.hasError()) {
    			return null;
    		}
    		
			
			// check to see if we have an array of comments summaries
			JSONArray feedEntries;
			if (feedResult != null) {
				feedEntries = feedResult.getJSONArray("customerCommentsSummary");
			} else {
				feedEntries = new JSONArray();
			}
	        
    		// walk this year and last year; the comment index carries over
    		// so each year resumes where the previous one stopped
    		for (int y=todayYear; y>=todayYear - 1; y--) {
    			
    			// start with the current month this year and with December last year,
    			// going down to January (month 0)

        		// check to see if we should cancel this before moving on
        		if (task != null && task.isCancelled()) {
        			return results;
        		}
        		
    			int maxMonth = 0;
    			if (y == todayYear) {
    				maxMonth = todayMonth;
    			} else {
    				maxMonth = 11;
    			}
    			
    			// The returned index is passed into the next year, so the comments array must be
    			// ordered newest first to line up with this walk.
    			commentIndex =  fillMonths(y, maxMonth, results, commentIndex, commentsResult, feedEntries, task);
    		}

		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
		}
		
		return results;
		
	}
	
	/**
	 * Appends months monthValue down to 0 of the given year to monthlyComments. It consumes
	 * comments from commentIndex while they fall in the month being filled. Returns the index of
	 * the first comment not yet placed.
	 */
	int fillMonths(
		int year,
		int monthValue,
		ArrayList<CustomerComments> monthlyComments,
		int commentIndex, JSONArray commentsResult,
		JSONArray feedEntries,
		AsyncTask<?, ?, ?> task) throws JSONException {
		
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		
		Boolean isFirst = true;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		for (int m=monthValue; m>=0; m--) {
			
    		// check to see if we should cancel this before moving on
    		if (task != null && task.isCancelled()) {
    			return commentIndex;
    		}
			
			ArrayList<CustomerComment> comments = new ArrayList<CustomerComment>();
			ArrayList<CommentCategory> summary = new ArrayList<CommentCategory>();
			CommentCategory commentCategory = new CommentCategory();
			
			// The month is added to the list before it is filled, so a cancelled run still leaves
			// it in the results.
			CustomerComments commentMonth = new CustomerComments(year, m, comments, summary);
			monthlyComments.add(commentMonth);
			
			List<CommentCategory> summaryValues = commentMonth.summary;
			
    		// store the key and its summary
    		List<CommentCategory> categorySummaries;
			try {
				categorySummaries = new ArrayList<CommentCategory>();
	    		
				// cycle through the categories collection
	    		for (int i = 0; i < feedEntries.length(); i++) {

	        		// check to see if we should cancel this before moving on
	        		if (task != null && task.isCancelled()) {
	        			break;
	        		}
	        		
	    			JSONObject entry = feedEntries.getJSONObject(i);
	    			// Summary entries use months 1 to 12 while m is zero-based, so m + 1 is
	    			// compared.
	    			if (entry.getInt("year") != year || entry.getInt("month") != (m + 1)) {
	    				continue;
	    			}
	    				
	    			String specificCategory = entry.getString("categoryDescription");
	    			
		            int countForCategory = entry.getInt("count");

		            CommentCategory commentCategorySub = new CommentCategory(specificCategory, year, m, countForCategory);
		            categorySummaries.add(commentCategorySub);
		            
		        }
	    		
    		} catch (Exception e) {
    			categorySummaries = null;	    				
    		}
    		
    		// add these categories to our comment month
    		summaryValues.addAll(categorySummaries);
    		// Only the first month of each call is flagged, which is the newest month of that
    		// year.
    		if (isFirst) {
    			isFirst = false;
    			commentMonth.firstRecord = true;
    		}
    		
    		// loop through the comments, keeping track of where we left off
    		// so the next month resumes at the same spot
    		for (; commentIndex < commentsResult.length(); commentIndex++) {

	    		// check to see if we should cancel this before moving on
	    		if (task != null && task.isCancelled()) {
	    			return commentIndex;
	    		}
	        		
				JSONObject entry = commentsResult.getJSONObject(commentIndex);
				
				// check for a date in the timestamp
				String dateTimeStamp = entry.getString("commentTimestamp");
				
				// comments without a usable timestamp are skipped
				int commentYear = -1;
				int commentMonthNumber = -1;
				if (!dateTimeStamp.equals("")) {
					
					// the standard way we'll be parsing this date
					int ending = dateTimeStamp.indexOf("T");
					// Only the date part before "T" is parsed, so a timestamp like
					// "2023-05-14T10:00:00" yields May 2023.
					dateTimeStamp = dateTimeStamp.substring(0, ending);
					
					// attempt to change the string into a date
					try {
						Date commentDate = dateFormatter.parse(dateTimeStamp);
						calendar.clear();
						calendar.setTime(commentDate);
						commentYear = calendar.get(Calendar.YEAR);
						commentMonthNumber = calendar.get(Calendar.MONTH);
					} catch (ParseException ex) {
						// suppress the error, we'll check for -1 later
					}
					
				}
				
				if (commentYear == -1) {
					// Comments with an empty or unparsable timestamp are consumed and never placed
					// in any month.
					continue;
				}
	    		
				// The comment is built before the month check, so any missing field throws even
				// for a comment that ends the month.
				CustomerComment specificComment = new CustomerComment(
						entry.getInt("customerCommentId"),
						entry.getString("lastUpdate"),
						entry.getString("commentId"),
						entry.getInt("storeId"),
						entry.getString("dateEmailed"),
						entry.getInt("categoryId"),
						entry.getInt("categoryNumber"),
						entry.getString("categoryDescription"),
						entry.getString("commentTimestamp"),
						entry.getString("howReceived"),
						entry.getString("visitTimestamp"),
						entry.getString("customerName"),
						entry.getString("companyName"),
						entry.getString("address"),
						entry.getString("customerHomePhone"),
						entry.getString("customerWorkPhone"),
						entry.getString("customerEmail"),
						entry.getString("callback"),
						entry.getString("notes")
						);
				
	    		// a comment outside the month and year we are filling ends this month;
				// the next month resumes with this comment
				if (commentYear != year || commentMonthNumber != m) {
					// The loop breaks without advancing the index, so this comment is tested again
					// for the next older month.
					break;
				}
    			
	    		// add this to the month
				comments.add(specificComment);
				
    		}
		}
		
		// our counter is at the spot we stopped at
		return commentIndex;
		
	}
	
}
