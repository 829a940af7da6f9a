package com.ibm.assetlocator.analyzer.cobol;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;

/**
 * The CobolAnalyzer class analyzes COBOL source resources.
 * It extends the abstract Analyzer class
 */
public class CobolAnalyzer extends Analyzer {

	/**
	 * This analyzer will never change the context.
	 */
	public boolean isAnalyzerChangingContext() {
		return false;
	}

	AnalyzedResourceCollection analyzedResourceCollection = null;
	private StreamTokenizer stk = null;
	protected ProgramDescriptor currentProgramDescriptor = null;
	private int progCount = 0;
	private CobolAnalyzedResourceDO cobolAnalyzedResource = null;
	private AssetLocatorApplication app = null;

	// State and division variables for
	// text parsing.
	// Divisions: 1 identification, 2 environment, 3 data, 4 procedure.
	// Context states: 99 none; 40 program-id, 41 author, 42 installation;
	// 50 copy module, 51 data variable; 20 source computer, 21 object computer;
	// 10..14 select / assign / to / file name; 60 call, 61 invoke, 62 function;
	// 70 exec, 71 exec sql, 72 sql include.
	private int divisionState;
	private int contextState;

	private final static int NUM_CHARS_TO_CHECK = 4000;

	// Division
	private final static int STATE_INIT = 0;
	private final static int STATE_FOUND_ENVIRONMENT_OR_IDENTIFICATION = 1;

	private static final String ENVIRONMENT = "environment";
	private static final String DIVISION = "division";
	private static final String IDENTIFICATION = "identification";
	private static final String PIC = "pic";

