/*
 * Turns each pattern instance reported by the pattern detector into report entries. foundPattern
 * first resolves the class holding the instance to a source component through the analyzable-unit
 * bridge. When that works, it builds one unfound-target component per operand resolution and
 * reports a link from the source to each; when it fails, it reports the bare pattern instead. Most
 * errors are logged through the services logger rather than thrown back to the detector.
 */
package com.ibm.assetlocator.javaProcessor.javaEngine;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.ResultsBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.engine.PatternInstanceInformation;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;

public class ResultsCollectorImpl implements PatternsDetector.ResultsCollector {

	private Services services;
	private ResultsBridge reportBridge;
	private AnalyzableUnitBridge server;

	/**
	 * All three collaborators are required up front. The bridges are kept for the collector's
	 * lifetime, while the logger is fetched from services on each call.
	 */
	public ResultsCollectorImpl(AnalyzableUnitBridge server, Services services, ResultsBridge report ) {
		AssertUtil.pre(server != null);
		AssertUtil.pre(services != null);
		AssertUtil.pre(report != null);
		
		this.services = services;
		this.reportBridge = report;
		this.server=server;
	}
	
	
	public void foundPattern(FoundPatternInfo pattern) {
		AssertUtil.pre(pattern != null);
		boolean findSource = false;
		Logger err = services.getLogger();
		ComponentCollection.ComponentIterator targetComponentsIt;
		Component sourceComponent=null;
		Component targetComp;
		//get the source component
		try {
			// A JavaProcessorException leaves sourceComponent null, so control falls through to
			// reporting the bare pattern. Any other Throwable is logged and the instance is
			// dropped with no report at all.
			sourceComponent = this.findSourceComponents(pattern);
		}catch (JavaProcessorException e ) {
			err.log(1, MsgMgr.dmh7201e());
			err.logErr(1, e);
		}catch(Throwable t){
			err.logErr(1, t);
			return;
		} 
		//report link for each of the target components
		if (sourceComponent!=null){
			findSource = true;
			// The returned iterator always holds at least one target, so a found source yields at
			// least one link.
			targetComponentsIt = createUnfoundTargetComponent(pattern);
			while (targetComponentsIt.hasNext()) {
				try {
					targetComp = targetComponentsIt.nextComponent();
					//report this link
					reportBridge.unfoundTargetLink(sourceComponent, (UnfoundTargetComponent) targetComp, new PatternInstanceInformation(pattern));
				} catch (JavaProcessorException e) {
					err.log(1, MsgMgr.dmh7204e());
					err.logErr(1, e);
				}catch(Throwable t){
					err.logErr(1, t);
					return;
				} 
			}
		}
		try{
			//report the pattern
			if (!findSource){
				reportBridge.reportPattern(new PatternInstanceInformation(pattern));
			}
		}catch (JavaProcessorException e) {
			err.log(1, MsgMgr.dmh7200e());
			err.logErr(1, e);
		}catch(Throwable t){
			err.logErr(1, t);
			return;
		} 
	}
/**
 * 
 * @param pattern
 * @return the Component of the class in which pattern was found
 */
	private  Component findSourceComponents(FoundPatternInfo pattern) throws AssetNotFoundException {
		String className = pattern.getClassName();
		FileLocation location;
		// The scope maps the class name to its file location, and the bridge turns that location
		// into the class component.
		location = pattern.getScope().getFile(className);
		return server.getClass(location);
	}
	
/**
 * 
 * @param pattern
 * @return the ComponentIterator containing Components for each unfound target 
 */
	private ComponentCollection.ComponentIterator createUnfoundTargetComponent(FoundPatternInfo pattern) {
		ComponentCollection collection = new ComponentCollectionImpl();
		UnfoundTargetComponent target;
		
		FoundPatternInfo.InstructionsSequence is = pattern.getInstructionsSequence();
		FoundPatternInfo.Operands op;
		FoundPatternInfo.Invocation instr;
		FoundPatternInfo.Operand operand;
		boolean resolved;
		
		while (is.hasMoreElements()) {
			// Each instruction in the sequence must be an Invocation; any other kind fails this
			// cast, and the exception leaves foundPattern uncaught.
			instr = (FoundPatternInfo.Invocation) is.nextInstruction();
			op = instr.getOperands();
			while (op.hasMoreElements()) {
				operand = op.nextOperand();
				resolved = false;
				// Each resolution string yields its own target. For example, operand a with
				// resolutions X and Y plus operand b with none gives (a,X), (a,Y) and
				// (b,Unresolved).
				for (Iterator iter = operand.getResolutions().iterator(); iter.hasNext();) {
					resolved = true;
					String operandResolution = (String) iter.next();
					target = new UnfoundTargetComponent(operand.getName(), pattern.getName(), operandResolution);
					collection.add(target);
				}
				if (!resolved) {
					target = new UnfoundTargetComponent(operand.getName(), pattern.getName(), "Unresolved");
					collection.add(target);
				}
			}
			
		}
		// When no instruction has any operand, a single placeholder whose operand name and
		// resolution are both "Unresolved" keeps the iterator non-empty.
		if (collection.isEmpty()) {
			target = new UnfoundTargetComponent("Unresolved", pattern.getName(), "Unresolved");
			collection.add(target);
		}
		
		return	collection.componentIterator();
	}


}
