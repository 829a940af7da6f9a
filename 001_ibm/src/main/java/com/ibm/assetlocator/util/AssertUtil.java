package com.ibm.assetlocator.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Checks for preconditions and assertions. A failed precondition throws the unchecked
 * PreconditionException; a failed assertion throws AssertionError.
 */
public final class AssertUtil {

	/**
	 * Thrown when a caller breaks a precondition.
	 */
	public static class PreconditionException extends RuntimeException {
		public PreconditionException(String msg) {
			super(msg);
		}
	}

	private AssertUtil() {
	}

	public static void pre(boolean condition) {
		pre(condition, "precondition failed");
	}

	public static void pre(boolean condition, String msg) {
		if (!condition)
			throw new PreconditionException(msg);
	}

	public static void doAssert(boolean condition) {
		doAssert(condition, "assertion failed");
	}

	public static void doAssert(boolean condition, String msg) {
		if (!condition)
			throw new AssertionError(msg);
	}

	/**
	 * Every element must be an instance of type; a null element fails too.
	 */
	public static void isHomogenous(Collection collection, Class type) {
		for (Iterator it = collection.iterator(); it.hasNext();) {
			Object o = it.next();
			pre(type.isInstance(o), "not a " + type.getName() + ": " + o);
		}
	}
}
