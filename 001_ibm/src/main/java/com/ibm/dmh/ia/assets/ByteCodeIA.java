package com.ibm.dmh.ia.assets;

import com.ibm.assetlocator.analyzer.bytecode.ClassFileAnalyzer;
import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.LinkEndRole;
import com.ibm.dmh.dataobj.dist.DistAssetDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Impact Asset for Bytecode class.
 */
public class ByteCodeIA extends DistributedIA {

	/**
	 * Static state shared by every instance and filled by the first constructor call that
	 * completes its validation.
	 */
	private static boolean init = false;
	private static LinkType[] linkTypesForMethod; // Class -> Method
	private static LinkType[] linkTypesForField; // Class -> Field
	private static LinkType[] linkTypesForFieldAndMethod; // Class -> Method & Field
	private static LinkType[] linkTypesExtends; // Class -> Extends
	private static Set constantMethodNamesSet;
	
	/**
	 * This variable decides the level of precision that impact analysis will take.
	 * It is set by a configuration setting.
	 * The level of precision determines what the impact analysis shows as additional impacted DOs,
	 * beside the sub classes of the impacted class.
	 * 
	 * COARSE - only the sub classes are added.
	 * MEDIUM - super classes are also followed, but only those whose package starts with
	 *          the same first fraction as the class they are reached from.
	 * FINE   - all super classes are followed.
	 * 
	 * When members are recorded, the super classes' methods and fields with the same names as
	 * the members of the impacted class and its sub classes are added instead of the super classes.
	 */
	private static String precision;
	private final static String COARSE_PRECISION = "Coarse";
	private final static String MEDIUM_PRECISION = "Medium";
	private final static String FINE_PRECISION = "Fine";

	public ByteCodeIA(AssetDataObject dataObj, ImpactProject project)
			throws ImpactAnalysisException, DataObjectException {
		super(dataObj, project);
		
		// If the precision check below throws, init stays false, so every later construction
		// repeats the lookups and throws again until the setting is valid.
		if (!init) {
			linkTypesForMethod = new LinkType[] {LinkType.lookup("BytecodeClass.MethodInBytecodeClass")};
			linkTypesForField = new LinkType[] {LinkType.lookup("BytecodeClass.FieldInBytecodeClass")};
			linkTypesForFieldAndMethod = new LinkType[] {LinkType.lookup("BytecodeClass.FieldInBytecodeClass"),
														LinkType.lookup("BytecodeClass.MethodInBytecodeClass")
														};
			linkTypesExtends = new LinkType[] { LinkType.lookup("BytecodeClass.Implements"),
					LinkType.lookup("BytecodeClass.Extends")};
			// Initializer names are stripped from member-name sets so a constructor or initializer
			// never matches the same-named member of a super class.
			constantMethodNamesSet = new HashSet(3);
			constantMethodNamesSet.add("<init>");
			constantMethodNamesSet.add("<clinit>");
			
			// Compared case-insensitively against Coarse, Medium and Fine; any other value stops
			// construction with an ImpactAnalysisException that carries the value.
			precision = ConfigMgr.get("AssetLocator.General.bytecodeImpactAnalysisPrecision");
			if (!(precision.equalsIgnoreCase(COARSE_PRECISION) || 
				  precision.equalsIgnoreCase(MEDIUM_PRECISION) ||
				  precision.equalsIgnoreCase(FINE_PRECISION))){
					throw new ImpactAnalysisException(MsgMgr.dmh5365e(precision));
				}
			
			// Set only after the precision passed validation.
			init = true;
		}
	}

	/**
	 * Returns the additional directly impacted DOs of the current asset: its sub classes and,
	 * unless the precision is COARSE, the matching super classes or super class members.
	 * See description of the precision in ByteCodeIA.
	 * @return the additional directly impacted DOs, current asset excluded
	 * @throws DataObjectException
	 */
	protected Set getAdditionalDirectImpactedDOs() throws DataObjectException {
		// Relevant class (key class)
		Set subClassesDO = getAssetsRecursively(new HashSet(), getDistAssetDO(), 
				LinkEndRole.SUPER_CLASS_ASSET);
		
		Set collectedDOs= new HashSet(subClassesDO.size()*2);
		collectedDOs.addAll(subClassesDO);

		// members are only recorded at method granularity
		boolean isMethodsExists = ClassFileAnalyzer.getGranularityLevel() == 1;
		// Added after the copy into collectedDOs, so the asset's own members feed the name sets
		// without the asset being collected as its own impact.
		subClassesDO.add(getDataObject());
		
		// Left null when members are not recorded; getSuperClassesRecursively reads them only when
		// isMethodsExists is true.
		Set methodsNames = null, fieldsNames = null;
		if (isMethodsExists) { //method based
			methodsNames = getMembersName(subClassesDO, linkTypesForMethod);
			fieldsNames = getMembersName(subClassesDO, linkTypesForField);
		}
		
		if(!precision.equalsIgnoreCase(COARSE_PRECISION)){ //otherwise already have all sub classes DOs
			collectedDOs.addAll(getSuperClassesRecursively(new HashSet(), methodsNames, fieldsNames, isMethodsExists, getDistAssetDO()));
		}
		// Removed last so the result never contains the current asset, whichever step added it.
		collectedDOs.remove(getDataObject());

		return collectedDOs;
	}

