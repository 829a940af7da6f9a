package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * the Connect class was created in order to avoid repeatable code instead of
 * creating three different classes for connecting we create a dimension of a
 * single connectiontype abstract <type>connect</type> class and to immediately
 * it's decendants. connecttos share *Alot* of code becuse every class must have
 * an asset path . similar operations. Heavily relaing on the fact every single
 * asset has a parent, starting from Object.class. Every class of type inheraits
 * the *Accross* the graph as a graph no orphans alowed.
 * 
 * 
 */
public abstract class Connect {

	protected ALGraph alGraph;

	final public static String PARENT = "PARENT";
	
	protected static String type = PARENT;

	/**
	 * Constructor of connect class *template with connect to parent functions*
	 * 
	 * @param alGraph
	 */
	Connect(ALGraph alGraph) {
		this.alGraph = alGraph;
	}

	/**
	 * The connect method. handles the abstract common part of the connect
	 * methods The distinctive attributes of the relation is expressed by the
	 * relationType String
	 * 
	 * TODO: enviroment or CrawlRoot distinction between XYZ.class objects of
	 * diffrenet enviroments
	 * 
	 * @throws ViewException
	 */
	abstract void connect() throws ViewException;

	/**
	 * get the set and set a connection between the asset to the most
	 * appropriate if possible.
	 * 
	 * @param asset
	 * @param candidateString
	 * @param classSet
	 * @throws ViewException
	 */
	protected void connectToType(RuntimeAsset asset, String candidateString,
			HashSet classSet) throws ViewException {
		RuntimeAsset candidate = null;
		Iterator it = null;
		it = ((HashSet) classSet.clone()).iterator();
		while (it.hasNext()) {
			candidate = (RuntimeAsset) it.next();			
			// implementation due here not to connect to itself
			if (this.removeSpesificRole(asset, classSet, candidate)) {
				// special spatials per connection type if set to true ~
				// remove candidate if not chosen
				continue;
			}
			// general spatial (add) removeItself Label when
			// using/initializing the Object
			// if the candidate connected to the asset we "duplicate" the
			// candidate
			else if (asset.getId() == candidate.getId() && removeItself()) {
				classSet.remove(candidate);
				continue;
			}
			// if the full path is not equal to the candidate name,
			// remove it.
			// TODO: 
			// what about local classes?
		 	// what about other java.lang classes ?
			// fix.
			else if (candidateString.indexOf('.') != -1
					&& !candidateString.equals(candidate.getpackage()+"."+candidate.getclassName()) 
					&& !candidateString.equals(candidate.getclassName())
					&& candidate.getpathName().indexOf(candidate.getclassName()) != -1) {
				classSet.remove(candidate);
				continue;
			}
			else if (!(((asset.getimports().indexOf((candidate.getpackage()+"."+candidate.getclassName())) != -1 || // the candidate was imported OR
					(asset.getimports().indexOf((candidate.getpackage()+".*")) != -1))
					|| candidate.getpackage().equals("java.lang"))// the candidate comes from java.lang
				|| (asset.getpackage().equals(candidate.getpackage())) ||//the asset has the same package as the candidate 
				(candidateString.indexOf((candidate.getpackage()+"."+candidate.getclassName()))) != -1 || // the full path was mentioned in the candidate string and is correct 
				(((candidate.getpathName().indexOf(candidate.getclassName())) == -1) && // the class name does not appear in the path
				((asset.getimports().indexOf(candidate.getpackage()) != -1))))){// and the package was imported
				classSet.remove(candidate);
			}
		}
		
		if (classSet.size() == 0)
		{
						
			// connect to Orphan asset
			this.connectToOrphan(asset);
			return;
		}
		if (classSet.size() == 1) {
			// a single candidate left
			candidate = (RuntimeAsset) classSet.iterator().next();
			connectAssetToCandidate(asset, candidate);
			return;
		}
		// try look for a min path candidate		
		it = classSet.iterator();
		int score = -1;
		int highestScore = score;
		RuntimeAsset highestCandidate = null;
		while (it.hasNext()) {
			candidate = (RuntimeAsset) it.next();
			score = getScore(asset,candidate);
			// get the higest score
			if(score>highestScore){
				highestScore=score;
				highestCandidate = candidate;
			}
		}
		connectAssetToCandidate(asset, highestCandidate);
	}
	
	protected int getScore(RuntimeAsset asset, RuntimeAsset candidate){
		int score=0;
		//look for a min path candidate		
		StringTokenizer assetTokenizer= new StringTokenizer(asset.getpathName(),"/\\.");
		StringTokenizer candidateTokenizer = new StringTokenizer(candidate.getpathName(),"\\/.");
		while(assetTokenizer.hasMoreTokens() && candidateTokenizer.hasMoreTokens()
				&& assetTokenizer.nextToken().equals(candidateTokenizer.nextToken())){
			//the words are equal, increase score
			score+=20;
		}
		//look for the same crawlroot 
		if (asset.getCrawlrootId()==candidate.getCrawlrootId()){
			score+=10;
		}
		//look for the same package
		if (asset.getpackage().equals(candidate.getpackage()))
		{
			score+=9;
		}
		//look for the package name inside the path itself.
		if(candidate.getpathName().replace('\\','.').replace('/','.').indexOf(candidate.getpackage().replace('\\','.').replace('/','.'))!=-1){
			//the file is located in a directory relatively similar to the package declared...
			//this is a bonus candidate. 
			score+=3;
		}
		return score;
	}

	/**
	 * meant to connect Nodes to asset Used for connection to parent without
	 * set. meant to be implemented inside the connect subclass due to the fact
	 * assets are undymanic.
	 * 
	 * @param asset
	 */

	protected void connectToOrphan(RuntimeAsset asset) {

	}

	protected void connectAssetToCandidate(RuntimeAsset asset,
			RuntimeAsset candidate) {
	}

	/**
	 * 
	 * @param asset
	 * @param holder
	 * @param candidate
	 * @return true if canidate removed from set
	 */
	protected boolean removeSpesificRole(RuntimeAsset asset, HashSet holder,
			RuntimeAsset candidate) {
		return false;
	}

	protected boolean removeItself() {
		return true;
	}

	/**
	 * scans the graph for objects which have the assets as ancestor so that
	 * circuits get removed.
	 * 
	 * @return the assets whose ids are missing from the given set
	 */
	protected HashSet getCircledObjects(HashSet set) {
		HashSet circled = new HashSet();
		RuntimeAsset asset;
		for (Enumeration enumerator = alGraph.getGraph()
				.elements(); enumerator.hasMoreElements();) {
			asset = (RuntimeAsset) enumerator.nextElement();
			// TODO: this is written for parents but a circle is any path in a
			// runtime graph
			// as is this function only works for the Parent graphs ==
			// parent+interface
			if (!set.contains(new Integer(asset.getId()))) {
				// missing asset from given list - "circled" asset.
				circled.add(asset);
			}
		}
		return circled;
	}

}
