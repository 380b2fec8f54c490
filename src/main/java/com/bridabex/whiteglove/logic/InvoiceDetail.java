/*
 * A plain holder filled by its constructor, whose parameter names differ from the fields: invoice
 * goes to invoiceNumber, account to accountNumber and weekEndingDate to weekEnding.
 */
package com.bridabex.whiteglove.logic;

/**
 * One line of a store's DA invoice summary.
 */
public class InvoiceDetail {
	public String description;
	public String invoiceNumber;
	public String accountNumber;
	public double amount;
	public String weekEnding;
	public boolean affectsCollections;

	public InvoiceDetail(String description, String invoice, String account, double amount, String weekEndingDate, boolean affectsCollection) {
		this.description = description;
		this.invoiceNumber = invoice;
		this.accountNumber = account;
		this.amount = amount;
		this.weekEnding = weekEndingDate;
		this.affectsCollections = affectsCollection;
	}
}
