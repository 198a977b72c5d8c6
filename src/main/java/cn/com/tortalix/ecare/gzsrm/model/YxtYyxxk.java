/*
 * Plain bean of a Long key, four strings and two Integers, with getters and setters and no logic.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Hospital record; kept in pref "yydetail".
 */
public class YxtYyxxk {

	/**
	 * Boxed, so a record without an id holds null.
	 */
	private Long id;
	private String yydm;
	private String yymc;
	private String dzbm;
	private String visiturl;
	/**
	 * brcx and zzjd are boxed too, so a missing value is null rather than 0, and unboxing it into
	 * an int would throw.
	 */
	private Integer brcx;
	private Integer zzjd;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getYydm() {
		return yydm;
	}

	public void setYydm(String yydm) {
		this.yydm = yydm;
	}

	public String getYymc() {
		return yymc;
	}

	public void setYymc(String yymc) {
		this.yymc = yymc;
	}

	public String getDzbm() {
		return dzbm;
	}

	public void setDzbm(String dzbm) {
		this.dzbm = dzbm;
	}

	public String getVisiturl() {
		return visiturl;
	}

	public void setVisiturl(String visiturl) {
		this.visiturl = visiturl;
	}

	public Integer getBrcx() {
		return brcx;
	}

	public void setBrcx(Integer brcx) {
		this.brcx = brcx;
	}

	public Integer getZzjd() {
		return zzjd;
	}

	public void setZzjd(Integer zzjd) {
		this.zzjd = zzjd;
	}
}
