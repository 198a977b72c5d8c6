/*
 * Holds two independent strings, each null until its setter runs; nothing here validates them or
 * derives any value.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Health knowledge entry: item name and content.
 */
public class YxtJkzssx {

	private String sxmc;
	private String sxnr;

	public String getSxmc() {
		return sxmc;
	}

	public void setSxmc(String sxmc) {
		this.sxmc = sxmc;
	}

	public String getSxnr() {
		return sxnr;
	}

	public void setSxnr(String sxnr) {
		this.sxnr = sxnr;
	}
}
