/*
 * Checked IOException subtype with an optional message, separate from WireParseException.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

import java.io.IOException;

public class TextParseException extends IOException {
	public TextParseException() {
		super();
	}

	public TextParseException(String s) {
		super(s);
	}
}
