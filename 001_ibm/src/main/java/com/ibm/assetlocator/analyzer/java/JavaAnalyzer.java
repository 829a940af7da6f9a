/*
 * Turns one Java source resource into analyzed class records. analyzeResource reads the whole
 * content into memory, drops a trailing 0x1A byte from each read chunk and appends a fixed suffix.
 * It then decodes the bytes with the crawl root's source encoding for the content type or, when
 * none is given, the platform default charset. JavaParser reads that text and reports into a
 * JavaAnalyzedResourceManager, whose collection is returned after the file-level comments are
 * merged. I/O, encoding and parse failures are all raised as BadResourceException.
 */
package com.ibm.assetlocator.analyzer.java;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JavaAnalyzer extends Analyzer {

	private static final int BUFF_SIZE = 4096;
	
	private static final int NUM_CHARS_TO_CHECK = 3000;
	
	/**
	 * Replaced by a new parser on every analyzeResource call, so it refers to the most recent
	 * file.
	 */
	JavaParser parser = null;

	public JavaAnalyzer(AnalyzerDescriptor ad) { super(ad);	}

	public boolean isAnalyzerChangingContext() { return false; }

	public AnalyzedResourceCollection analyzeResource(
			ResourceDescriptor resourceDesc,
			AnalysisContext context) throws BadResourceException {
		
		// Checked before the cast below, which needs a Resource.
		AssertUtil.pre(resourceDesc instanceof Resource, 
				"Not a Resource" + resourceDesc.getClass().getName());
		
		Resource resource = (Resource)resourceDesc;
		AnalyzedResourceCollection analyzedResourceCollection =
			new AnalyzedResourceCollection();

		BufferedInputStream bis = null;
		ByteArrayInputStream appendedInputStream = null;
		
		try {
			bis = new BufferedInputStream(resource.getContentsInputStream());
		} catch (IOException ioe) {
			logErr(ioe);
			throw new BadResourceException(
					MsgMgr.dmh5038e(resource.getName())); 
		} 

		try {
			ByteArrayOutputStream tempOutputStream =
				new ByteArrayOutputStream(); 
			byte[] buffer = new byte[BUFF_SIZE];
			int bytesRead = bis.read(buffer, 0, BUFF_SIZE); 
			while (bytesRead > 0) {
				int bytesToCopy; 
				// Only the last byte of each read is examined, so a 0x1A inside a chunk is passed
				// through.
				if (buffer[bytesRead - 1] == 0x1A) {
					//End of File Marker
					//Some files contain a character 26 before EOF
					//Get rid of this character before feeding it into the parser.
					bytesToCopy = bytesRead - 1; 
				} else {
					bytesToCopy = bytesRead; 
				}
				
				tempOutputStream.write(buffer, 0, bytesToCopy); 
				bytesRead = bis.read(buffer, 0, BUFF_SIZE); 
			}
			// terminate the input with a newline and an empty comment
			byte[] suffixBuffer = {10, '/', '*', '*', '*', '/'};
			for (int i = 0; i < suffixBuffer.length; i++) {
				tempOutputStream.write(suffixBuffer[i]);
			}
			appendedInputStream =
				new ByteArrayInputStream(tempOutputStream.toByteArray());
		} catch (IOException ioe) {
			logErr(ioe); 
			throw new BadResourceException(MsgMgr.dmh5030e(resource.getName())); 
		} finally {
			try {
				// Close errors are only logged, so a completed read still proceeds to parsing.
				bis.close();
			} catch (IOException ioe) {
				logErr(ioe);
			}
		}
		CrawlRootResourceDO crawlRoot = getCrawlRoot(context);
		InputStreamReader inputStreamReader = null;
		if (crawlRoot != null) {
			try {
				// A null encoding name, or a missing crawl root, leaves the reader to the
				// default-charset fallback below.
				String charSetName = crawlRoot.getSourceEncoding(resource.getContentType());
				if (charSetName!=null) {
					inputStreamReader = new InputStreamReader(appendedInputStream, charSetName);
				}
			} catch (java.text.ParseException pe) {
				throw new BadResourceException(MsgMgr.dmh5038e(resource.getName()), pe);
			} catch(UnsupportedEncodingException uee) {
				throw new BadResourceException(MsgMgr.dmh5038e(resource.getName()), uee);
			}
		}
    
    if (inputStreamReader==null) {
      inputStreamReader = new InputStreamReader(appendedInputStream);
    }
		parser = new JavaParser(inputStreamReader);
		JavaAnalyzedResourceManager resourceManager =
			new JavaAnalyzedResourceManager(
					analyzedResourceCollection,
					this,
					getURI(resourceDesc),
					getPhysicalID(resourceDesc, context),
					context);
		try {
			// The parser drives the manager's callbacks. getResourceCollection must follow parsing
			// so that the file-level comments it merges are complete.
			parser.parseInput(resourceManager);
		} catch (ParseException pe) {
			throw new BadResourceException(MsgMgr.dmh5042e(resource.getName()), pe);
		}
		return resourceManager.getResourceCollection();
	}
	
}
