/*
 * Ten private fields, each with a setter and none with a getter; the table name comes from the
 * annotation, not from the class name.
 */
package cn.com.tortalix.ecare.gzsrm.model;

import cn.com.tortalix.ecare.gzsrm.ahibernate.annotation.Table;

/**
 * Hospital menu row (menu!findHospitalMenus.do), stored in table yxt_yycdk.
 * level 1 = caption, 2 = item; main 1 = on the wheel; gnlb = category; px = order.
 * Setters only: fastjson fills it, BaseDaoImpl.insert reads the fields.
 */
@Table(name = "yxt_yycdk")
public class YxtYycdk {

	private String gnbm;
	private String gnmc;
	private String url;
	private String sfrz;
	private String icon;
	/**
	 * level, gnlb, px and main are boxed Integers, so a menu row whose JSON lacks one keeps null
	 * there instead of 0.
	 */
	private Integer level;
	private Integer gnlb;
	private String yydm;
	private Integer px;
	/**
	 * Stored as given; nothing here keeps px unique or holds level to 1 and 2.
	 */
	private Integer main;

	public void setGnbm(String gnbm) {
		this.gnbm = gnbm;
	}

	public void setGnmc(String gnmc) {
		this.gnmc = gnmc;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSfrz(String sfrz) {
		this.sfrz = sfrz;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setGnlb(Integer gnlb) {
		this.gnlb = gnlb;
	}

	public void setYydm(String yydm) {
		this.yydm = yydm;
	}

	public void setPx(Integer px) {
		this.px = px;
	}

	public void setMain(Integer main) {
		this.main = main;
	}
}
