/*
 * Groups the PVCS settings of one crawl root into package-visible fields, which PvcsCrawler reads
 * to build its 'pcli get' command.
 */
package com.ibm.assetlocator.crawler.pvcs;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;

class PvcsRoot
{
 String pvcsProjectDBLocation;
 String pvcsProjectName;
 String pvcsUser;

 String pvcsLable;


 PvcsRoot(String pvcsDBLocation, String pvcsProjectName, String user, String password, String revisionLable)
 {

     this.pvcsProjectDBLocation = pvcsDBLocation;
     this.pvcsProjectName = pvcsProjectName;
     // User and password are joined as user:password, so bob and x give bob:x. With no user the
     // field stays null and the password is dropped. A user with a null password gives bob:null.
     this.pvcsUser = (user == null) ? null : new StringBuffer().append(user).append(":").append(password).toString();
     // optional field and can be null
     this.pvcsLable = revisionLable;

 }




 PvcsRoot(CrawlRootResourceDO pvcsRoot)
 {

     // The properties dbLocation, projectName, user, pw and revisionLabel feed the constructor
     // above in that order.
     this(pvcsRoot.getProperty("dbLocation"),
    		
      pvcsRoot.getProperty("projectName"),

     			pvcsRoot.getProperty("user"),
     			pvcsRoot.getProperty("pw"),
     			pvcsRoot.getProperty("revisionLabel"));
 }



 /**
  * Builds a flag-style summary that leaves out the user; for example, D:\db, /p and L1 give
  * -prD:\db -pp/p -rL1.
  */
 public String toString() {
 	StringBuffer rootString =new StringBuffer();
 	rootString.append("-pr");
 	rootString.append(this.pvcsProjectDBLocation);
 	
 	if(this.pvcsProjectName!=null){
 	rootString.append(" -pp");	
 	rootString.append(this.pvcsProjectName);
 	}	
 	if(this.pvcsLable!=null){
 	rootString.append(" -r");
 	rootString.append(this.pvcsLable);
 	}
 	return rootString.toString();
 }

}
