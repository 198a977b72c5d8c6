/*
 * Groups one category's id and name with its list of entries, filled and read through plain
 * accessors.
 */
package cn.com.tortalix.ecare.gzsrm.model;

import java.util.List;

/**
 * Health knowledge category (health!findJkzs.do) with its entries.
 */
public class YxtJkzslb {

	private String id;
	private String lbmc;
	/**
	 * Stored as handed to the setter, without a copy; null until set.
	 */
	private List<YxtJkzssx> jkzssxs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLbmc() {
		return lbmc;
	}

	public void setLbmc(String lbmc) {
		this.lbmc = lbmc;
	}

	public List<YxtJkzssx> getJkzssxs() {
		return jkzssxs;
	}

	public void setJkzssxs(List<YxtJkzssx> jkzssxs) {
		this.jkzssxs = jkzssxs;
	}
}
