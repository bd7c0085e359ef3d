/*
 * Serializable holder for a business's numeric id and its name, which BusinessCommonAdapter shows
 * in each row.
 */
package com.caltedor.policeaffairs.entity;

import java.io.Serializable;

public class BusinessCommonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int bisId;
	private String bisName;

	public int getBisId() {
		return bisId;
	}

	public void setBisId(int bisId) {
		this.bisId = bisId;
	}

	public String getBisName() {
		return bisName;
	}

	public void setBisName(String bisName) {
		this.bisName = bisName;
	}

}
