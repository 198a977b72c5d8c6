/*
 * Signals an invalid DNS class; the message carries the number.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

public class InvalidDClassException extends IllegalArgumentException {
	public InvalidDClassException(int dclass) {
		super("Invalid DNS class: " + dclass);
	}
}
