/*
 * Finds instances of configured Java bytecode patterns across a scope, hands them to a caller's
 * collector and tallies counts. The three searchPatterns overloads form a chain: an XML file is
 * parsed to a root element, the root's InstructionsSequence children become pattern objects, and
 * the array form does the work. That work analyzes the whole scope once and activates every
 * pattern on the result. It then groups patterns by candidate class, parses each candidate class
 * file once and runs its patterns over it. Each found instance goes to the collector and then into
 * the shared StatisticsImpl, whose counts persist across searches until cleared.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.JavaAnalyzer;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.JavaAnalyzerFactory;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternConsts;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.InterestingPattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.JavaInterestingPattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClassPathElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.toad.cfparse.ClassFile;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PatternsDetectorImpl implements PatternsDetector {

	/**
	 * One statistics object lives for the detector's lifetime, so counts add up over every
	 * searchPatterns call.
	 */
	protected StatisticsImpl statistics;
	
	protected Logger logger = null;
	
	private static final String JavaPatternInfoXPATH = "InstructionsSequence";
	
	/**
	 * Package-private, so outside this package instances come from PatternsDetectorFactory.
	 */
	PatternsDetectorImpl(){
		statistics = new StatisticsImpl();
		logger = LoggerMgr.getMainLogger();
	}
	
	public void searchPatterns(Scope s, String patternsXmlConfig, ResultsCollector collector) throws JavaProcessorException {
		
		try {
			FileInputStream xml = new FileInputStream(patternsXmlConfig);
			XMLParser parser = new XMLParser(xml);
			parser.setValidating(true);
			// The InterestingPattern class is looked up once and cached in the static field; the
			// parser is set to validate against the configuration's declared grammar.
			parser.configEntityResolver(interestingPatternClass == null ? (interestingPatternClass = classForName("com.ibm.assetlocator.javaProcessor.javaLayer.patterns.InterestingPattern")) : interestingPatternClass, "data");
			Element root = parser.getRootElement();
			searchPatterns(s, root, collector);
			
		}catch(Exception e) {
			// Every failure here, from opening the file through parsing to the search itself,
			// reaches the caller as a JavaProcessorException.
			throw new JavaProcessorException(e);
		}
	}
	
	public void searchPatterns(Scope s, Element patternsRoot, ResultsCollector collector) throws JavaProcessorException {
		try {
			// Only direct children named InstructionsSequence become patterns; a root with none
			// gives an empty array, and the search then delivers nothing.
			Element[] pInfos = XPathUtil.getChildren(patternsRoot, JavaPatternInfoXPATH);
			
			InterestingPattern[] interestingPatterns = new InterestingPattern[pInfos.length];
			for(int i = 0; i < pInfos.length; i++) {
				interestingPatterns[i] = new JavaInterestingPattern(pInfos[i]);
			}
			
			searchPatterns(s, interestingPatterns, collector);
		}catch(AssetLocatorException e) {
			throw new JavaProcessorException(e);
		}
	}
	
	public void searchPatterns(Scope s, InterestingPattern[] patterns, ResultsCollector collector) throws JavaProcessorException {
		
		logger.log(3, MsgMgr.dmh7310i());
		ResultsStructure analysisResults = analyzeScope(s);
		logger.log(3, MsgMgr.dmh7311i());
		
		// A null analysis result ends the search quietly, with no collector calls and no
		// statistics change.
		if(analysisResults == null) return;
		
		logger.log(3, MsgMgr.dmh7312i());
		for(int i = 0; i < patterns.length; i++) {
			// Activation on the analysis results happens before getCandidateClasses is read in
			// buildClassToIpMap below.
			patterns[i].activate(analysisResults);
		}
		
		Map classToInterestingPatterns = buildClassToIpMap(patterns);
		
		Set candidatesForAnalyzis = classToInterestingPatterns.keySet();
		
		for(Iterator cands = candidatesForAnalyzis.iterator(); cands.hasNext();) {
			String cand  = (String)cands.next();
			
			try {
				// Each candidate class is parsed once, however many patterns name it.
				ClassFile parsedClass = parseClass(cand,s);
				Set candsPatterns = (Set) classToInterestingPatterns.get(cand);
				Iterator iter = candsPatterns.iterator();
				while (iter.hasNext()) {
					InterestingPattern pattern = (InterestingPattern) iter.next();
					Set results = pattern.searchPattern(parsedClass, s);
					for(Iterator foundPatternInfos = results.iterator(); foundPatternInfos.hasNext();) {
						FoundPatternInfo foundPatternInfo = (FoundPatternInfo)foundPatternInfos.next();
						// The collector sees each instance before it is counted, so a collector
						// that throws leaves that instance uncounted.
						collector.foundPattern(foundPatternInfo);
						statistics.addFoundPatternInfo(foundPatternInfo);
					}//end for
				}//end while
			} catch(Exception e) {
				// A failure on one class is logged and the loop moves to the next class. Instances
				// already delivered for that class stay delivered.
				logger.logErr(2,e);
				logger.log(2, MsgMgr.dmh7614e(cand));
			}//end catch
		}//end for
		logger.log(3, MsgMgr.dmh7313i());
	}

	public Statistics getStatistics() {
		return statistics;
	}
	
	private ResultsStructure analyzeScope(Scope s) throws JavaProcessorException {
		try {
			JavaAnalyzer analyzer = JavaAnalyzerFactory.createAnalyzer();
			return analyzer.analyzeScope(s);
		}catch(ConfigException e) {
			throw new JavaProcessorException(e);
		}
	}
	
	/**
	 * Inverts pattern-to-classes into class-to-patterns. For example, P1 with {A,B} and P2 with
	 * {B} give A→{P1} and B→{P1,P2}, so B is parsed once for both. The HashSet keeps each pattern
	 * at most once per class.
	 */
	private Map buildClassToIpMap(InterestingPattern[] patterns) throws JavaProcessorException {
		
		Map classToInterestingPatterns = new HashMap();
		
		for(int i = 0; i < patterns.length; i++) {
	
			Set candidates = patterns[i].getCandidateClasses();
			
			for(Iterator cands = candidates.iterator(); cands.hasNext();) {
				String cand = (String)cands.next();
				Set ipSet = (Set) classToInterestingPatterns.get(cand);
				if(ipSet == null){
					ipSet = new HashSet();
					ipSet.add(patterns[i]);
					classToInterestingPatterns.put(cand, ipSet);
				}//end if
				else {
					ipSet.add(patterns[i]);
				}
			}//end for
		}//end for
			
		return classToInterestingPatterns;
	}
	
	private ClassFile parseClass(String className, Scope s) throws JavaProcessorException {
		// Dotted names become class-file paths, e.g. com.x.Foo becomes com/x/Foo.class, which is
		// looked up in the first scope location that has it.
		String classFileName = new StringBuffer().append(className.replace('.', '/')).append(".class").toString();
		ClassPathElement cpElem = s.getFirstLocation(classFileName);
		InputStream is = cpElem.getClassFileInputStream(classFileName);
		try {
			return new ClassFile(new BufferedInputStream(is));
		}catch(Exception e) {
			throw new JavaProcessorException(e);
		}finally {
			// The stream is closed whether or not parsing succeeds. A close failure is only
			// logged, so it never hides the parse result.
			if(is != null) {
				try {
					is.close();
				}catch(IOException e) {
					logger.logErr(2,e);
				}
			}
		}
	}
	
	static Class interestingPatternClass;
	
	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked error, so the cached-lookup
	 * expression at its call site needs no try block.
	 */
	static Class classForName(String className) {
	    try {
		return Class.forName(className);
	    } catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	}
	
	/**
	 * Counts found instances per pattern. A pattern never found is absent, so its lookups return
	 * -1 rather than 0.
	 */
	public class StatisticsImpl implements PatternsDetector.Statistics, FoundPatternConsts {
		/**
		 * Both maps point at the same Count object for a pattern, so a single increment shows in
		 * lookups by pattern and by name.
		 */
		Map pattern2Stats = new HashMap();
		Map name2Stats = new HashMap();

		/**
		 * Total instances across all patterns. For example, P1 found twice and P2 once gives 3
		 * here, while getNumPatterns gives 2.
		 */
		int numFoundPatterns;
		
		public int getNumFoundPatterns() {
			return numFoundPatterns;
		}
		
		/**
		 * Counts distinct patterns found so far, not patterns searched for.
		 */
		public int getNumPatterns() {
			return getPatterns().size();
		}
		
		public int getNumFoundPatterns(String patternName) {
			Count count = (Count) name2Stats.get(patternName);
			return count==null? -1 : count.count;		
		}

		public int getNumFoundPatterns(Pattern pattern) {
			Count count = (Count) pattern2Stats.get(pattern);
			return count==null? -1 : count.count;
		}
		
		public Set getPatterns() {
			return pattern2Stats.keySet();
		}
		
		public String toString() {
		    StringBuffer sb = new StringBuffer();
		    sb.append("Found total of: ").append(getNumFoundPatterns()).append(" Patterns\n");
		    sb.append("Pattern Name\t\tcount\n");
		    sb.append("============\t\t=====\n");
		    
		    Pattern pattern;
		    for(Iterator it = getPatterns().iterator(); it.hasNext(); ) {
		    	pattern = (Pattern)it.next();
		    	sb.append(pattern.getName()).append("\t\t\t");
		    	sb.append(getNumFoundPatterns(pattern)).append("\n");
		    }
		    return sb.toString();
		}
		
		public void getXml(Document doc, Element element) {
			Element statElem = doc.createElement("Statistics");
			statElem.setAttribute("PatternsFound", Integer.toString(getNumFoundPatterns()));
			
			Pattern pattern;
			
			for(Iterator it = getPatterns().iterator(); it.hasNext(); ) {
				Element patternTypeElem = doc.createElement("Pattern");
				pattern = (Pattern)it.next();
				patternTypeElem.setAttribute("Name", pattern.getName());
				patternTypeElem.setAttribute("Quantity", Integer.toString(getNumFoundPatterns(pattern)));
				statElem.appendChild(patternTypeElem);
			}
			
			// The Statistics element goes before the first existing child. With no children, DOM
			// insertBefore with a null reference appends it instead.
			element.insertBefore(statElem, element.getFirstChild());
		}
		
		protected void addFoundPatternInfo(FoundPatternInfo foundPatternInfo) {
			Count count;
			// The first instance of a pattern creates its Count at 1 and registers it under both
			// the pattern and its name; later instances only increment it.
			if((count = (Count)pattern2Stats.get(foundPatternInfo.getPattern())) == null) {
				pattern2Stats.put(foundPatternInfo.getPattern(), count = new Count(1));
				name2Stats.put(foundPatternInfo.getPattern().getName(), count);
			}//end if
			else ++count.count;
			
			++numFoundPatterns;
		}
		
		private class Count {
			int count;
			Count(int count) {
				this.count = count;
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector.Statistics#clearStatistics()
		 */
		public void clearStatistics(){
			// Clearing both maps and the total together keeps them consistent; otherwise the total
			// would disagree with the per-pattern counts.
			pattern2Stats.clear();
			name2Stats.clear();
			numFoundPatterns = 0;
		}
		
	}
}
