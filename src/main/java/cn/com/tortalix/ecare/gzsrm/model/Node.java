/*
 * Plain holder of three independent strings with matching getters and setters; all start null and
 * nothing checks or links them, so a caller must fill each one itself.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * A code list entry (card types): id, code and the text shown.
 */
public class Node {

	private String id;
	private String code;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
