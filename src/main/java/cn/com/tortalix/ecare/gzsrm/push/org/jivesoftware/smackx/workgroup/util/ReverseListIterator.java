package cn.com.tortalix.ecare.gzsrm.push.org.jivesoftware.smackx.workgroup.util;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Wraps a ListIterator and walks it from the end toward the start.
 */
class ReverseListIterator implements Iterator {

	// Moves the wrapped iterator to the end so iteration runs backwards
	ReverseListIterator(ListIterator i) {
		_i = i;

		// Moving to the end first makes the first next() return the last element.
		while (_i.hasNext())
			_i.next();
	}

	public boolean hasNext() {
		return _i.hasPrevious();
	}

	public Object next() {
		return _i.previous();
	}

	public void remove() {
		_i.remove();
	}

	private ListIterator _i;
}
