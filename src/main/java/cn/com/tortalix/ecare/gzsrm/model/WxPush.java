/*
 * Holds only a private Integer id, with no getter or setter.
 */
package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Push record table; nothing stores into it yet.
 */
public class WxPush {

	private Integer id;
}
