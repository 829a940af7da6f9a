package com.ibm.assetlocator;

import com.ibm.assetlocator.crawler.metric.IMetricCalc;
import com.ibm.assetlocator.crawler.metric.MetricCalc;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.resource.GenericResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.resource.ResourceReference;
import com.ibm.assetlocator.util.md.MdHash;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a file, directory, class or other type of resources discovered by the crawler.
 * This class implements possible common things that resources could do, but it is basically 
 * up to the subclasses to implement fully and correctly to suite their specific need.
 */
public abstract class Resource extends GenericResource implements CollectionResource, FinalResource, ResourceReference {

    /**
     * readInputStream fills this stream and contentByteArray together. Both stay null until the
     * first read, and later reads reuse the buffer instead of calling getInputStream again.
     */
    protected ByteArrayInputStream contentsInputStream = null;
    protected byte contentByteArray[] = null;
    final static int BUFF_SIZE = 4096;
    /** list of children resources */
    protected List children= null;
    protected String mdValue = null;
    //Metric calculation
    protected long mPhysicalNumOfLines = -1;
    
    

    /** Creates an instance of this class*/
    protected Resource() {
        children = new LinkedList();
    }



    /**
     * This value is the initial capacity for buffering. A negative value makes
     * ByteArrayOutputStream throw IllegalArgumentException.
     */
    protected abstract int getContentLength();
    
 

    /**
     * Returns the buffered contents, reading them on first use.
     */
    public final InputStream getContentsInputStream() throws IOException {
        
        // The first call buffers all content and closes the source. Later calls rewind the same
        // stream to its start.
        if (contentsInputStream == null) {
            InputStream is = getInputStream();
            try {
                readInputStream(is);
            } finally {
                is.close();
            }
        }
        else {
            // reset the stream position
            contentsInputStream.reset();
        }
        return contentsInputStream;
    }

    /**
     * Returns a reader over the contents, using the crawl root's source encoding if one is set.
     */
    public final BufferedReader getContentsReader(CrawlRootResourceDO crawlRoot)
            throws IOException, ParseException {


        InputStreamReader inputStreamReader = null;
        if (crawlRoot != null) {
            // The encoding is chosen per content type. A null name falls back to the platform
            // default charset.
            String charSetName = crawlRoot.getSourceEncoding(this.getContentType());
            if (charSetName != null) {
                inputStreamReader = new InputStreamReader(getContentsInputStream(), charSetName);
            }
                    
        }
        if (inputStreamReader == null) {
            inputStreamReader = new InputStreamReader(getContentsInputStream());
        }
        return new BufferedReader(inputStreamReader);
    }

    /**
     * Returns the contents as a string, using the crawl root's source encoding if one is set.
     */
    public final String getContentsAsString(CrawlRootResourceDO crawlRoot) throws Exception {

        // No reset is needed here, because the string is built from the byte array, not from the
        // stream.
        if (contentsInputStream == null) {
            InputStream is = getInputStream();
            try {
                readInputStream(is);
            } finally {
                is.close();
            }
        }
        if (crawlRoot != null) {
            String charSetName = crawlRoot.getSourceEncoding(this.getContentType());
            if (charSetName != null) {
                return new String(contentByteArray, charSetName);
            }
        }

        // use the system defaults
        return new String(contentByteArray);
    }

    
    /**
     * buffers the content of the specified stream.
     *
     * @param readStream the stream to read
     * @return a stream over the buffered content
     * @throws IOException
     */
    protected InputStream readInputStream(InputStream readStream) throws IOException {

        // size the buffer by the expected content length
        int contentLength = getContentLength();                                           
        // The capacity is only a hint. Content longer than getContentLength still accumulates in
        // full.
        ByteArrayOutputStream accumulator = new ByteArrayOutputStream(contentLength);
        byte[] buffer = new byte[BUFF_SIZE];
        int currentSize = 0;
        int readSize;
        
        // Read from the original stream, write
        // to our accumulator
        readSize = readStream.read(buffer, 0, BUFF_SIZE);
        // read returns -1 only at end of stream. A read of 0 bytes simply loops again.
        while (readSize >= 0) {
            accumulator.write(buffer, 0, readSize); // write buffer
            currentSize += readSize; // accumulate how much we've read.
            readSize = readStream.read(buffer, 0, BUFF_SIZE); 
        }

        // store the content as a byte array
        contentByteArray = accumulator.toByteArray();
        contentsInputStream = new ByteArrayInputStream(contentByteArray);
        return contentsInputStream;
    }


    public String getVersion() {

        StringBuffer version = new StringBuffer();

        return version.toString();
    }


    public void addChild(ResourceReference child) {
        children.add(child);       
    }

    public ResourceIterator getChildren() {
        return new ResourceIterator(children.iterator());
    }

    /**
     * This sorts the children list in place by compareTo, so later getChildren calls are sorted
     * too. Children must be mutually Comparable, or a ClassCastException is thrown.
     */
    public ResourceIterator getSortedChildren() {
        Collections.sort(children);
        return getChildren();
    }
 

    public boolean hasChildren() {
        return (children.size() > 0);
    }

    /** 
     * Gets the MD value from the resource. If the value has 
     * already been calculated, the method will return the stored
     * value. Otherwise, it will computed it
     *
     * @return String
     */
    public String getMD() {
        // The value is computed once. On failure null is returned without caching, so the next
        // call retries.
        if (mdValue == null) {
            try {
                MdHash md = new MdHash();
                // File resources hash their content. Collections hash their children's MDs in
                // unique ID order, so insertion order does not change the result.
                if (isFileResource()){
                    md.update((FinalResource) this);
                } else {
                    // for collection resources, get the MD's of all that resource's children 
                    ResourceIterator iter = getSortedChildren();
                    while (iter.hasNext()) {
                        // each subtree's MD is append to the parents		            	
                        // along with this resource's own name
                        md.updateHash(iter.getNextResource().getMD());
                        // The name is fed once per child. Three children add it three times, and a
                        // collection with no children hashes no input at all.
                        md.update(this.getName());
                    }
                }
                mdValue = md.getHashAndReset();
            } catch (NoSuchAlgorithmException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        }
        return mdValue;
    }

    /** 
     * Sets the MD value for the resource.
     *
     * @param hash The MD value being placed
     */
    public void setMD(String hash) { 
        // This replaces the cached value, and getMD returns it without recomputing. Setting null
        // forces recomputation.
        mdValue = hash; 
    }


    public String toString() {
        try {

            return this.getUniqueID();
        } catch (BadResourceException e) {
            // When no unique ID can be produced, the exception text is returned as the string.
            return e.toString();
        }
    }

    /**
     * Ordering is by unique ID. If either ID cannot be produced, it falls back to comparing names.
     */
    public int compareTo(Object o) {
        ResourceReference r = (ResourceReference)o;
        try {
            String r1Str = this.getUniqueID();
            String r2Str = r.getUniqueID();
            return r1Str.compareTo(r2Str);
        } catch (BadResourceException e) {
            return this.getName().compareTo(r.getName());
        }
    }
    
    /**
     * @return Returns the mPhysicalNumOfLines.
     */
    public long getNumOfPhysicalLines() {
        // -1 means not yet computed. The first result is cached and returned on later calls.
        if (mPhysicalNumOfLines == -1) {
            IMetricCalc metricCalc = MetricCalc.getInstance();
            mPhysicalNumOfLines = metricCalc.getNumOfPhysicalLine(this);
        }
        
        return mPhysicalNumOfLines;
    }

}
