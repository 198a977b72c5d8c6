/*
 * PullToRefreshBase implements this, and its getLoadingLayoutProxy returns itself.
 */
package cn.com.tortalix.ecare.gzsrm.library;

/**
 * Text shown by a pull-to-refresh view while it refreshes.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
