package com.bridabex.whiteglove.logic;

import java.util.Date;

/**
 * Abstract methods to make flexible call backs for the date utility class
 */
public abstract class DateLookup {
	public abstract int size();

	public abstract Date dateAt(int id, int middle);	
}