	/**
	 *  Constructor<br>
	 *  Initializes the analyzer with the passed in
	 *  AnalyzerDescriptor.
	 */
	public CobolAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
		app = AssetLocatorApplication.getInstance();

	}

	public void resetState() {
		progCount = 0;
	}
	/**
	 *  Analyzes the resource descriptor specified and returns an 
	 *  AnalyzedResourceCollection representing a logical view 
	 *  for the resource<br>.
	 */

	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {
		AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
		Resource resource = (Resource) resourceDesc;
		analyzedResourceCollection = new AnalyzedResourceCollection();
		BufferedReader originBr = null;
		BufferedReader newBr = null;

		try {
			originBr = new BufferedReader(new InputStreamReader(resource.getContentsInputStream()));
		} catch (IOException ioe) {
			this.logErr(ioe);
		}
		newBr = originBr;
		initializeTokenizer(newBr);
		try {
			parseInput(getURI(resourceDesc), getPhysicalID(resourceDesc,context), context);
		} catch (IOException ioe) {
			throw new BadResourceException("");
		}

		return analyzedResourceCollection;
	}

	/**
	 * This method creates a StreamTokenizer
	 * @param in
	 */
	private void initializeTokenizer(BufferedReader in) {
		stk = new StreamTokenizer(in);

		stk.resetSyntax();
		stk.wordChars('0', '9');
		stk.wordChars('A', 'Z');
		stk.wordChars('a', 'z');
		stk.wordChars('-', '-');
		stk.wordChars('"', '"');
		stk.wordChars('\'', '\'');
		stk.wordChars('!', '~');
		stk.whitespaceChars('\u0000', '\u0020');
		stk.eolIsSignificant(true);
		stk.lowerCaseMode(true);
		stk.ordinaryChar('(');
		stk.ordinaryChar(')');
		stk.ordinaryChar('}');
		stk.ordinaryChar('{');
		stk.ordinaryChar(',');
		stk.ordinaryChar('=');
		stk.ordinaryChar(';');
		stk.ordinaryChar(':');
		stk.ordinaryChar('~');
		stk.ordinaryChar('?');
		stk.ordinaryChar('+');
		stk.ordinaryChar('[');
		stk.ordinaryChar('/');
		stk.ordinaryChar('>');
		stk.ordinaryChar('<');
		stk.ordinaryChar('!');
		stk.ordinaryChar('&');
		stk.ordinaryChar('|');
		stk.ordinaryChar('@');
		stk.ordinaryChar('#');
		stk.ordinaryChar('%');
		stk.ordinaryChar('^');
		stk.ordinaryChar('_');
		stk.ordinaryChar('\\');
		stk.ordinaryChar('`');
		stk.ordinaryChar(']');
		stk.ordinaryChar('*');
		stk.ordinaryChar('.');
	}

	/**
	 * This method adds a ProgramDescriptor element to the collection of program
	 * descriptors
	 * @param URI the pathname
	 * @param physicalID the pathname id
	 * @param context the analysis context
	 */
	private void addProgramDescriptor(String URI, Integer physicalID, com.ibm.assetlocator.crawler2analyzer.AnalysisContext context) throws BadResourceException {
		cobolAnalyzedResource = new CobolAnalyzedResourceDO(this, URI, physicalID, context);
		currentProgramDescriptor = cobolAnalyzedResource.programDescriptor;
		analyzedResourceCollection.addAnalyzedResource(cobolAnalyzedResource);
		progCount++;
		cobolAnalyzedResource.programDescriptor.programUniqueCode = progCount;
	}

	/**
	 * Perform the main part of the work; do the extraction of data
	 */

	private void parseInput(String URI, Integer physicalID, com.ibm.assetlocator.crawler2analyzer.AnalysisContext context) throws BadResourceException, IOException {
		boolean afterEOL = true;
		StringBuffer commentString = null;
		// Start off the state 
		divisionState = State.BEFORE_ENCOUNTERING_A_DIVISION;
		contextState = State.DEFAULT;
		addProgramDescriptor(URI, physicalID, context);

		do {
			try {
				stk.nextToken();
			} catch (IOException ie) {
				return;
			}
			switch (stk.ttype) {
				case StreamTokenizer.TT_EOL :
					afterEOL = true;
					break;
				case StreamTokenizer.TT_NUMBER :
					afterEOL = false;
					break;
				case StreamTokenizer.TT_WORD :
					if (afterEOL) {
						if ((stk.sval.equals("id") || stk.sval.equals(IDENTIFICATION)) && isNextWord(DIVISION)) {
							if (currentProgramDescriptor.hasContents()) {
								addProgramDescriptor(URI, physicalID, context);
							}
							divisionState = State.IN_IDENTIFICATION_DIVISION;
							contextState = State.DEFAULT;
						} else if (stk.sval.equals(ENVIRONMENT) && isNextWord(DIVISION)) {
							divisionState = State.IN_ENVIRONMENT_DIVISION;
							contextState = State.DEFAULT;
						} else if (stk.sval.equals("data") && isNextWord(DIVISION)) {
							divisionState = State.IN_DATA_DIVISION;
							contextState = State.DEFAULT;
						} else if (stk.sval.equals("procedure") && isNextWord(DIVISION)) {
							divisionState = State.IN_PROCEDURE_DIVISION;
							contextState = State.DEFAULT;
						} else if (stk.sval.equals("copy") || stk.sval.equals("basis")) {
							contextState = State.FOUND_COPY;
						} else if (divisionState == State.IN_IDENTIFICATION_DIVISION) {
							if (stk.sval.equals("program-id")) {
								currentProgramDescriptor.setProgramType(ProgramDescriptor.TYPE_PROGRAM);
								contextState = State.FOUND_ID;
							} else if (stk.sval.equals("class-id")) {
								currentProgramDescriptor.setProgramType(ProgramDescriptor.TYPE_CLASS);
								contextState = State.FOUND_ID;
							} else if (stk.sval.equals("method-id")) {
								currentProgramDescriptor.setProgramType(ProgramDescriptor.TYPE_METHOD);
								contextState = State.FOUND_ID;
							} else if (stk.sval.equals("author")) {
								contextState = State.FOUND_AUTHOR;
							} else if (stk.sval.equals("installation")) {
								contextState = State.FOUND_INSTALLATION;
							} else {
								checkConditions();
							}
						} else if (divisionState == State.IN_ENVIRONMENT_DIVISION) {
							if (stk.sval.equals("source-computer")) {
								contextState = State.FOUND_SOURCE_COMPUTER;
							} else if (stk.sval.equals("object-computer")) {
								contextState = State.FOUND_OBJECT_COMPUTER;
							} else if (stk.sval.equals("select")) {
								contextState = State.FOUND_SELECT;
							} else {
								checkConditions();
							}
						} else if (stk.sval.equals("01") || stk.sval.equals("66") || stk.sval.equals("77")) {
							contextState = State.FOUND_DATA;
						} else if (stk.sval.equals("exec") && (isNextWord("sql") || isNextWord("cics") || isNextWord("ims"))) {
							contextState = State.FOUND_EXEC;
						} else {
							checkConditions();
						}
					} else {
						checkConditions();
					}
					afterEOL = false;
					break;
				case '*' :
					if (afterEOL) {
						commentString = new StringBuffer();
						while (true) {
							stk.nextToken();
							switch (stk.ttype) {
								case StreamTokenizer.TT_WORD :
									commentString.append(stk.sval + " ");
									break;
								case StreamTokenizer.TT_EOL :
									break;
								case StreamTokenizer.TT_NUMBER :
									break;
								case StreamTokenizer.TT_EOF :
									break;
								default :
									commentString.append((char) stk.ttype);
									commentString.append(" ");
									break;
							}
							if (stk.ttype == StreamTokenizer.TT_EOL || stk.ttype == StreamTokenizer.TT_EOF) {
								stk.pushBack();
								currentProgramDescriptor.addComment(commentString.toString());
								break;
							}
						}
					}
					afterEOL = false;
					break;
				default :
					break;
			}
		} while (stk.ttype != StreamTokenizer.TT_EOF);
	}

	private void checkConditions() throws IOException {

		if (contextState == State.FOUND_COPY) {
			currentProgramDescriptor.addCopyModule(extractFileName());
			contextState = State.DEFAULT;
		} else if (contextState == State.FOUND_EXEC) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(stk.sval + " ");
			if (stk.sval.trim().startsWith("sql")) {
				contextState = State.FOUND_SQL;
			}
			try {
				execLoop:
				while (true) {
					stk.nextToken();
					if (stk.ttype == StreamTokenizer.TT_EOF) {
						break;
					}
					switch (stk.ttype) {
						case StreamTokenizer.TT_WORD :
							if (stk.sval.indexOf("end-exec") != -1) {
								break execLoop;
							} else if (contextState == State.FOUND_EXEC) {
								contextState = State.FOUND_EXEC;
							} else if (contextState == State.FOUND_SQL && stk.sval.trim().startsWith("include")) {
								contextState = State.FOUND_INCLUDE;
							} else if (contextState == State.FOUND_INCLUDE) {
								currentProgramDescriptor.addCopyModule(stk.sval + " ");
							} else {
								contextState = State.FOUND_EXEC;
							}
							buffer.append(stk.sval + " ");
							break;
						default :
							break;
					}
				}
				currentProgramDescriptor.addExecSentence(buffer.toString());
				contextState = State.DEFAULT;
			} catch (Exception npe) {
				log("Got to Exception" + npe.toString());
				currentProgramDescriptor.addExecSentence(buffer.toString());
				contextState = State.DEFAULT;
			}
		} else if (divisionState == State.IN_PROCEDURE_DIVISION) {
			if (stk.sval.equals("call")) {
				contextState = State.FOUND_CALL;
			} else if (stk.sval.equals("invoke")) {
				contextState = State.FOUND_INVOKE;
			} else if (stk.sval.equals("function")) {
				contextState = State.FOUND_FUNCTION;
			} else if (contextState == State.FOUND_CALL) {
				currentProgramDescriptor.addCall(stk.sval);
				contextState = State.DEFAULT;
			} else if (contextState == State.FOUND_INVOKE) {
				currentProgramDescriptor.addInvokedMethod(stk.sval);
				contextState = State.DEFAULT;
			} else if (contextState == State.FOUND_FUNCTION) {
				currentProgramDescriptor.addFunction(stk.sval);
				contextState = State.DEFAULT;
			}
		} else if (divisionState == State.IN_ENVIRONMENT_DIVISION) {
			if (contextState == State.FOUND_SOURCE_COMPUTER) {
				currentProgramDescriptor.addSourceComputer(stk.sval);
				contextState = State.DEFAULT;
			} else if (contextState == State.FOUND_OBJECT_COMPUTER) {
				currentProgramDescriptor.addObjectComputer(stk.sval);
				contextState = State.DEFAULT;
			} else if (contextState == State.FOUND_SELECT) {
				if (!stk.sval.equals("optional")) {
					currentProgramDescriptor.addVariable(stk.sval);
					contextState = State.FOUND_FD;
				}
			} else if (contextState == State.FOUND_FD) {
				if (stk.sval.equals("assign")) {
					contextState = State.FOUND_ASSIGN;
				}
			} else if (contextState == State.FOUND_ASSIGN) {
				if (stk.sval.equals("to") || stk.sval.equals("using")) {
					contextState = State.FOUND_TO;
				}
			} else if (contextState == State.FOUND_TO) {
				if (stk.sval.equals("disk")) {
					contextState = State.FOUND_DISK;
				} else {
					currentProgramDescriptor.addFile(extractFileName());
					contextState = State.DEFAULT;
				}
			} else if (contextState == State.FOUND_DISK) {
				currentProgramDescriptor.addFile(extractFileName());
				contextState = State.DEFAULT;
			}
		} else if (contextState == State.FOUND_DATA) {
			if (!currentProgramDescriptor.hasContents()) {
				currentProgramDescriptor.setProgramType(ProgramDescriptor.TYPE_COPY_MODULE);
			}
			currentProgramDescriptor.addVariable(stk.sval);
			contextState = State.DEFAULT;
		} else if (divisionState == State.IN_IDENTIFICATION_DIVISION) {

			if (stk.sval.equals("date-written") || stk.sval.equals("date-compiled") || stk.sval.equals("security")) {
				contextState = State.DEFAULT;
			} else if (contextState == State.FOUND_ID) {
				currentProgramDescriptor.addProgramID(stk.sval);
				contextState = State.DEFAULT;
			} else if (contextState == State.FOUND_AUTHOR) {
				currentProgramDescriptor.addAuthor(stk.sval);
			} else if (contextState == State.FOUND_INSTALLATION) {
				currentProgramDescriptor.addInstallation(stk.sval);
			}
		}
	}

	private boolean isNextWord(String word) {
		boolean result;
		int nextTokenType;
		int i;
		int numOfTokensConsumed = 0;
		result = false;
		do {
			try {
				nextTokenType = stk.nextToken();
			} catch (IOException ie) {
				return false;
			}
			numOfTokensConsumed++;
			if (nextTokenType == StreamTokenizer.TT_WORD) {
				if (stk.sval.equals(word)) {
					result = true;
				} else {
					result = false;
				}
				break;
			}
		} while (nextTokenType == StreamTokenizer.TT_EOL);
		for (i = 0; i < numOfTokensConsumed; i++) {
			stk.pushBack();
		}
		return result;
	}

	private String extractFileName() throws IOException {
		StringBuffer sb = new StringBuffer(stk.sval);
		boolean encounteredClosingQuote = false;

		if (sb.toString().startsWith("\"") || sb.toString().startsWith("'")) {
			do {
				stk.nextToken();

				if (stk.ttype == StreamTokenizer.TT_WORD) {
					sb.append(stk.sval);

					if (stk.sval.endsWith("\"") || stk.sval.endsWith("'")) {
						encounteredClosingQuote = true;
					}

				} else if ((stk.ttype != StreamTokenizer.TT_EOL) && (stk.ttype != (int) '\n')) {

					sb.append((char) stk.ttype);
				}
			} while ((stk.ttype != StreamTokenizer.TT_EOL) && (stk.ttype != StreamTokenizer.TT_EOF) && (encounteredClosingQuote != true));

			if (stk.ttype != StreamTokenizer.TT_WORD) {
				stk.pushBack();
			}
		} else {

			stk.nextToken();

			if (stk.ttype == '.') {

				stk.nextToken();

				if (stk.ttype == StreamTokenizer.TT_WORD) {
					sb.append(".");
					sb.append(stk.sval);
				} else {
					stk.pushBack();
				}
			} else {
				stk.pushBack();
			}
		}

		return sb.toString();
	}

	/**
	 *  Analyzes FileDescriptor and returns a boolean indicating whether or not 
	 *  this class can extract information from it.  For this class, we
	 *  examine the first 4000 characters of the file, looking for an
	 *  IDENTIFICATION or ENVIRONMENT DIVISION header or for COBOL keywords
	 *  such as '01', '05', and '88'.
	 *
	 */
	public boolean canAnalyze(FileDescriptor resource) {
		boolean result = false;

		BufferedReader br = null;
		char[] charsToCheck = new char[NUM_CHARS_TO_CHECK];

		try {
			br = new BufferedReader(new InputStreamReader(resource.getContentsInputStream()));
			br.read(charsToCheck, 0, NUM_CHARS_TO_CHECK);

			String header = new String(charsToCheck);

			StringTokenizer stk = new StringTokenizer(header.toLowerCase(), "\n\t\r ", false);
			String token = null;
			int state = STATE_INIT;
			int tokenCount = 0;
			int cobolTokens = 0;

			while (stk.hasMoreTokens()) {
				token = stk.nextToken();

				tokenCount++;

				if (token.equals(ENVIRONMENT) || token.equals(IDENTIFICATION)) {
					state = STATE_FOUND_ENVIRONMENT_OR_IDENTIFICATION;
				} else if ((state == STATE_FOUND_ENVIRONMENT_OR_IDENTIFICATION) && token.startsWith(DIVISION)) {
					result = true;
					break;
				} else if (token.equals("01") || token.equals("03") || token.equals("05") || token.equals("88") || token.equals(PIC)) {
					cobolTokens++;
				}
			}

			if (cobolTokens > 5) {
				result = true;
			}

		} catch (Exception e) {
			logErr(e);
			result = false;
		}

		return result;
	}
}
