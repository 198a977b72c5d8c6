package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Local message inbox row, table EMMessageLocal. Only read and written through SQL,
 * so the fields just give MyDBHelper the columns.
 */
public class EMMessageLocal {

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
}
