/*
 * Checks HTTP Basic credentials against DbAdmin. The Authorization header is decoded and split at
 * its first colon into user name and password. A missing header triggers a 401 challenge, and any
 * exception is printed and treated as a failed login.
 */
package com.ibm.assetlocator.runtime;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.wsaa.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class UserAuthenticator {
	

    
    public synchronized static boolean authenticate(HttpServletRequest req, HttpServletResponse res, boolean bypassOnInitError) throws Exception{
        // When the caller asks for a bypass, every request passes while the database is not
        // initialized.
        if (bypassOnInitError && ! DbAdmin.hasBeenInitialized){
            return true;
        }
        
        try {
            String userDataStr; 
            if ((userDataStr=req.getHeader("Authorization")) != null){
                // strip the "Basic " scheme prefix
                userDataStr = userDataStr.substring(6).trim();
                
                Base64.Decoder decoder = Base64.getDecoder();
                String userDataDecoded = new String( decoder.decode(userDataStr),"UTF-8");
                // Splitting at the first colon lets passwords contain colons. With no colon,
                // indexOf gives -1 and substring throws, so the method returns false.
                int colon = userDataDecoded.indexOf(':');
                
                return DbAdmin.authenticateUser(userDataDecoded.substring(0, colon), userDataDecoded.substring(colon + 1));
            } else {
                challengeUser(res);
            }
        } catch (Exception e){
            e.printStackTrace(System.err);
        }
        
        return false;
    }


    private static boolean challengeUser(HttpServletResponse response){
        response.setContentType("text/html");
        // A 401 with a WWW-Authenticate Basic header makes browsers prompt for credentials and
        // resend them.
        response.setStatus(401);
        response.setHeader("WWW-Authenticate", "BASIC realm=\"WSAA\"");
        return true;
    }
}
