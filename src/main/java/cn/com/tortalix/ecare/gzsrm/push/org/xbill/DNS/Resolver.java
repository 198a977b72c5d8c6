/*
 * Contract for sending DNS messages. Setters configure port, TCP use, truncation handling, EDNS,
 * TSIG signing and timeouts. send blocks and returns the reply, while sendAsync returns an object
 * and reports through a ResolverListener.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

import java.io.IOException;
import java.util.List;

import org.xbill.DNS.Message;
import org.xbill.DNS.TSIG;

public interface Resolver {
	public void setPort(int port);

	public void setTCP(boolean flag);

	public void setIgnoreTruncation(boolean flag);

	public void setEDNS(int version);

	@SuppressWarnings("rawtypes")
	public void setEDNS(int version, int payloadSize, int flags,
			List options);

	public void setTSIGKey(TSIG key);

	public void setTimeout(int secs, int msecs);

	public void setTimeout(int secs);

	public Message send(Message query) throws IOException;

	public Object sendAsync(final Message query, final ResolverListener listener);
}
