package com.ibm.assetlocator.analyzer.j2ee.ejbjar;

import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.List;

/**
 * Hands the bean lists of one EJB jar to the "Ejb" semantic analyzer. Its identity is the jar's
 * unique ID.
 */
public class EjbResourceDescriptor implements ResourceDescriptor {
	private static final String ANALYZER_TYPE = "Ejb"; //$NON-NLS-1$

	private List sessionEjbs;
	private List cmpEntityEjbs;
	private List entityEjbs;
	private List msgDrivenEjbs;
	private String ejbJarUniqueID;

	/**
	 * Construct a EjbResourceDescriptor with the Lists of session, CMP entity,
	 * BMP entity and message-driven beans.
	 */
	public EjbResourceDescriptor(List sessionEjbs, List cmpEntityEjbs, List entityEjbs, List messageDrivenEjbs, String ejbJarUniqueID) {
		// The lists are kept by reference, so later changes to them are visible through the
		// getters.
		this.sessionEjbs = sessionEjbs;
		this.cmpEntityEjbs = cmpEntityEjbs;
		this.entityEjbs = entityEjbs;
		msgDrivenEjbs = messageDrivenEjbs;
		this.ejbJarUniqueID = ejbJarUniqueID;
	}
	
	/**
	 * implement ResourceDescriptor 
	 */
	public String getName() {
		// Every instance has the same name, "Ejb". Use getUniqueID() to tell jars apart.
		return getAnalyzerType();
	}
	
	/**
	 * Return ANALYZER_TYPE.  
	 */
	public String getAnalyzerType() {
		// We return the AnalyzerApp name since the semantic analyzer
		// associated with this resource descriptor supports only one type
		// of resource descriptor: this EjbResourceDescriptor ( no need for a SubType )
		return ANALYZER_TYPE;
	}
	
	/**
	 * Return the List object containing all 
	 * the Session Beans for this EJBJar
	 * @return a List object of Session EJB's
	 */
	public List getSessionEjbs() {
		return sessionEjbs;
	}
	
	/**
	 * Return the List object containing all 
	 * the Message-Driven EJB Beans for this EJBJar
	 * @return a List object of Message-Driven EJB Beans
	 */
	public List getMessageDrivenEjbs() {
		return msgDrivenEjbs;
	}
	
	/**
	 * Return the List object containing all 
	 * the CMP EJB Beans for this EJBJar
	 * @return a List object of CMP EJB Beans
	 */
	public List getCMPEntityEjbs() {
		return cmpEntityEjbs;
	}

	/**
	 * Return the List object containing all 
	 * the BMP EJB Beans for this EJBjar
	 * @return a List object of BMP EJB Beans
	 */
	public List getBMPEntityEjbs() {
		return entityEjbs;
	}
	
	/* non-Javadoc
	 * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getUniqueID()
	 */
	public String getUniqueID() {
		// This is the owning jar's ID, so results attach to that jar.
		return ejbJarUniqueID;
	}
	
	/* non-Javadoc
	 * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#isNew()
	 */
	public boolean isNew() {
		// Always throws BaseRuntimeException with this descriptor's ID. Callers must not ask it
		// whether it is new.
		throw new BaseRuntimeException(MsgMgr.dmh5270e(getUniqueID()));
	}
	
	/* non-Javadoc
	 * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getDisplayName()
	 */
	public String getDisplayName() {
		// Always empty, for every instance.
		return ""; //$NON-NLS-1$
	}
	
	
}
