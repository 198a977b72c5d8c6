/*
 * One-method callback through which a chosen Node entry is passed back to its listener.
 */
package cn.com.tortalix.ecare.gzsrm.minterface;

import cn.com.tortalix.ecare.gzsrm.model.Node;

/**
 * Receives the entry picked in BaseActivity's popup list.
 */
public interface CustomItemClickListener {

	void onItemClickCallback(Node node);
}
