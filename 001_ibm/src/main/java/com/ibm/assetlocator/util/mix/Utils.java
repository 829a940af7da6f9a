/*
 * Maps a file path to the first analyzer type registered for its extension, or to an empty string
 * when none applies.
 */
package com.ibm.assetlocator.util.mix;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.ConfigException;

import java.util.Vector;

public class Utils {
	
	public static String getTableForPath(String path){
		String type = "";
		// The dot test covers the whole path, so src/A.java gives extension java, and a path with
		// no dot returns an empty string.
		if (path.indexOf('.') != -1) {
		    String extension = path.substring(path.lastIndexOf('.') + 1);
			Vector v = null;
			try {
				v = AnalyzerManager.getSingleton().getAnalyzerTypesForExtension(extension);
			} catch (ConfigException e1) {
				// Checked configuration and persistence failures are rethrown unchecked.
				throw new IllegalStateException(e1);
			} catch (PersistencyHelperException e1) {
				throw new IllegalStateException(e1);
			}
		      if (v.size() > 0) {
		        type = (String)(v.get(0));

		      }
		    }
		
		return type;
	}

}
