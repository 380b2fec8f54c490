/*
 * Orders field consultants by fcName using String.compareTo, which is case-sensitive.
 */
package com.bridabex.whiteglove.logic;

import java.util.Comparator;

public class FieldConsultantNameComparator implements Comparator {

	@Override //sort fc's by name
	public int compare(Object lhs, Object rhs) {
		FieldConsultant fcLHS = (FieldConsultant) lhs;
		FieldConsultant fcRHS = (FieldConsultant) rhs;
		return fcLHS.fcName.compareTo(fcRHS.fcName);
	}

}
