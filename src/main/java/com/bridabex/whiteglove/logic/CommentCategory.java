/*
 * A plain holder, filled through its constructor or its fields, whose sort keeps each category's
 * counts together in time order. A null categoryName compares as the text "null".
 */
package com.bridabex.whiteglove.logic;

/**
 * The number of customer comments of one category in one month; storeId holds the year.
 * Sorted by category name, then year and month.
 */
public class CommentCategory implements Comparable<CommentCategory> {
	public String categoryName;
	public int storeId;
	public int monthIndex;
	public int count;

	public CommentCategory() {
	}

	public CommentCategory(String categoryName, int storeId, int monthIndex, int count) {
		this.categoryName = categoryName;
		this.storeId = storeId;
		this.monthIndex = monthIndex;
		this.count = count;
	}

	@Override
	public int compareTo(CommentCategory other) {
		int byName = String.valueOf(categoryName).compareToIgnoreCase(String.valueOf(other.categoryName));
		if (byName != 0)
			return byName;
		if (storeId != other.storeId)
			return Integer.compare(storeId, other.storeId);
		return Integer.compare(monthIndex, other.monthIndex);
	}
}
