package com.ibm.assetlocator.util.md;

import com.ibm.assetlocator.resource.ResourceReference;
import com.ibm.assetlocator.resource.ResourceReferenceIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The purpose of this class is to provide an encapsulation to Hash related MessageDigest
 * methods and convert the hash (byte[]) into a human readable (index capable) key.
 * <p> Currently status and progress monitors are not supported in this class.
 */
public class MdHash
{
   /**
    * Builds the default using MD5; use {@link #MdHash(String)} for
    * different methods.
    */
   public MdHash() throws NoSuchAlgorithmException
   {
      this(MD_PROTOCOL);
   }
   
   /**
    * A null protocol falls back to MD5; an unknown name throws NoSuchAlgorithmException.
    */
   public MdHash(String protocol) throws NoSuchAlgorithmException
   {
      mdProtocol = protocol;

      if (mdProtocol == null) mdProtocol = MD_PROTOCOL;
      
      md = MessageDigest.getInstance(mdProtocol);
   }

   /**
    * A null stream adds nothing and reports 0. The stream is read to its end but not closed here;
    * the callers close it.
    */
   private long update(InputStream is) throws IOException
   {
      if (is == null)
        return 0;  //pass time by if node exists but there's no real inputstream
        
      byte[] buffer = new byte[BUFF_SIZE];
      long startTime = System.currentTimeMillis();
      int readSize = is.read(buffer, 0, BUFF_SIZE);
      //update each resource with how much time was spent updating the MD
      while (readSize >= 0)
      {
         md.update(buffer, 0, readSize);
         readSize = is.read(buffer, 0, BUFF_SIZE);
      }
      
      return System.currentTimeMillis() - startTime;
   }
   
   /**
    * Update the hash with the contents of this resource and its name.
    * @return how long it took to update the hash in milliseconds.
    */
   public long update(ResourceReference res) throws IOException
   {
      InputStream is = null;
      try
      {
         is = res.getInputStream();
  		   long updateTime = update(is);
 		     // The name is hashed after the contents, so the same bytes under another name, or the
 		     // same steps in another order, give a different hash.
 		     return updateTime + update(res.getName());
      }
      finally
      {
         if (is != null) is.close();
      }
   }
   
   /**
    * Update the hash with the contents of this file.
    * @return how long it took to update the hash in milliseconds.
    */
   public long update(File f) throws FileNotFoundException, IOException
   {
   	 InputStream is = null;
   	 try
   	 {
   		 is = new FileInputStream(f);
   		 return update(is);
   	 }
   	 finally
   	 {
   		 if (is != null) is.close();
   	 }
   }
   
   /**
    * Update the hash with the string passed-in
    * @return how long it took to update the hash in milliseconds.
    */
   public long update(String string)
   {
     	try
     	{
     		// UTF-8 keeps the hash independent of the platform charset. Every Java platform must
     		// support UTF-8, so the fallback to the default charset is not expected to run.
     		return update(string.getBytes("UTF-8"));
     	}
     	catch (UnsupportedEncodingException uee)
     	{
     		return update(string.getBytes());
     	}
   }
   
   /**
    * Update the hash with the byte array passed-in
    * @return how long it took to update the hash in milliseconds.
    */
   public long update(byte[] hash)
   {
      // Times come from currentTimeMillis, so short updates often report 0.
      long startTime = System.currentTimeMillis();
      md.update(hash, 0, hash.length);
      return System.currentTimeMillis() - startTime;
   }
   
   /**
    * Update the hash with the byte array passed-in and start at the offset
    * @return how long it took to update the hash in milliseconds.
    */
   public long update(byte[] hash, int pOffset, int pLength)
   {
      long startTime = System.currentTimeMillis();
      md.update(hash, pOffset, pLength);
      return System.currentTimeMillis() - startTime;
   }
   
   /**
    * Update the hash with the value of the hash passed in
    */
   public long updateHash(String hash)
   {
      // The digest is fed the bytes HexString.toByteArray returns, not the characters of the
      // string.
      return update(HexString.toByteArray(hash));
   }
   
   /**
    * Return the current hash value
    */
   public String getHash() throws CloneNotSupportedException
   {
   	// Digesting a clone leaves md untouched, so hashing can go on after this call. Throws if the
   	// digest provider does not support cloning.
   	return HexString.fromByteArray(((MessageDigest)md.clone()).digest());
   }
   
   /**
    * Return the current hash value and then reset the digest for new calculations
    */
   public String getHashAndReset()
   {
   	// digest() resets md, so the next update starts a fresh hash.
   	return HexString.fromByteArray(md.digest());
   }
   
   /**
    * Update the hash with all the resources within the iterator
    * @return how long it took to update the hash in milliseconds.
    */
   public long update(ResourceReferenceIterator iter) throws IOException
   {
      // All resources go into the one digest, and the result is the sum of their update times.
      long time = 0;
      while (iter.hasNext())
      {
         ResourceReference res = iter.getNextResource();
         time = time + update(res);
      }
      
      return time;
   }


   private MessageDigest md = null;
   private String mdProtocol = null;
   private static final String MD_PROTOCOL = "MD5";
   private static final int BUFF_SIZE = 1024;
}
