package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.MethodInfoList;
import com.ibm.toad.cfparse.utils.CPUtils;
import com.ibm.toad.jan.coreapi.MID;

import java.util.HashSet;

/**
 *
 * The class Utils holds utilities for the JAN classes
 */
public class Utils {

	/**
	 * Creates a key of method signature in the format
	 * <returnType> <methName>(<argType1>,<argType2>...)
	 */
	static public String constructSignature(MethodInfo method) {

		// start with formatting the parameters part
		String desc = CPUtils.internal2java(method.getDesc());
		desc = desc.substring(desc.indexOf("("));

		// Spaces are stripped so keys match those from correctJavaSignatureFormat.
		return method.getReturnType() + " " + method.getName() + removeAllSpaces(desc);
	}

	/**
	 * Create signatures of all methods in a MethodInfoList
	 */
	static public HashSet constructAllSignatures(MethodInfoList methods) {
		int size = methods.length();
		HashSet methodSignatures = new HashSet(size);
		for (int i = 0; i < size; i++) {
			methodSignatures.add(constructSignature(methods.get(i)));
		}
		return methodSignatures;
	}

	/**
	 * Generate from java signature in the format <retType> <TargetAndMethodName>(<paramType1>,<paramType2>..)
	 * a method signature (MID) in the format
	 * <methodName>(<paramType1>,<paramType2>..)
	 *
	 */
	static public String java2MID(String javaMethod) {
		// First convert arguments to method descriptor
		String mid = CPUtils.java2method(javaMethod);

		// The part before the first space gets '/' replaced by '.' and is joined to the rest by
		// '.'. The next step removes one more space, so the converted text needs two spaces or
		// substring throws.
		mid = mid.substring(0, mid.indexOf(' ')).replace('/', '.')
						+ "."
						+ mid.substring(mid.indexOf(' ') + 1);

		// Now delete space between return value and the rest of the method signature
		mid = mid.substring(0, mid.indexOf(' ')) + mid.substring(mid.indexOf(' ') + 1);

		return mid;
	}

	/**
	 * Convert method ID (MID) into java signature
	 */
	static public String MID2java(String javaMethod) {
		StringBuffer java = new StringBuffer();

		// Add return value to string buffer
		java.append(MID.getReturnType(javaMethod)).append(" ");

		java.append(MID.getClass(javaMethod)).append(".").append(MID.getMethodName(javaMethod));
		java.append("(");

		String[] params = MID.getParamTypes(javaMethod);
		// Commas go only between parameters, and no parameters gives "()".
		if (params.length > 0) {
			java.append(CPUtils.internal2java(params[0]));
		}
		for (int i = 1; i < params.length; i++) {
			java.append(",").append(CPUtils.internal2java(params[i]));
		}


		java.append(")");

		return java.toString();
	}



	/**
	 * Get-ter for JAVA-signatures.  A java signature of a procedure is a
	 * sub-string of the procedure key (<method target>.<methodname>(<arg1>, <arg2>,...).
	 */
	public static String getJavaSignature(String javaMid) {
		StringBuffer sig = new StringBuffer();
		int targetIndex = javaMid.indexOf(' ') + 1;
		sig.append(javaMid.substring(0, targetIndex));
		String targetAndMethodName = javaMid.substring(targetIndex, javaMid.indexOf('('));
		// For example, "void a.b.C.run(int)" gives "void run(int)". With no '.' the whole name is
		// kept.
		sig.append(targetAndMethodName.substring(targetAndMethodName.lastIndexOf('.') + 1));
		sig.append(javaMid.substring(javaMid.indexOf('(')));
		return sig.toString();
	}

	/**
	 * Get-ter for targets of JAVA-signatures.  The java target of a JAVA-signature of a procedure is a
	 * sub-string preceding the method name (<method target>.<methodname>(<arg1>, <arg2>,...)).
	 */
	public static String getJavaTarget(String javaMid) {
		int targetIndex = javaMid.indexOf(' ') + 1;
		String targetAndMethodName = javaMid.substring(targetIndex, javaMid.indexOf('('));
		// Throws if there is no '.'. For example, "void a.b.C.run(int)" gives "a.b.C".
		return targetAndMethodName.substring(0, targetAndMethodName.lastIndexOf('.'));
	}

	/**
	 * Constructs procedure 'Key' by having java signature and target name
	 */
	public static String constructMid(String signature, String target) {
		int methodNameStart = signature.indexOf(' ') + 1;
		StringBuffer mid = new StringBuffer();
		// Reverses getJavaSignature: ("void run(int)", "a.b.C") gives "void a.b.C.run(int)".
		mid.append(signature.substring(0, methodNameStart)).append(target).append('.').append(signature.substring(methodNameStart));
		return mid.toString();
	}

	/**
	 * This method converts a Java signature to a JAN-Procedure id format
	 */
	static public String correctJavaSignatureFormat(String signature) {

		signature = signature.trim();
		String firstPart = signature.substring(0, signature.indexOf('(')).trim();
		String secondPart = signature.substring(signature.indexOf('(')).trim();

		// parse the retType and method name out of the first part
		int spaceIndex = firstPart.indexOf(' ');
		if (spaceIndex < 0) {
			// No space before '(' means there is no return type, so this is taken as a
			// constructor, whatever name was written.
			firstPart = "void <init>";
		} else {
			String retType = firstPart.substring(0, spaceIndex);
			String methodName = firstPart.substring(spaceIndex + 1).trim();
			firstPart = retType + " " + methodName;
		}
		// For example, "  int   foo ( int , long )" gives "int foo(int,long)".
		return firstPart+removeAllSpaces(secondPart);
	}

	/**
	 * Removes all the spaces from a strings
	 */
	static private String removeAllSpaces(String str) {
		StringBuffer s = new StringBuffer(str);
		// Going backwards stops deletions from shifting positions not yet checked. Only ' ' is
		// removed.
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) == ' ') {
				s.deleteCharAt(i);
			}
		}
		return s.toString();
	}
}
