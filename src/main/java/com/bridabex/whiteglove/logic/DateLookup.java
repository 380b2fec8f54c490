package com.bridabex.whiteglove.logic;

import java.util.Date;

/**
 * Abstract methods to make flexible call backs for the date utility class
 */
public abstract class DateLookup {
	public abstract int getDay();

	public abstract Date getDate(int month, int year);	
}
