/*
 * Bean that mirrors one member row field for field, with plain accessors only, so whatever text it
 * is built from decides every value.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Family member (patient) row of findJtcy; kept in pref "userinfo".
 * hzgx 0 = account holder; sfbk "0" = no card bound.
 */
public class YxtUserList {

	/**
	 * Boxed, so a row without an id reads as null rather than 0.
	 */
	private Long id;
	private String dlzh;
	private String name;
	private String lxdh;
	private String certno;
	private String sfzh;
	/**
	 * A primitive, so a row built without setHzgx reads 0 and therefore counts as the account
	 * holder.
	 */
	private int hzgx;
	/**
	 * xb and xbdis are stored separately; setting one never changes the other, so both must be
	 * filled to stay consistent.
	 */
	private int xb;
	private String xbdis;
	private String lxdz;
	private String birth;
	private String blh;
	/**
	 * A string, so test it with "0".equals(getSfbk()), which also copes with null; a null sfbk
	 * does not match "0".
	 */
	private String sfbk;
	private String patid;
	/**
	 * cardno and dzcardno are independent fields; nothing here fills one from the other.
	 */
	private String cardno;
	private String dzcardno;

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

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public int getHzgx() {
		return hzgx;
	}

	public void setHzgx(int hzgx) {
		this.hzgx = hzgx;
	}

	public int getXb() {
		return xb;
	}

	public void setXb(int xb) {
		this.xb = xb;
	}

	public String getXbdis() {
		return xbdis;
	}

	public void setXbdis(String xbdis) {
		this.xbdis = xbdis;
	}

	public String getLxdz() {
		return lxdz;
	}

	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getBlh() {
		return blh;
	}

	public void setBlh(String blh) {
		this.blh = blh;
	}

	public String getSfbk() {
		return sfbk;
	}

	public void setSfbk(String sfbk) {
		this.sfbk = sfbk;
	}

	public String getPatid() {
		return patid;
	}

	public void setPatid(String patid) {
		this.patid = patid;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getDzcardno() {
		return dzcardno;
	}

	public void setDzcardno(String dzcardno) {
		this.dzcardno = dzcardno;
	}
}
