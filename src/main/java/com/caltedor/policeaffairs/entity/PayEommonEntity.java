/*
 * Holds one payable business record that HomeFragment.jsonAnalysis fills from one JSON array
 * element, copying each same-named key and the nested paylist entries into the fields. The records
 * are collected into a List and passed to PayCommonActivity as a Serializable Intent extra, so
 * every field type has to stay serializable.
 */
package com.caltedor.policeaffairs.entity;

import java.io.Serializable;
import java.util.List;

public class PayEommonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The parser sets this to a new list for each record, empty when the JSON paylist array is
	 * empty; the setter keeps the caller's reference as given.
	 */
	private List<paylist> _Paylist;
	private String ywsj;
	private String ywlx;
	private String bldw;
	private String gbf;
	private String zt;
	private String cz;
	private String pjjj;
	private int jg;

	public List<paylist> get_Paylist() {
		return _Paylist;
	}

	public void set_Paylist(List<paylist> _Paylist) {
		this._Paylist = _Paylist;
	}

	public String get_ywsj() {
		return ywsj;
	}

	public void set_ywsj(String _ywsj) {
		this.ywsj = _ywsj;
	}

	public String get_ywlx() {
		return ywlx;
	}

	public void set_ywlx(String _ywlx) {
		this.ywlx = _ywlx;
	}

	public String get_bldw() {
		return bldw;
	}

	public void set_bldw(String _bldw) {
		this.bldw = _bldw;
	}

	public String get_gbf() {
		return gbf;
	}

	public void set_gbf(String _gbf) {
		this.gbf = _gbf;
	}

	public String get_zt() {
		return zt;
	}

	public void set_zt(String _zt) {
		this.zt = _zt;
	}

	public String get_cz() {
		return cz;
	}

	public void set_cz(String _cz) {
		this.cz = _cz;
	}

	public String get_pjjj() {
		return pjjj;
	}

	public void set_pjjj(String _pjjj) {
		this.pjjj = _pjjj;
	}

	public int get_jg() {
		return jg;
	}

	public void set_jg(int _jg) {
		this.jg = _jg;
	}


	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