	/**
	 * Union of member names over all the given classes; if a stop is requested the partial set
	 * gathered so far is returned.
	 */
	private Set getMembersName(Set subClassesDO, LinkType[] linkTypes) throws DataObjectException {

		Set methodsAndFieldsNames = new HashSet();

		Iterator iter = subClassesDO.iterator();
		while (iter.hasNext() && !getContextProject().getAnalysis().stopRequested()) {
			DistAssetDO classDO = (DistAssetDO) iter.next();
			methodsAndFieldsNames.addAll(getMembersNames(classDO, linkTypes));
		}

		return methodsAndFieldsNames;
	}

	/**
	 * Member names of one class, minus the initializer names; an empty array gives an empty set.
	 */
	private Set getMembersNames(DistAssetDO classDO, LinkType[] linkTypes) throws DataObjectException {
		
		Set methodsAndFieldsNames = new HashSet();

		AssetDataObject[] methodsDO = getMembersDOs(classDO, linkTypes);

		for (int i = 0; i < methodsDO.length && !getContextProject().getAnalysis().stopRequested(); i++) {
			methodsAndFieldsNames.add(methodsDO[i].getName());
		}

		// initializer names are not matched between classes
		methodsAndFieldsNames.removeAll(constantMethodNamesSet);

		return methodsAndFieldsNames;
	}

	private AssetDataObject[] getMembersDOs(DistAssetDO classDO, LinkType[] linkTypes) throws DataObjectException {
		return classDO.getRelatedDOs(linkTypes, LinkEndRole.PARENT_ASSET);
	}

	/**
	 * Recursively collects the super classes (through Implements and Extends links)
	 * of the current asset. When members exist, the super classes' members with
	 * matching names are collected instead and their super classes are followed.
	 * @param collectedImpacts
	 * @param methodsNames
	 * @param fieldsNames
	 * @param isMethodsExists
	 * @param currentAsset
	 * @return the collected impacts
	 * @throws DataObjectException
	 */
	private Set getSuperClassesRecursively(Set collectedImpacts, Set methodsNames, Set fieldsNames, boolean isMethodsExists, DistAssetDO currentAsset) throws DataObjectException{
					
		// MEDIUM compares each parent with the class it is reached from, not with the starting
		// class, so a chain may drift away one step at a time.
		String currentPackageFraction = getPackageFirstFraction(currentAsset);
		
		// Parents are reached through both Implements and Extends links, with the current asset in
		// the sub-class role.
		AssetDataObject[] parentsDO = currentAsset.getRelatedDOs(linkTypesExtends, LinkEndRole.SUB_CLASS_ASSET);			
	
		for (int i = 0; i < parentsDO.length && !getContextProject().getAnalysis().stopRequested(); i++) {

			String parentPackageFraction = getPackageFirstFraction((DistAssetDO) parentsDO[i]);
			
			//MEDIUM
			if(!precision.equalsIgnoreCase(MEDIUM_PRECISION) || //if medium is on the same package is required.
					(currentPackageFraction == null ? parentPackageFraction == null
							: currentPackageFraction.equals(parentPackageFraction))){
				
				// Only this branch recurses upward. Without members, only the direct super classes
				// of the starting asset are collected.
				if(isMethodsExists){
					//fields and methods of the parent
					AssetDataObject[] parentMethodsAndFieldsDOs = getMembersDOs((DistAssetDO)parentsDO[i], linkTypesForFieldAndMethod);
					//retain the same methods or fields names from the parents 
					Set retainedDOs = retainMatchedParents(parentMethodsAndFieldsDOs, methodsNames, fieldsNames);
					//collected in all levels
					collectedImpacts.addAll(retainedDOs);
					//recursive to next super class
					getSuperClassesRecursively(collectedImpacts, methodsNames, fieldsNames, isMethodsExists, (DistAssetDO)parentsDO[i]);
				}else{
					collectedImpacts.add(parentsDO[i]);
				}
				
			}
		}
		
		
		return collectedImpacts;
	}
	
	/**
	 * Returns the first fraction (up to the first '.') of the package of the given class.
	 * @param DO the class DO
	 * @return the first package fraction, or null if the DO is not a bytecode class or has no package
	 * @throws DataObjectException 
	 */
	private String getPackageFirstFraction(DistAssetDO DO) throws DataObjectException{
				
		// Non-bytecode classes give null, and two nulls count as the same package under MEDIUM.
		if(!DO.getType().equals(AssetType.lookup("DMH_BYTECODE_CLASS"))){ //only bytecode classes carry a package
			return null;
		}
		
		String value = (String)DO.getAttributeValue("PACKAGE");
		
		if(value == null){
			return null;
		}
		
		int index;
		
		// "java" gives "java"; "java.util.List" gives "java".
		if((index = value.indexOf('.')) == -1){
			return value;
		}
		
		return value.substring(0,index);
	}
	
	/**
	 * Returns a new set containing only the parent's methods and fields whose names
	 * are in the given method or field names.
	 * @throws DataObjectException 
	 */
	private Set retainMatchedParents(AssetDataObject[] parentMethodsAndFieldsDOs, Set methodsNames, Set fieldsNames) throws DataObjectException{
		
		Set retained = new HashSet(parentMethodsAndFieldsDOs.length);
		
		for (int i = 0; i < parentMethodsAndFieldsDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
			AssetDataObject DO = parentMethodsAndFieldsDOs[i];
			// Methods match only method names and fields only field names; matching is by name
			// alone, so every overload with a matching name is kept. Members of any other type are
			// dropped.
			if(DO.getType().equals(AssetType.lookup("DMH_METHOD_BYTECDE")) && methodsNames.contains(DO.getName())){
				retained.add(DO);
			}
			if(DO.getType().equals(AssetType.lookup("DMH_FIELD_BYTECODE")) && fieldsNames.contains(DO.getName())){
				retained.add(DO);
			}
		}
		
		return retained;
	}
	
	
}
