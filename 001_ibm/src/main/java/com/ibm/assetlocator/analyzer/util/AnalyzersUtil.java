package com.ibm.assetlocator.analyzer.util;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.exception.OpenFailureException;
import com.ibm.etools.j2ee.commonarchivecore.impl.CommonarchiveFactoryImpl;
import com.ibm.etools.j2ee.commonarchivecore.strategy.DirectoryArchiveLoadStrategy;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.etools.j2ee.commonarchivecore.strategy.ZipFileLoadStrategyImpl;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @stereotype util
 */
public class AnalyzersUtil {
	
	protected static final String SPACE = " ";
	protected static String EXTRACTOR_SEPARATOR;
	
	/**
	 * 1) Create a temporary file for this resource.
	 * 2) Convert resource into this temporary file
	 * 3) Mark file to be deleted when exiting the VM
	 * 
	 * createTempFile
	 * @param		resource.
	 * @return		File.
	 * @exception	BadResourceException
	 *
	 * @stereotype  operation
	 * @postcondition result is not null
	 */
	public static File createTempFile(FileDescriptor resource,String type) throws BadResourceException {
		final int BUF_SIZE = 1024;
		File file 		= null;
		String shortName = null;
		BufferedInputStream 	bis = null;
		try {
			String name = resource.getName();

			// Drop any directory part with either separator so only the base name is the temp file
			// prefix, e.g. "apps/lib\\x.ear" gives "x.ear".
			shortName = name.substring(name.lastIndexOf("/") + 1 );
			shortName = shortName.substring(shortName.lastIndexOf("\\") + 1 );
			
			// File.createTempFile needs a prefix of at least three characters, so a shorter name is
			// padded. The type is the suffix; a null suffix gives ".tmp".
			file = File.createTempFile(shortName.length() < 3 ? shortName + "___" : shortName,type);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bis = new BufferedInputStream(resource.getContentsInputStream());
			byte[] buffer = new byte[BUF_SIZE];
			int numRead = 0;
			// read returns -1 only at end of stream, so a zero-length read just writes nothing and
			// the loop goes on.
			while( (numRead = bis.read(buffer,0,BUF_SIZE)) > -1 ) {
				bos.write(buffer,0,numRead);
			}
			bos.flush();
			bos.close();
		} catch(IOException ioe ) {
			throw new BadResourceException(MsgMgr.dmh5094e(shortName), ioe);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only after a complete copy, so only finished files are registered for deletion
		// at exit.
		file.deleteOnExit();
		return file;
	}

	/**
	 * createArchiveFile
	 * @param		file.
	 * @return		Archive
	 * @exception	BadResourceException
	 *
	 * @stereotype  operation
	 * @precondition file is not null
	 * @postcondition result is not null
	 */
	public static Archive createArchiveFile(File file) throws BadResourceException {
		try {			
			return CommonarchiveFactoryImpl.getActiveFactory().openArchive(file.getAbsolutePath().trim());
		} catch (OpenFailureException ofe) {
			throw new BadResourceException(MsgMgr.dmh5095e(file.getName()), ofe);		
		}
	}
	
	static {
		// Read once when the class initializes; every later getPathSeparator call returns this
		// value for zip archives.
		EXTRACTOR_SEPARATOR = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR");
	}
	
	/**
	 * Zip-backed archives use the configured separator and directory-backed ones the platform
	 * separator. Any other load strategy is rejected, never defaulted.
	 */
	public static String getPathSeparator(Archive archive) throws BadResourceException {
		LoadStrategy loadStrategy =  archive.getLoadStrategy();
		if (loadStrategy instanceof ZipFileLoadStrategyImpl) {
			return EXTRACTOR_SEPARATOR;
		} else if (loadStrategy instanceof DirectoryArchiveLoadStrategy) {
			return File.separator;
		}
		throw new BadResourceException(MsgMgr.dmh5096e(loadStrategy.getClass().getName()));
	}
}
