package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.ViewMsgConst;

/**
 * Base for view queries. It holds the analyzer, detail level, chunk number and record limit, plus
 * one option array per property code.
 */
public abstract class Request {
	protected String analyzer; // name of relevant analyzer
	protected int detail = RuntimeAsset.BASIC; // default is basic
	protected int chunkNumber = 0; // default is first chunk
	protected int recLimit; // default number of results
	
	public static final int FIRST = 0; // Default is first

	/**
	 * Used as a depth value that stands for an unbounded walk.
	 */
	public static final int INFINITY = 100; // represents infinity
	
	// possible integer codes for the various properties
	public static final int HIERARCHY = 0;
	public static final int INTERFACE = 1;
	public static final int REFERENCE = 2;
	public static final int PACKAGE = 3;
	public static final int CATEGORY = 4;

	public static final int NO = 10;
	public static final int YES = 11;

	public static final int STATE = 0;
	public static final int UP = 1;
	public static final int DOWN = 2;

	// where is 1 for to and 2 for from.
	public static final int TO = 1;
	public static final int FROM = 2;

	// parameter element options per property:
	// the first is "own by" or "not own by", followed by the level
	protected int hierarchyArray[] = { NO, INFINITY, TO };
	protected int interfaceArray[] = { NO, INFINITY, TO };
	protected int referenceArray[] = { NO, TO, TO };
	protected int packageArray[] = { NO, FIRST };
	protected int categoryArray[] = { NO, FIRST };

	/**
	 * Indexed by the property codes HIERARCHY through CATEGORY, so the row order must match those
	 * constants. getParameters hands out this same array, so a caller's changes alter the request.
	 */
	protected int[][] parameters = { hierarchyArray, interfaceArray,
			referenceArray, packageArray, categoryArray };

	public Request(String analyzer, int recLimit) throws RequestException {
		this.analyzer = analyzer;
		this.recLimit = recLimit;
	}

	/**
	 * null keeps the current value. Only "BASIC" (0) and "DETAILED" (1) are accepted,
	 * case-sensitively, and anything else throws.
	 */
	public void setDetail(String detail) throws RequestException {
		if (detail == null) {
			return; // accept default
		} else if (detail.equals("BASIC")) {
			this.detail = RuntimeAsset.BASIC;
		} else if (detail.equals("DETAILED")) {
			this.detail = RuntimeAsset.DETAILED;
		} else {
			throw new RequestException(
					ViewMsgConst.NOT_LEGAL_DETAILED,
					"Request.setDetail - not a legal value for detail: "
							+ detail);
		} // if
	} // setDetail

	/**
	 * Zero is accepted and is the first chunk.
	 */
	public void setChunkNumber(int chunkNumber) throws RequestException {
		if (chunkNumber < 0) {
			throw new RequestException(
					ViewMsgConst.NOT_LEGAL_CHUNK_NUMBER,
					"Request.setChunkNumber - not a legal value for chunkNumber: "
							+ chunkNumber);
		} // if
		this.chunkNumber = chunkNumber;
	} // setChunkNumber

	public int getChunkNumber() {
		return this.chunkNumber;
	}

	public int getDetail() {
		return this.detail;
	}

	public int getRecLimit() {
		return this.recLimit;
	}

	public int[][] getParameters() {
		return this.parameters;
	} // getParameters

	public String getAnalyzer() {
		return this.analyzer;
	} // getAnalyzer

	// This method should be used only after the recLimit was initialized:
	// all chunks have the same size, recLimit.
	public int getStartFromRecord() {
		// Example: chunk 2 with recLimit 20 starts at record 40.
		return this.getChunkNumber() * this.getRecLimit();
	} // getStartFromRecord

} // Request
