/*
 * Checked exception, not an IOException, with an optional message.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

public class ZoneTransferException extends Exception {
	public ZoneTransferException() {
		super();
	}

	public ZoneTransferException(String s) {
		super(s);
	}
}
