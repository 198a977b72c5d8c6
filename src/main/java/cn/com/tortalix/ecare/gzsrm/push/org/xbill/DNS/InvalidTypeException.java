/*
 * Signals an invalid DNS type; the message carries the number.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

public class InvalidTypeException extends IllegalArgumentException {
	public InvalidTypeException(int type) {
		super("Invalid DNS type: " + type);
	}
}
