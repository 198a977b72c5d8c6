/*
 * A single-method callback that receives an integer index through subjectChange.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

public interface FilpperCallback {
	public void subjectChange(int index);
}
