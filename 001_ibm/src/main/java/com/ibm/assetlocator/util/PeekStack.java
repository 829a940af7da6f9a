package com.ibm.assetlocator.util;

import java.util.EmptyStackException;
import java.util.Stack;

public class PeekStack extends Stack {
	/**
	 * Returns the object on the stack a certain depth from the top (0).
	 * Throws an EmptyStackException if depth is not smaller than the stack size.
	 * @return Object on the <code>depth</code>'th spot on the stack
	 * top = peek(0)
	 * top's pa = peek(1)
	 * top's pa's pa = peek(2)
	 * ...
	 */
	public synchronized Object peek(int depth) {
		int len = size();
		
		// The index is size-1-depth, so depth 0 is the top; depth >= size throws.
		if (len - depth <= 0)
			throw new EmptyStackException();
		else
			return elementAt(len - depth - 1);
	}
}
