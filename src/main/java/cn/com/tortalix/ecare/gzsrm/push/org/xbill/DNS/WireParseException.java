/*
 * Checked IOException subtype with an optional message; NameTooLongException extends it.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

import java.io.IOException;

public class WireParseException extends IOException {
	public WireParseException() {
		super();
	}

	public WireParseException(String s) {
		super(s);
	}
}
