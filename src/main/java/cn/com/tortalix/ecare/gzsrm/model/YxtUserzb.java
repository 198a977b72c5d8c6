/*
 * Bean for the signed-in account holding plain values only; no accessor validates, converts or
 * derives anything, and every field starts at its Java default.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * The logged-in account; kept in pref "user".
 */
public class YxtUserzb {

	/**
	 * Boxed, so an account without an id reads as null, not 0.
	 */
	private Long id;
	private String dlzh;
	private String dlmm;
	private String name;
	private String lxdh;
	private String sfzh;
	/**
	 * xb, zclx and active are primitives that read 0 when never set; their partners xbDis, zclxDis
	 * and activeDis are separate strings that stay null unless set.
	 */
	private int xb;
	private String xbDis;
	private String lxdz;
	private int zclx;
	private String zclxDis;
	/**
	 * Nothing ties active to activeDis or zclx to zclxDis, so code that changes a number must
	 * change its text too.
	 */
	private int active;
	private String activeDis;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDlzh() {
		return dlzh;
	}

	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
	}

	public String getDlmm() {
		return dlmm;
	}

	public void setDlmm(String dlmm) {
		this.dlmm = dlmm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLxdh() {
		return lxdh;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public int getXb() {
		return xb;
	}

	public void setXb(int xb) {
		this.xb = xb;
	}

	public String getXbDis() {
		return xbDis;
	}

	public void setXbDis(String xbDis) {
		this.xbDis = xbDis;
	}

	public String getLxdz() {
		return lxdz;
	}

	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
	}

	public int getZclx() {
		return zclx;
	}

	public void setZclx(int zclx) {
		this.zclx = zclx;
	}

	public String getZclxDis() {
		return zclxDis;
	}

	public void setZclxDis(String zclxDis) {
		this.zclxDis = zclxDis;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getActiveDis() {
		return activeDis;
	}

	public void setActiveDis(String activeDis) {
		this.activeDis = activeDis;
	}
}
