/*
 * Signals an invalid DNS TTL; the message carries the value.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

public class InvalidTTLException extends IllegalArgumentException {
	public InvalidTTLException(long ttl) {
		super("Invalid DNS TTL: " + ttl);
	}
}
