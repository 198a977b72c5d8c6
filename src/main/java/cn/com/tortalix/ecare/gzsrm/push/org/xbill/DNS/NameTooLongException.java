/*
 * A WireParseException subtype, so handlers of that or of IOException also catch it.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

public class NameTooLongException extends WireParseException {
	public NameTooLongException() {
		super();
	}

	public NameTooLongException(String s) {
		super(s);
	}
}
