/*
 * Serializable holder for one payment option: amount, merid, orderid, payname and paytype, all
 * kept as strings.
 */
package com.caltedor.policeaffairs.entity;

import java.io.Serializable;

/** 待付款业务的一种支付方式 */
public class paylist implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A string rather than a number, so any arithmetic on it needs parsing first.
	 */
	private String amount;
	private String merid;
	private String orderid;
	private String payname;
	private String paytype;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setMerid(String merid) {
		this.merid = merid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

}
