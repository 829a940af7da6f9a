package com.ibm.assetlocator.util;

import java.util.Iterator;

/**
 * Base of the typed iterators: walks the wrapped iterator, whose elements the subclasses cast.
 */
public class IteratorImpl implements Iterator {

	private Iterator iterator;

	public IteratorImpl(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}
}
