package com.ibm.assetlocator.analyzer.archive;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AdditionalAnalysis;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.pkg.PackageAnalyzer;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Supports extraction and analysis of generic zip archives.
 * Every file entry of the archive is extracted for further analysis;
 * META-INF/MANIFEST.MF is handed on as a manifest.
 */
public class ArchiveAnalyzer extends AbstractArchiveAnalyzer
{
    public static String ZIP_INPUT_STREAM_CONTEXT = "ZIP_INPUT_STREAM_CONTEXT";
    long currentSize = -1;

    final static int BUFF_SIZE = 4096; ///< size of information chunk to bring.
	
	/**
	 * constructor
	 * 
	 * @param ad the analyzer descriptor for which this <code>Analyzer</code> does the
	 * 		  analysis
	 */
	public ArchiveAnalyzer(AnalyzerDescriptor ad)
	{
		super(ad);
	}
	
	/**
	 * return true-  will call analyzer with a cloned context if defined as changing
	 * 
 	 * @return boolean indicating if the analyzer makes changes to the context
	 * 
	 * @see AnalysisContext
	 */
	public boolean isAnalyzerChangingContext()
	{
		return true;
	}

	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
        throws BadResourceException
    {
        AssertUtil.pre(resourceDesc instanceof Resource
        		, "Not a Resource" + resourceDesc.getClass().getName());
        Resource resource = (Resource)resourceDesc;
        AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();

        ZipInputStream zips = null;
        try
        {
            AnalyzedResourceDO ar = new AnalyzedResourceDO(this
				, getURI(resourceDesc)
				, getPhysicalID(resourceDesc, context),context);
            analyzedResourceCollection.addAnalyzedResource(ar);
            // change the context to iterate through the entries of the archive
            zips = new ZipInputStream(resource.getInputStream());
            context.setContextOverride(ZIP_INPUT_STREAM_CONTEXT, zips);
            context.setContextOverride(RESOURCE_DESCR_CONTEXT, resourceDesc);

            // Java: support the package analyzer
            context.setContextOverride(PackageAnalyzer.PACKAGE_LIST_CONTEXT
                            , new TreeMap());
            context.setContextOverride(AnalyzerManager.MAP_FIRST_LEVEL_ARDO
                            , new TreeMap());
            registerJavaScopeSpace(context, ar
            		, new StringBuffer().append("Archive ").
                	append(resourceDesc.getName()).toString());

        }
        catch (BadResourceException bre)
        {
			logErr(bre);
            throw bre;
        }
        catch (Exception ioe)
        {
			logErr(ioe);
            throw new BadResourceException(MsgMgr.dmh5038e(resourceDesc.getName()));
        }
        return analyzedResourceCollection;
    }

    /**
     * return next additional anal. to perform
     * @param pParentAnalyzedResourceDO ADO for which the next AA child has to be generated
     * @param pContext the current analysis context  
     * @return next additional anal. to perform
     */
    public AdditionalAnalysis getNextAddAnalysysChild(
                  AnalyzedResourceDO pParentAnalyzedResourceDO
                , AnalysisContext pContext) 
	throws BadResourceException
    {
        AdditionalAnalysis aaChild = null;
        ZipInputStream zips = (ZipInputStream)pContext
                                    .getContext(ZIP_INPUT_STREAM_CONTEXT);
        ResourceDescriptor resourceDesc = (ResourceDescriptor)pContext
                                .getContext(RESOURCE_DESCR_CONTEXT);
        ZipEntry zipe = null;
        try
        {
            while ((zipe = zips.getNextEntry()) != null)
            {
                if (zipe.isDirectory())
                {
                    zips.closeEntry();
                    continue;
                }
                byte[] readent = readEntry(zips);
                InputStream entryStream = new ByteArrayInputStream(readent);
            	
                if (zipe.getName().equals("META-INF/MANIFEST.MF"))
                {
                    aaChild = dealWithNextExtractedChild(zipe.getName()
                            , entryStream, new Date(zipe.getTime())
                            , pContext
                            , (short) 1302
                            , pParentAnalyzedResourceDO
                            , resourceDesc);
                }
                else
                {
                	aaChild = dealWithNextExtractedChild(zipe.getName()
                            , entryStream, new Date(zipe.getTime())
                            , pContext
                            , (short) 1301
                            , pParentAnalyzedResourceDO
                            , resourceDesc);
                }
                
                zips.closeEntry();
                if (aaChild != null)
                    break;
            }
        }
        catch (BadResourceException bre)
        {
			logErr(bre);
            throw bre;
        }
        catch (Exception ioe)
        {
			logErr(ioe);
            throw new BadResourceException(MsgMgr.dmh5038e(resourceDesc.getName()));
        }

        if (aaChild == null)
        {
            Iterator iter = (Iterator)pContext
                            .getContext(Analyzer.AA_CHILD_LIST_CONTEXT);

            if(iter == null)
            {
                iter = pParentAnalyzedResourceDO.getAdditionalAnalysis().iterator();
                pContext.setContextOverride(Analyzer.AA_CHILD_LIST_CONTEXT, iter);
            }
            if (iter != null && iter.hasNext())
            {
                aaChild = (AdditionalAnalysis)iter.next(); 
            }
        }
        return aaChild;
    }

    /**
     * return true for a resource which can be analyzed
     * @param resource the resource to check if analyzer is able to analyze this
     * 		  resource, this might be based on content or specific resource type.
     * 		  the file is opened and a read is tried.
     * @return whether this analyzer can analyze the given resource
     */
    public boolean canAnalyze(FileDescriptor resource) 
    {
		ZipInputStream zips = null;
		try
		{
            zips = new ZipInputStream(resource.getContentsInputStream());
            if (null != zips.getNextEntry())
            {
            	return true;
            }
		}
		catch (Exception e)
		{
			logErr(e);
		}
		finally
		{
			try
			{
				if (null != zips)
				{
					zips.close();
				}
			}
			catch (IOException ioe)
			{
				// ignored
			}
		}
		return false;
    }

    /**
     * reads the current entry as byte array
     * precondition: the extractingStream must be positioned at an entry
     * 
     * @param extractingStream the <code>ZipInputStream</code> out of which the entry is read
     * @return the byte array representing the entry content
     * @throws IOException
     */
    private byte[] readEntry(ZipInputStream extractingStream)
        throws IOException
    {
        int readSize = 0;
        ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFF_SIZE];
        currentSize = 0; // reset for new entry in archive

        for (readSize = extractingStream.read(buffer, 0, BUFF_SIZE)
            ; readSize >= 0
            ; readSize = extractingStream.read(buffer, 0, BUFF_SIZE))
        {
            accumulator.write(buffer, 0, readSize);
            currentSize += readSize;
        }

        return accumulator.toByteArray();
    }

}
