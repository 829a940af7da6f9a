/*
 * Tracks the classes of one Java file while the parser walks it. A stack makes a nested class the
 * current target and returns to the enclosing class when it finishes. Comments and line counts go
 * to the class on top of the stack, or to file-level buffers when none is open. Package, imports
 * and author are held per file and copied into each class as it is finished and added to the
 * collection. getResourceCollection then merges the file-level comments into the classes not
 * marked inner.
 */
package com.ibm.assetlocator.analyzer.java;

import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class JavaAnalyzedResourceManager {

	private AnalyzedResourceCollection analyzedResourceCollection; 
	private StringBuffer globalComments = null; 
	private String authorInfo = ""; 
	private String packageName = null; 
	private List imports = null; 
	private Stack resourceStack; 
	private int classCounter = 0; 
	private int globalCommentsLines = 0;
	private Analyzer analyzer;
	private String URI;
	private Integer physicalID;
	private AnalysisContext context;

	public JavaAnalyzedResourceManager(AnalyzedResourceCollection resourceCollection,
			Analyzer analyzer, String URI,
			Integer physicalID,
			AnalysisContext context) {
		
		analyzedResourceCollection = resourceCollection;
		this.analyzer = analyzer;
		this.URI = URI;
		this.physicalID = physicalID;
		this.context = context;
		this.resourceStack = new Stack();
		classCounter = 0;
	}

	public void addComment(String comment) {
		String newComment = new String(comment.trim()); 
		if (newComment.startsWith("/**")) { 
			if (newComment.length() > 3) {
				newComment = newComment.substring(3); 
			} else { 
				return;
			}
		} else { 
			if (newComment.length() > 2) {
				newComment = newComment.substring(2); 
			} else { 
				return;
			}
		}
		if (newComment.endsWith("*/")) { 
			if (newComment.length() > 2) {
				newComment = newComment.substring(0, newComment.length() - 2);  
			} else { 
				return;
			}
		}
		try {
			JavaAnalyzedResourceDO classResource = (JavaAnalyzedResourceDO) this.resourceStack.peek(); 
			classResource.addComment(newComment);
		} catch (EmptyStackException ese) { 
			if (globalComments == null)
				globalComments = new StringBuffer();
			globalComments.append(newComment);
		}
	}

	public void setAuthorInfo(String authorInfo) {
		this.authorInfo = authorInfo.trim(); 
	}

	public void setPackage(String packageLine) {
		this.packageName = packageLine;
	}

	public void addImportingPackage(String importLine) {
		if (imports == null)
			imports = new LinkedList();
		imports.add(importLine);
	}

	public void newLine(boolean inComments) {
		try {
			JavaAnalyzedResourceDO classResource = (JavaAnalyzedResourceDO) this.resourceStack.peek(); 
			classResource.newLine(inComments);
		} catch (EmptyStackException ese) {  
			if (inComments)
				globalCommentsLines++;
		}
	}

	public JavaAnalyzedResourceDO createJavaAnalyzedResource() {
		JavaAnalyzedResourceDO newResource = 
				new JavaAnalyzedResourceDO(classCounter++, analyzer, URI, physicalID, context); 
		resourceStack.push(newResource);
		return newResource;
	}

	public JavaAnalyzedResourceDO finishToFillTheResource() {
		JavaAnalyzedResourceDO currentResource = 
			(JavaAnalyzedResourceDO) resourceStack.pop();
		// Copies in the file-level values the manager holds at this moment; the same imports list
		// object goes to every class of the file.
		currentResource.setPackage(packageName);
		currentResource.setImportingPackages(imports);
		currentResource.setAuthorInfo(authorInfo);
		analyzedResourceCollection.addAnalyzedResource(currentResource);
		// The returned enclosing class, or null at top level, becomes the parser's current target
		// again.
		if (resourceStack.empty())
			return null;
		else
			return (JavaAnalyzedResourceDO) resourceStack.peek(); 
	}

	public JavaAnalyzedResourceDO finishToFillTheResourceAndNotSave() {
		// Discards the top class without filling it or adding it to the collection.
		resourceStack.pop();
		if (resourceStack.empty())
			return null;
		else
			return (JavaAnalyzedResourceDO) resourceStack.peek(); 
	}

	public AnalyzedResourceCollection getResourceCollection() {
		if (analyzedResourceCollection == null) {

		}
		Enumeration analyzedResources =
			analyzedResourceCollection.getAnalyzedResources();
		JavaAnalyzedResourceDO currentResource = null;
		while (analyzedResources.hasMoreElements()) {
			currentResource =
				(JavaAnalyzedResourceDO) analyzedResources.nextElement();
			// Each call appends the file-level comments and their line count again to every class
			// not marked inner.
			if (
				(
					!currentResource.getIsInnerClass()) & (globalComments != null)) {
						currentResource.addComment(globalComments.toString());
						currentResource.addCommentsLines(globalCommentsLines);
					}
		}
		return analyzedResourceCollection;
	}
}
