/*
 * Compares invoice items by itemDescription, ignoring case, with a null description comparing as
 * the text "null": "apple", "Banana", "cherry" stay in that order.
 */
package com.bridabex.whiteglove.logic;

import java.util.Comparator;

/**
 * Orders invoice items by description, ignoring case.
 */
public class ByNameComparator implements Comparator<InvoiceItem> {
	private final InvoiceItem owner;

	public ByNameComparator(InvoiceItem owner) {
		this.owner = owner;
	}

	@Override
	public int compare(InvoiceItem a, InvoiceItem b) {
		return String.valueOf(a.itemDescription).compareToIgnoreCase(String.valueOf(b.itemDescription));
	}
}
