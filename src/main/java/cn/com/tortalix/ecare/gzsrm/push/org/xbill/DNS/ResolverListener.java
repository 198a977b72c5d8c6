/*
 * Callback for asynchronous sends; each method gets an id along with either the reply or the
 * failure.
 */
package cn.com.tortalix.ecare.gzsrm.push.org.xbill.DNS;

import java.util.EventListener;

import org.xbill.DNS.Message;

public interface ResolverListener extends EventListener {
	public void receiveMessage(Object id, Message m);

	public void handleException(Object id, Exception e);
}
