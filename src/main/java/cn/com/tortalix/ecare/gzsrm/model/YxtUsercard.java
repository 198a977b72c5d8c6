/*
 * Flat request bean of one Long key and seventeen strings, each with a plain getter and setter and
 * no checks, so the caller must copy every value in before the object is sent.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Card binding request for a family member.
 */
public class YxtUsercard {

	/**
	 * Long, the same type as YxtUserList.getId(), so that id can be passed in without conversion;
	 * null until set.
	 */
	private Long jtcyid;
	/**
	 * sfzh and hissfzh are separate values; nothing here derives or compares one with the other.
	 */
	private String sfzh;
	private String cardtype;
	/**
	 * cardtype and cardno are stored as given; nothing here checks that the number suits the type.
	 */
	private String cardno;
	private String dlzh;
	private String yydm;
	private String yymc;
	private String blh;
	private String hzxm;
	/**
	 * birth and hisbirth are likewise independent, both plain strings with no format enforced.
	 */
	private String birth;
	private String patid;
	/**
	 * A string here, while YxtUserList keeps xb as an int, so a caller copying between them must
	 * convert.
	 */
	private String sex;
	private String hissfzh;
	private String lxdz;
	private String ghbz;
	private String lxdh;
	private String pzlx;
	private String hisbirth;

	public Long getJtcyid() {
		return jtcyid;
	}

	public void setJtcyid(Long jtcyid) {
		this.jtcyid = jtcyid;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getDlzh() {
		return dlzh;
	}

	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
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

	public String getBlh() {
		return blh;
	}

	public void setBlh(String blh) {
		this.blh = blh;
	}

	public String getHzxm() {
		return hzxm;
	}

	public void setHzxm(String hzxm) {
		this.hzxm = hzxm;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPatid() {
		return patid;
	}

	public void setPatid(String patid) {
		this.patid = patid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHissfzh() {
		return hissfzh;
	}

	public void setHissfzh(String hissfzh) {
		this.hissfzh = hissfzh;
	}

	public String getLxdz() {
		return lxdz;
	}

	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
	}

	public String getGhbz() {
		return ghbz;
	}

	public void setGhbz(String ghbz) {
		this.ghbz = ghbz;
	}

	public String getLxdh() {
		return lxdh;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}

	public String getPzlx() {
		return pzlx;
	}

	public void setPzlx(String pzlx) {
		this.pzlx = pzlx;
	}

	public String getHisbirth() {
		return hisbirth;
	}

	public void setHisbirth(String hisbirth) {
		this.hisbirth = hisbirth;
	}
}
