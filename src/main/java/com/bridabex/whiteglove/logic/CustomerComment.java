/*
 * A plain holder of one comment's fields. The constructor copies each argument to the field of the
 * same name and checks nothing, so dates such as commentDate and visitDate stay strings in
 * whatever form they were passed.
 */
package com.bridabex.whiteglove.logic;

/**
 * One customer comment about a store, as the server's customer-comments list gives it.
 */
public class CustomerComment {
	public int customerCommentId;
	public String lastUpdate;
	public String id;
	public int storeId;
	public String emailedDate;
	public int categoryId;
	public int categoryNumber;
	public String category;
	public String commentDate;
	public String howReceived;
	public String visitDate;
	public String customerName;
	public String company;
	public String address;
	public String homePhone;
	public String workPhone;
	public String email;
	public String callBack;
	public String notes;

	/**
	 * Arguments follow the field order. customerCommentId, storeId, categoryId and categoryNumber
	 * are ints, and every other value is a String that may be null.
	 */
	public CustomerComment(int customerCommentId, String lastUpdate, String id, int storeId, String emailedDate,
			int categoryId, int categoryNumber, String category, String commentDate, String howReceived,
			String visitDate, String customerName, String company, String address, String homePhone,
			String workPhone, String email, String callBack, String notes) {
		this.customerCommentId = customerCommentId;
		this.lastUpdate = lastUpdate;
		this.id = id;
		this.storeId = storeId;
		this.emailedDate = emailedDate;
		this.categoryId = categoryId;
		this.categoryNumber = categoryNumber;
		this.category = category;
		this.commentDate = commentDate;
		this.howReceived = howReceived;
		this.visitDate = visitDate;
		this.customerName = customerName;
		this.company = company;
		this.address = address;
		this.homePhone = homePhone;
		this.workPhone = workPhone;
		this.email = email;
		this.callBack = callBack;
		this.notes = notes;
	}
}
