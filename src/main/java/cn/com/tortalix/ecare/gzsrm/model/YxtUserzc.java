/*
 * Bean of seven plain values with accessors only; unlike YxtUserzb it has no id, name or identity
 * fields, and nothing here validates the values.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Registration request (regUser).
 */
public class YxtUserzc {

	private String dlzh;
	private String dlmm;
	private String lxdh;
	/**
	 * zclx and active are primitives, so a request built without their setters carries 0 for each;
	 * zclxDis and activeDis stay null unless set.
	 */
	private int zclx;
	private String zclxDis;
	private int active;
	private String activeDis;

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

	public String getLxdh() {
		return lxdh;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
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
