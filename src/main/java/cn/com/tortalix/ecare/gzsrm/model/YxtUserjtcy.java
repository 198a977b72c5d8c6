/*
 * Bean for one member as it goes to the server, with plain accessors; the only serialization rule
 * is the fixed JSON key on the id.
 */
package cn.com.tortalix.ecare.gzsrm.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Family member save request (saveJtcy / updateJtcy).
 */
public class YxtUserjtcy {

	/**
	 * Pins the JSON key to ID for both writing and reading, so the key no longer depends on how
	 * fastjson derives a name from getID and setID.
	 */
	@JSONField(name = "ID")
	private Long ID;
	private String sfzh;
	private String dlzh;
	private String certno;
	private String name;
	private String lxdh;
	private String lxdz;
	/**
	 * xb and hzgx are primitives, so unset ones are sent as 0; xbDis and hzgxDis are never derived
	 * from them and stay null unless set.
	 */
	private int xb;
	private String xbDis;
	private int hzgx;
	private String hzgxDis;

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getDlzh() {
		return dlzh;
	}

	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
	}

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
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

	public String getLxdz() {
		return lxdz;
	}

	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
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

	public int getHzgx() {
		return hzgx;
	}

	public void setHzgx(int hzgx) {
		this.hzgx = hzgx;
	}

	public String getHzgxDis() {
		return hzgxDis;
	}

	public void setHzgxDis(String hzgxDis) {
		this.hzgxDis = hzgxDis;
	}
}
