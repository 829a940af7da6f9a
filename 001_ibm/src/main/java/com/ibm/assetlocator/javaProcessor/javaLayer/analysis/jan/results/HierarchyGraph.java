/*
 * Models a Java type hierarchy as a name-keyed map of class and interface nodes. Upward links
 * (superclass, implemented interfaces, super-interfaces) are set when types are added, and
 * downward links (extenders, implementors) are filled in later. addClass, addInterface and addNode
 * record upward links, create external placeholder nodes for referenced names not yet seen, and
 * count the downward links each target will receive; buildDownGoingEdges then sizes and fills the
 * downward arrays from those counts, so it must run after the adds. The graph can be written to
 * and read back from a binary stream, where nodes refer to each other by numeric id and are
 * rebound after all are read; addHG merges another graph's types and builds edges only for the
 * ones it adds.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.InterfaceList;
import com.ibm.toad.cfparse.MethodInfoList;
import com.ibm.toad.cfparse.utils.Access;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class HierarchyGraph 
{
	/**
	 * Maps each type name to its Info; because this is a TreeMap, iteration, and therefore the
	 * serialized order, follows name order.
	 */
	private TreeMap classToInfo = new TreeMap();

	
	/**
	 * Common node data: a process-wide id, the type name, whether only the name is known
	 * (external), and, for internal types, the set of method signatures. Subclasses add the links
	 * and override isClass or isInterface.
	 */
	public static abstract class Info 
	{
	
	    /**
	     * Shared by every Info of every graph, so each node created in this process gets a
	     * distinct id; ids are not kept across a write and read, since reading assigns fresh ones.
	     */
	    private static int ID_COUNTER = 1;
		int id;
		String name;
		boolean isExternal;
		Set methodSignatures;
			
		/**
		 * Creates an external placeholder known only by name; methodSignatures stays null until
		 * makeInternal supplies a set.
		 */
		Info( String name ){
			this.name	  			= name;
			this.id		  			= ID_COUNTER++;
			this.isExternal	  		= true;
			this.methodSignatures 	= null;	
		}
				
		/**
		 * Reads the common part written by write: the id the node had when written, the name, the
		 * external flag and, for internal types only, the signature count and strings. The node
		 * gets a new id, and the old one survives only as its key in oldKeyToInfo, so bind can
		 * resolve references that other nodes stored by old id.
		 */
		Info( DataInputStream dis, Map oldKeyToInfo ) throws JavaProcessorException {
			try{
				int oldKey		    = dis.readInt();
				name		  		= dis.readUTF();
				isExternal	  		= dis.readBoolean();
				id 		      		= ID_COUNTER++;
						
				//register this element under its old key, so it can be bound after reading
				oldKeyToInfo.put( new Integer( oldKey ), this );
				
				if( !isExternal ){
					int numMethods			= dis.readInt();
					methodSignatures 	= new HashSet(numMethods);
					for( int i=0; i<numMethods; i++ )
						methodSignatures.add( dis.readUTF() );	
				}
			}
			catch(Exception e){ throw new JavaProcessorException( e ); }
		}
		
		/**
		 * Writes the current id first; other nodes write this same id when they refer to this one,
		 * which is what lets read match them up again. External nodes write no signatures,
		 * matching the reader.
		 */
		void write( DataOutputStream dos ) throws JavaProcessorException{
			try{
				dos.writeInt( getID() );
				dos.writeUTF( name );
				dos.writeBoolean( isExternal );
				
				if( !isExternal ){
					dos.writeInt( methodSignatures.size() );
					for( Iterator iter=methodSignatures.iterator(); iter.hasNext(); ){
						dos.writeUTF( (String)iter.next() );
					}
				}
			}
			catch(Exception e){ throw new JavaProcessorException( e ); }
			
		}

		/**
		 * Called only after every node of a stream has been read, to turn the stored old ids into
		 * object references through oldKeyToInfo.
		 */
		abstract void bind(Map oldKeyToInfo);
		
		public int getID(){
			return id;
		}
		
		public String getName(){
			return name;
		}
		
		public Set getMethodSignatures(){
			return methodSignatures;
		}
		
		public boolean isClass(){
			return false;
		}
		
		public boolean isInterface(){
			return false;
		}
		
		public boolean isExternal(){
			return isExternal;
		}
		
		/**
		 * Matches the exact signature string against the set, which is assigned only for internal
		 * types.
		 */
		public boolean containsMethod( String methodSignature ){
			return methodSignatures.contains( methodSignature );
		}
	};
	
	
	/**
	 * Class node: upward links to its superclass and implemented interfaces, a downward array of
	 * direct subclasses, and int arrays that hold stored ids between reading and bind.
	 */
	public static class ClassInfo extends Info 
	{
		ClassInfo superInfo;
		InterfaceInfo interfaces[];
		ClassInfo []extenders;
		
		/**
		 * extendersNum is the expected number of direct subclasses, raised by countExtender;
		 * extendersIndex is the next free slot; extendersReadyForAdding says whether the array
		 * already has extendersNum slots.
		 */
		boolean extendersReadyForAdding = false;
		int extendersIndex = 0;
		
		int extendersNum = 0;
		
		/**
		 * Filled only while reading a stream and consumed by bind.
		 */
		boolean superExist;
		int superNum;
		int []interfacesNums;
		int []extendersNums;
		
		ClassInfo( String name ){
			super(name);
		}
				
		ClassInfo( String name, ClassInfo superInfo, InterfaceInfo interfaces[], Set methodSignatures ){
			this( name );
			makeInternal( superInfo, interfaces, methodSignatures );
		}
		
		/**
		 * Turns a placeholder into a full type, or sets up a new one; the object in the map stays
		 * the same, so links other nodes already hold to it remain valid.
		 */
		void makeInternal( ClassInfo superInfo, InterfaceInfo interfaces[], Set methodSignatures ){
			this.isExternal 	= false;
			this.superInfo 			= superInfo;
			this.interfaces 		= interfaces;
			this.methodSignatures 	= methodSignatures;	
		}
		
		/**
		 * After the common part, an internal class reads a flag and the superclass id, then an
		 * interface count and ids; every class, external or not, then reads an extender count and
		 * ids. A count of zero leaves the matching array null.
		 */
		ClassInfo( DataInputStream dis, Map oldKeyToInfo ) throws JavaProcessorException {
			super( dis, oldKeyToInfo );
			
			try{
				if( !isExternal() ){
					
					//read super class
					superExist		= dis.readBoolean();
					if( superExist )
						superNum 	= dis.readInt();
					
					//read interfaces 
					int interfacesNum 	= dis.readInt();
					if( interfacesNum > 0 ){
						interfacesNums = new int[interfacesNum];
						for( int i=0; i<interfacesNum; i++ )
							interfacesNums[i] = dis.readInt();
					}
				}
				//read extenders
				int extendersNum = dis.readInt();
				// The local extendersNum above shadows the field; the field is set from the array
				// length in bind.
				if( extendersNum > 0 ){
					extendersNums = new int[extendersNum];
					for( int i=0; i<extendersNum; i++ )
						extendersNums[i] = dis.readInt();
				}
			}
			catch(Exception e){ throw new JavaProcessorException( e ); }
		}
		
		void bind(Map oldKeyToInfo){
			
			//bind actual Info instances to their ID
			
			if( !isExternal() ){
				//bind super
				if( superExist )
					superInfo = (ClassInfo)oldKeyToInfo.get( new Integer(superNum) );
				
				//bind interfaces
				if( interfacesNums != null ){
					interfaces	 = new InterfaceInfo[ interfacesNums.length ];
					for( int i=0; i<interfacesNums.length; i++ ){
						interfaces[i] = (InterfaceInfo)oldKeyToInfo.get( new Integer(interfacesNums[i]) );
					}
				}
			}	
			//bind extenders
			if( extendersNums != null ){
				// Setting both the count and the index to the loaded length means a later
				// countExtender plus addExtender grows the array and appends after the loaded
				// subclasses instead of overwriting them.
				extendersNum = extendersNums.length;
				extenders = new ClassInfo[ extendersNums.length ];
				while ( extendersIndex < extendersNums.length ){
					extenders[extendersIndex] = (ClassInfo)oldKeyToInfo.get( new Integer(extendersNums[extendersIndex]) );
					extendersIndex++;
				}
			}
		}

		/**
		 * Mirrors the stream constructor's order exactly: common part, then for internal classes
		 * the super flag and id and the interface ids, then the extender ids; a null array is
		 * written as count 0.
		 */
		void write( DataOutputStream dos ) throws JavaProcessorException{
			try{
				super.write( dos );
				
				if( !isExternal() ){
					//write super class info
					if( superInfo != null ){
						dos.writeBoolean(true);
						dos.writeInt( superInfo.getID() );
					}
					else{
						dos.writeBoolean(false);
					}
					//write interfaces info
					if( interfaces != null ){
						dos.writeInt( interfaces.length );
						for( int i=0; i<interfaces.length; i++ )
							dos.writeInt( interfaces[i].getID() );
					}
					else
						dos.writeInt(0);
				}
				
				//write extenders info
				if( extenders != null ){
					dos.writeInt( extenders.length );
					for( int i=0; i<extenders.length; i++ )
						dos.writeInt( extenders[i].getID() );
				}
				else
					dos.writeInt(0);
			}
			catch(Exception e){ throw new JavaProcessorException( e ); }
		}

		/**
		 * Records, before edges are built, that addExtender will be called once more for this
		 * class.
		 */
		void countExtender(){
			extendersNum++;
		}
		
		/**
		 * Fills the extender array by count-then-fill. On the first call after counting, the array
		 * is grown to extendersNum, keeping earlier entries; later calls store at extendersIndex
		 * until it is full. Example: two counted subclasses give an array of two; after a merge
		 * counts a third, the next call copies the two into a new array of three and stores at
		 * index 2. Calls must not outnumber the count, or the store runs past the end.
		 */
		void addExtender( ClassInfo extender ){
			if( ! extendersReadyForAdding ){
				//resize extenders array
				if( extenders != null ){
					ClassInfo[] newExtenders = new ClassInfo[ extendersNum ];
					for( int i=0; i<extenders.length; i++ ){
						newExtenders[i] = extenders[i];
					}
					extenders = newExtenders;
				}
				else
					extenders = new ClassInfo[ extendersNum ];
				
				extendersReadyForAdding = true;
			}
			extenders[ extendersIndex++ ] = extender;
			
			// Clearing the flag once full makes the next call after further counting resize again.
			if( extendersIndex == extenders.length )
				extendersReadyForAdding = false;
		}
		
		public ClassInfo getSuper(){
			return superInfo;	
		}
		
		public InterfaceInfo[] getInterfaces(){
			return interfaces;	
		}
		
		public ClassInfo[] getExtenders(){
			return extenders;	
		}
		
		public boolean isClass(){
			return true;
		}
	}
		
	
	/**
	 * Interface node: upward links to super-interfaces and downward arrays of sub-interfaces and
	 * implementing classes, each downward array having its own count, index and ready flag that
	 * work like ClassInfo.addExtender.
	 */
	public static class InterfaceInfo extends Info 
	{
		InterfaceInfo supers[];
		InterfaceInfo extenders[];
		boolean extendersReadyForAdding;
		int extendersIndex;
		
		int extendersNum = 0;
		
		ClassInfo implementors[];
		boolean implementorsReadyForAdding;
		int implementorsIndex;
		int implementorsNum;
		
		int []supersNums;
		int []extendersNums;
		int []implementorsNums;
		
		InterfaceInfo( String name){
			super(name);
			this.extendersIndex = 0;
			this.extendersReadyForAdding = false;
			this.implementorsNum = 0;
			this.implementorsIndex = 0;
			this.implementorsReadyForAdding = false;
		}
			
		InterfaceInfo( String name, InterfaceInfo supers[], Set methodSignatures  ){
			this( name );
			makeInternal( supers, methodSignatures );
		}
		
		void makeInternal( InterfaceInfo supers[], Set methodSignatures  ){
			this.isExternal 	= false;
			this.supers 		= supers;
			this.methodSignatures 	= methodSignatures;
		}
		
		/**
		 * After the common part, reads super-interface ids only for internal interfaces, then
		 * extender ids and implementor ids for every interface; the local counts shadow the
		 * fields, which bind sets.
		 */
		InterfaceInfo( DataInputStream dis, Map oldKeyToInfo ) throws JavaProcessorException {
			super( dis, oldKeyToInfo );
			this.extendersIndex = 0;
			this.extendersReadyForAdding = false;
			this.implementorsNum = 0;
			this.implementorsIndex = 0;
			this.implementorsReadyForAdding = false;
			
			try{
				if( !isExternal() ){
					//read super interfaces 
					int supersNum 	= dis.readInt();
					if( supersNum > 0 ){
						supersNums = new int[supersNum];
						for( int i=0; i<supersNum; i++ )
						  supersNums[i] = dis.readInt();
					}
				}
				//read extenders
				int extendersNum = dis.readInt();
				if( extendersNum > 0 ){
					extendersNums = new int[extendersNum];
					for( int i=0; i<extendersNum; i++ )
						extendersNums[i] = dis.readInt();
				}
				//read Implementors 
				int implementorsNum = dis.readInt();
				if( implementorsNum > 0 ){
					implementorsNums = new int[implementorsNum];
					for( int i=0; i<implementorsNum; i++ )
						implementorsNums[i] = dis.readInt();
				}
			}
			catch(Exception e){ throw new JavaProcessorException( e ); }
		}
		
		void bind( Map oldKeyToInfo ){
			
			//bind actual Info instances to their ID
			if( !isExternal() ){
				//bind supers
				if( supersNums != null ){
					supers = new InterfaceInfo[ supersNums.length ];
					for( int i=0; i<supersNums.length; i++ ){
						supers[i] = (InterfaceInfo)oldKeyToInfo.get( new Integer(supersNums[i]) );
					}
				}
			}	
			//bind extenders
			if( extendersNums != null ){
				extendersNum = extendersNums.length;
				extenders = new InterfaceInfo[ extendersNums.length ];
				while ( extendersIndex < extendersNums.length ){
					extenders[extendersIndex] = (InterfaceInfo)oldKeyToInfo.get( new Integer(extendersNums[extendersIndex]) );
					extendersIndex++;
				}
			}
			
			//bind implementors
			if( implementorsNums != null ){
				// As with extenders, count and index end at the loaded length so later additions
				// append rather than overwrite.
				implementorsNum = implementorsNums.length;
				implementors = new ClassInfo[ implementorsNums.length ];
				while ( implementorsIndex < implementorsNums.length ){
					implementors[implementorsIndex] = (ClassInfo)oldKeyToInfo.get( new Integer(implementorsNums[implementorsIndex]) );
					implementorsIndex++;
				}
			}			
		}
		
		/**
		 * Same order as the stream constructor: supers only for internal interfaces, then
		 * extenders and implementors, with 0 written for a null array.
		 */
		void write( DataOutputStream dos ) throws JavaProcessorException{
			try{
				super.write( dos );
				
				if( !isExternal() ){
					//write supers info
					if( supers != null ){
						dos.writeInt( supers.length );
						for( int i=0; i<supers.length; i++ )
							dos.writeInt( supers[i].getID() );
					}
					else
						dos.writeInt(0);
				}	
				
				//write extenders info
				if( extenders != null ){
					dos.writeInt( extenders.length );
					for( int i=0; i<extenders.length; i++ )
						dos.writeInt( extenders[i].getID() );
				}
				else
					dos.writeInt(0);
				
				//write implementors info
				if( implementors != null ){
					dos.writeInt( implementors.length );
					for( int i=0; i<implementors.length; i++ )
						dos.writeInt( implementors[i].getID() );
				}
				else
					dos.writeInt(0);
			}
			catch(Exception e){ throw new JavaProcessorException( e ); }
		}
		
		void countExtender(){
			extendersNum++;
		}
		
		void countImplementor(){
			implementorsNum++;
		}
		
		/**
		 * Same grow-then-fill scheme as ClassInfo.addExtender, driven by extendersNum, which
		 * addInterface raises once per sub-interface.
		 */
		void addExtender( InterfaceInfo extender ){
			if( ! extendersReadyForAdding ){
				//resize extenders array
				if( extenders != null ){
					InterfaceInfo[] newExtenders = new InterfaceInfo[ extendersNum ];
					for( int i=0; i<extenders.length; i++ ){
						newExtenders[i] = extenders[i];
					}
					extenders = newExtenders;
				}
				else
					extenders = new InterfaceInfo[ extendersNum ];
				
				extendersReadyForAdding = true;
			}
			extenders[ extendersIndex++ ] = extender;
			
			if( extendersIndex == extenders.length )
				extendersReadyForAdding = false;
		}
		
		/**
		 * Grow-then-fill driven by implementorsNum, which addClass raises once per class naming
		 * this interface.
		 */
		void addImplementor( ClassInfo implementor ){
			if( ! implementorsReadyForAdding ){
				//resize implementors array
				if( implementors != null ){
					ClassInfo[] newImplementors = new ClassInfo[ implementorsNum ];
					for( int i=0; i<implementors.length; i++ ){
						newImplementors[i] = implementors[i];
					}
					implementors = newImplementors;
				}
				else
					implementors = new ClassInfo[ implementorsNum ];
				
				implementorsReadyForAdding = true;
			}
			implementors[ implementorsIndex++ ] = implementor;
			
			if( implementorsIndex == implementors.length )
				implementorsReadyForAdding = false;
		}
		
		public InterfaceInfo[] getSupers(){
			return supers;	
		}
		
		public InterfaceInfo[] getExtenders(){
			return extenders;	
		}
		
		public ClassInfo[] getImplementors(){
			return implementors;	
		}
		
		public boolean isInterface(){
			return true;
		}
	}
	
	public HierarchyGraph(){
	}
	
	/**
	 * Reads a graph written by write and closes the file even when reading fails; any failure is
	 * wrapped in JavaProcessorException.
	 */
	public HierarchyGraph( File inputfile ) throws JavaProcessorException {
		this();
		try{
			//read the graph from the file
			InputStream is = new BufferedInputStream( new FileInputStream( inputfile ) );
			try{
				read(is);
			}
			finally{
				is.close();
			}
		}
		catch(Exception e){ throw new JavaProcessorException( e ); }
	}
	
	/**
	 * Leaves the stream open; the caller owns it.
	 */
	public HierarchyGraph( InputStream is ) throws JavaProcessorException {
		this();
		read( is );
	}
	
	/**
	 * Format: a node count, then per node a boolean (true for a class) followed by that node's own
	 * record. All nodes are read and registered before any bind, because a node may refer to one
	 * stored after it in the stream.
	 */
	void read( InputStream is ) throws JavaProcessorException{
		try{
			//map of old ids to Info, used in binding the infos together
			Map oldKeyToInfo	= new TreeMap();
			
			//open the stream
			DataInputStream dis = new DataInputStream( is );
			
			//read the number of stored Info entries
			int infosNum = dis.readInt();
	
			//iterate to read all these Infos
			for( int i=0; i<infosNum; i++ ){
				
			    //read if the Info is Class Info or Interface Info
			    Info info = null;
			    // The kind flag picks the constructor and must match what write emitted, or the
			    // remaining fields are misread.
			    if( dis.readBoolean() )
			    	info = new ClassInfo( dis, oldKeyToInfo );
			    else
			    	info = new InterfaceInfo( dis, oldKeyToInfo );
			    
			    //add this read type information to the map between names and objects
			    classToInfo.put( info.getName() , info );
			}
			
			//bind all Infos to form relations between their extenders, implementors, etc..
			Iterator types = classToInfo.values().iterator();
			while( types.hasNext() )
				((Info)types.next()).bind( oldKeyToInfo );
		}
		catch(Exception e){ throw new JavaProcessorException( e ); }
	}
	
	/**
	 * The file stream is closed whether or not writing succeeds.
	 */
	public void write( File outputFile ) throws JavaProcessorException{
		try{
			FileOutputStream fos = new FileOutputStream( outputFile );
			try{
				write( fos );
			}
			finally{
				fos.close();
			}
		}
		catch(Exception e){ throw new JavaProcessorException( e );}
	}
	
	/**
	 * The stream is not closed here; the caller owns os.
	 */
	public void write( OutputStream os ) throws JavaProcessorException{
		try{
			//wrap the stream
			DataOutputStream dos = new DataOutputStream( os );
			
			//write the number of Info entries
			dos.writeInt(classToInfo.values().size() );
			
			//iterating over the types to write them
			for( Iterator types=classToInfo.values().iterator() ; types.hasNext() ; ){
				Info type = (Info)types.next();
				
				if(type.isClass())
					dos.writeBoolean(true);
				else
					dos.writeBoolean(false);
				
				type.write(dos);
			}
			
		}
		catch(Exception e){ throw new JavaProcessorException( e ); }
	}
	
	/**
	 * Records an internal class. A name already held by an internal node is ignored; an external
	 * placeholder of that name is upgraded in place. The superclass and each interface are looked
	 * up by name, created as placeholders if absent, and have their downward count raised for the
	 * edge buildDownGoingEdges will add. If the name is held by an interface node, the cast throws
	 * ClassCastException.
	 */
	public void addClass( String className, String superName, String interfacesNames[] , Set methodSignatures ){
		
		ClassInfo existingClassInfo = (ClassInfo)classToInfo.get( className );
		boolean classIsExternal = false;
		
		//check if a class info with this name already exist
		if( existingClassInfo != null ){
			if( ! existingClassInfo.isExternal() )
				return;
			classIsExternal = true;
		}
		
		superName		     = superName==null? "" : superName; //use empty string for null Object.
		ClassInfo superInfo  = (ClassInfo)classToInfo.get( superName ); 
		
		// For the empty name no placeholder is created, so a class given no superclass name ends
		// up with no superclass link.
		if( superInfo == null ){	
			if( superName != null && ! superName.equals("") ){
				superInfo = new ClassInfo( superName );
				classToInfo.put( superName , superInfo );
				//increase extenders number
				superInfo.countExtender();
			}
		}
		else
			//increase extenders number
			superInfo.countExtender();
			
		InterfaceInfo interfaces[] = new InterfaceInfo[ interfacesNames.length ];
		for( int i=0; i<interfacesNames.length; i++ ){
			String intName = interfacesNames[i];
			// If this name is held by a class node, the cast throws ClassCastException.
			InterfaceInfo iinfo = (InterfaceInfo)classToInfo.get( intName );
			
			if( iinfo == null ){
				iinfo = new InterfaceInfo( intName );
				classToInfo.put( intName, iinfo );
			}
				
			iinfo.countImplementor();
			
			interfaces[i] = iinfo;
		}
		
		if( classIsExternal ){
			//update the existing external ClassInfo to be internal
			existingClassInfo.makeInternal( superInfo, interfaces, methodSignatures );
		}
		else{
			//create classinfo 
			ClassInfo newClassInfo = new ClassInfo( className, superInfo, interfaces, methodSignatures );
			classToInfo.put( className,  newClassInfo );
		}
	}
	
	/**
	 * Interface counterpart of addClass: a duplicate internal name is ignored, a placeholder is
	 * upgraded in place, and each super-interface name gets a placeholder where needed and has its
	 * extender count raised.
	 */
	public void addInterface( String interfaceName, String[] supersNames, Set methodSignatures ){
		InterfaceInfo existingInfo = (InterfaceInfo)classToInfo.get( interfaceName );
		boolean interfaceIsExternal = false;
		
		//check if an interface info with this name already exist
		if( existingInfo != null ){
			if( ! existingInfo.isExternal() )
				return;
			interfaceIsExternal = true;
		}			
		
		InterfaceInfo supers[] = new InterfaceInfo[ supersNames.length ];
		for( int i=0; i<supersNames.length; i++ ){
			String intName = supersNames[i];
			InterfaceInfo iinfo = (InterfaceInfo)classToInfo.get( intName );
			if( iinfo == null ){
				iinfo = new InterfaceInfo( intName );
				classToInfo.put( intName , iinfo );
			}
			//increase extenders number
			iinfo.countExtender();
			
			supers[i] = iinfo;
			
		}
		
		if( interfaceIsExternal ){
			//update the existing external InterfaceInfo to be internal
			existingInfo.makeInternal( supers, methodSignatures );
		}
		else{	
			//create interface info
			InterfaceInfo newInterface = new InterfaceInfo( interfaceName, supers, methodSignatures );
			classToInfo.put( interfaceName,  newInterface );
		}
	}
	
	/**
	 * Must run after the adds, since each addExtender or addImplementor relies on the counts
	 * raised there; each type's edges must be built only once, because the arrays are sized to the
	 * counted number of edges.
	 */
	public void buildDownGoingEdges(){
		//get all types
		buildDownGoingEdges( classToInfo.values().iterator() );
	}
	
	/**
	 * For each internal type, registers it with every node it points up to: a class with its
	 * superclass as extender and with its interfaces as implementor, an interface with its
	 * super-interfaces as extender.
	 */
	public void buildDownGoingEdges( Iterator types ){
		while(types.hasNext()){
			Info type = (Info)types.next();
			
			//if type is external we skip it since its not connected by any edges
			if( type.isExternal() )
				continue;
			if( type.isClass() ){
				ClassInfo ci = (ClassInfo)type;
				
				//super
				ClassInfo superClass = ci.getSuper();
				if( superClass != null )
					superClass.addExtender(ci);
				
				//interfaces
				InterfaceInfo[] ints = ci.getInterfaces();
				if( ints != null ){
					for( int i=0; i<ints.length; i++ )
						ints[i].addImplementor(ci);
				}		
			}
			else{
				InterfaceInfo ii = (InterfaceInfo)type;
				
				//supers
				InterfaceInfo[] supers = ii.getSupers();
				if( supers != null ){
					for( int i=0; i<supers.length; i++ )
						supers[i].addExtender(ii);
				}	
			}
		}
	}
	
	/*
	 * Add new hierarchies to this one regenerating edges
	 */
	public void addHG( HierarchyGraph otherHG ){
		
		// A type from otherHG is taken only when its name is absent here or held by an external
		// placeholder of the same kind, so internal types here win. Of those, only internal types
		// whose referenced names are not held here by the opposite kind are added, copied by name
		// through addClass or addInterface, so node objects are not shared between graphs.
		Collection newInfos = otherHG.getInfos();
		Iterator newInfosIter = newInfos.iterator();
		Vector addedTypes = new Vector(newInfos.size());
		
		while( newInfosIter.hasNext() ){
			Info newType = (Info)newInfosIter.next();
			
			Info oldType = (Info)classToInfo.get( newType.getName() );
			
			if( oldType != null ){
				//oldType exist in this HG
				if(  !( oldType.isExternal() && oldType.isClass() == newType.isClass() ) ) {
					//oldType is internal or of another kind, thus dont use newType
					continue;
				}
				//else add new type info to this hg
			}
			//add newType to this hg
			try{
				// External entries of otherHG carry only a name; any placeholder they stand for is
				// created by the types that refer to them. A ClassCastException raised while
				// adding skips that type.
				if( newType.isExternal() )
					continue;
				else if( !kindsMatch( newType ) )
					continue;
				else if( newType.isClass() )
					addClass( (ClassInfo)newType );
				else
					addInterface( (InterfaceInfo)newType );
				// Stores this graph's node, not otherHG's, so the edge pass below links nodes of
				// this graph. Only new types need edges, since the adds raised the counts for
				// exactly these.
				addedTypes.add( classToInfo.get( newType.getName() ) );
			}
			catch(ClassCastException cce){}
		}
		
		//build the edges for the new types
		buildDownGoingEdges( addedTypes.iterator() );	
	}
	
	/**
	 * Rejects a type whose referenced names are already held here by the opposite kind, since
	 * addClass and addInterface cast such lookups. Example: if otherHG has class B extending A but
	 * A is an interface node here, B is skipped. Names absent here pass.
	 */
	private boolean kindsMatch( Info newType ){
		if( newType.isClass() ){
			ClassInfo ci = (ClassInfo)newType;
			if( ci.getSuper() != null && classToInfo.get( ci.getSuper().getName() ) instanceof InterfaceInfo )
				return false;
			InterfaceInfo[] ints = ci.getInterfaces();
			for( int i=0; ints != null && i<ints.length; i++ )
				if( classToInfo.get( ints[i].getName() ) instanceof ClassInfo )
					return false;
		}
		else{
			InterfaceInfo[] supers = ((InterfaceInfo)newType).getSupers();
			for( int i=0; supers != null && i<supers.length; i++ )
				if( classToInfo.get( supers[i].getName() ) instanceof ClassInfo )
					return false;
		}
		return true;
	}
	
	/**
	 * Reads a parsed class file: the access flags decide class versus interface, the interface
	 * list becomes implemented interfaces for a class or super-interfaces for an interface, and
	 * the method list becomes the signature set through Utils.constructAllSignatures.
	 */
	protected void addNode( ClassFile cFile ){
		int accessFlags = cFile.getAccess();
		boolean isClass = Access.isClass(accessFlags);
		
   		//Fill set of implements information
		InterfaceList interfaceList = cFile.getInterfaces();
		String[] interfaces = new String[interfaceList.length()];
		for (int i = 0; i < interfaces.length; i++)
			interfaces[i] = interfaceList.getInterfaceName(i);
		
		MethodInfoList methodList = cFile.getMethods();
		Set methodSignatures = Utils.constructAllSignatures( methodList );
		
		if( isClass ){
	   		//store the class info
			addClass( cFile.getName(), cFile.getSuperName(), interfaces, methodSignatures );
		}
		else{
	   		//store the interface info
			addInterface( cFile.getName(), interfaces, methodSignatures );
		}
	}
	
	/**
	 * Adapts a node from another graph to the name-based addClass, so its links are resolved
	 * against this graph's nodes.
	 */
	void addClass( ClassInfo newClass ){
		//get interfaces of newClass
		InterfaceInfo[] interfaces = newClass.getInterfaces();
		
		// A null array counts as no interfaces.
		int length = interfaces==null? 0 : interfaces.length;
		String[] interfacesNames = new String[length];
		for( int i=0; i<length; i++ )
			interfacesNames[i] = interfaces[i].getName();
		
		//get super of newClass
		ClassInfo superClass = newClass.getSuper();
		// A missing superclass is passed as null, which addClass treats as none.
		String superName = superClass==null? null : superClass.getName();
		
		// copy the signatures, so this HierarchyGraph and the source
		// Info do not share the same Set object
		Set newSignatures = new HashSet( newClass.getMethodSignatures() );
		
		//add new class info
		addClass( newClass.getName(), superName, interfacesNames, newSignatures );
	}
	
	/**
	 * Interface counterpart of addClass(ClassInfo): super-interfaces are passed by name and the
	 * signatures are copied.
	 */
	void addInterface( InterfaceInfo newInterface ){
		//get supers of newInterface
		InterfaceInfo[] supers = newInterface.getSupers();
		
		int length = supers==null? 0 : supers.length;
		String[] supersNames = new String[length];
		for( int i=0; i<length; i++ )
			supersNames[i] = supers[i].getName();
		
		// copy the signatures, so this HierarchyGraph and the source
		// Info do not share the same Set object
		Set newSignatures = new HashSet( newInterface.getMethodSignatures() );
		
		//add new interface info
		addInterface( newInterface.getName(), supersNames, newSignatures );
	}
	
	/**
	 * Returns null for a name never recorded.
	 */
	public Info getInfo( String typeName){
		return (Info)classToInfo.get( typeName );
	}
	
	/**
	 * Returns the map's live values view in name order, so later changes to the graph show through
	 * it.
	 */
	public Collection getInfos(){
		return classToInfo.values();
	}
	
}
