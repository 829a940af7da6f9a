/*
 * Parses the User-Agent header into a browser label, a version string, and its integer major and
 * minor parts. A header of "mozilla/5.0 (x11)" gives the "mozilla" label, version "5.0", major 5
 * and minor 0. Any exception during parsing is printed to standard error, and whatever fields were
 * set before it keep their values.
 */
package com.ibm.dmh.ui;

import javax.servlet.http.HttpServletRequest;

public class BrowserInfo
{
    public String version = "";
    public String company = "";

    public int majorVersion;
    public int minorVersion;

    public BrowserInfo(HttpServletRequest req)
    {
        try
        {
            // A missing header makes getHeader return null, so toLowerCase throws and all fields
            // keep their defaults.
            String userAgent = req.getHeader("User-Agent").toLowerCase(); //
                                                                          // browser
                                                                          // may
                                                                          // return
                                                                          // either
                                                                          // upper
                                                                          // or
                                                                          // lowercase
            int tmpPos;

            // get the company name from the header
            if (userAgent.indexOf("msie") > -1)
            {
                // "msie" is tested before "mozilla" because MSIE strings also contain "mozilla";
                // the order decides the label.
                company = "Microsoft";

            }
            else if (userAgent.indexOf("opera") > -1)
            {
                company = "Opera";
            }
            else if (userAgent.indexOf("mozilla") > -1)
            {
                company = "Netscape";
            }
            else
            {
                company = "Unknown";
            }

            // get the version info from the header
            // [Format: xxxMajorDate.Minorxxxx]
            String s;
            if (company.equals("Microsoft"))
            { // MSIE header
                // trim out everything but the MSIE fro mthe header
                s = userAgent.substring(userAgent.indexOf("msie") + 5);
                // Skips "msie " (five characters) and keeps the text up to the next semicolon:
                // "...; msie 6.0; windows nt)" gives "6.0".
                version = s.substring(0, s.indexOf(";"));
            }
            else
            {
                // For the other labels the version is taken after the first slash, up to the first
                // space. The added trailing space lets indexOf succeed when nothing follows.
                tmpPos = userAgent.indexOf("/") + 1;
                s = userAgent.substring(tmpPos).trim() + " ";
                version = s.substring(0, s.indexOf(" "));
            }

            // Major is the text before the first dot. A version with no dot throws here, leaving
            // major and minor at 0.
            majorVersion = Integer.parseInt(version.substring(0, version.indexOf(".")));
            // Minor is everything after the first dot, so "1.2.3" yields "2.3", which fails to
            // parse and leaves minor at 0 while major is already set.
            minorVersion = Integer.parseInt(version.substring(version.indexOf(".") + 1).trim());

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

}
