/*
 * Data holder for one inbox row that can be filled but not read back through methods: every field
 * has a setter and none has a getter, so the populated object is consumed by code that works on
 * its fields directly.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Local message inbox row, table EMMessageLocal. The fields give MyDBHelper the columns; the
 * receiving side (push) fills a row through the setters and EMMessageLocalImpl.insert, and the
 * screens read it back through SQL. The id is the table's own key.
 */
public class EMMessageLocal {

	/**
	 * Has no setter, so it stays null on any row built here and is left for the table to fill.
	 */
	private Integer id;
	private Integer xh;
	private String title;
	private String message;
	private String time;
	private String msgtype;
	private String dlzh;
	private String yydm;
	private String isread;
	private String bbsid;
	private String jtcyid;
	private String msgTime;

	public void setXh(Integer xh) {
		this.xh = xh;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public void setDlzh(String dlzh) {
		this.dlzh = dlzh;
	}

	public void setYydm(String yydm) {
		this.yydm = yydm;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public void setJtcyid(String jtcyid) {
		this.jtcyid = jtcyid;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
