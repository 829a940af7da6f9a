package com.ibm.assetlocator;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import java.util.Base64;

public class SignalManager implements ISignalManager
{

    private static Logger logger = LoggerMgr.getMainLogger();

	public static void main(String[] args)
	{
	}

	
	public SignalManager()
	{
		super();
	}


	private static SignalManager sSignalManager = null;


	/**
	 * Return the singular instance of this class.
	 * 
	 * @return The singular instance of this class.
	 */
	public static SignalManager getInstance()
	{
		if (sSignalManager == null)
		{
			sSignalManager = new SignalManager();
		}
		return sSignalManager;
	}


	public boolean signalServer()
	{
		boolean res = false;

		InputStream is = null;

		try
		{
			/*
			 * in case the server where TSAA web app running is
			 * under user/password protection
			 */
			String username = ConfigMgr.get("Common.Database.username", "*default*");
			String password = ConfigMgr.get("Common.Database.password", "*default*");

			StringBuffer urlBuf = new StringBuffer();
			urlBuf.append("http://").append(ConfigMgr.get("Common.WsaaWebApp.hostname")).append(":");
			urlBuf.append(ConfigMgr.get("Common.WsaaWebApp.port")).append("/");
			urlBuf.append(ConfigMgr.get("Common.WsaaWebApp.webPath")).append("/");
			urlBuf.append("DmhAlQueryServlet?SQL=SIGNAL&FLAG=END_OF_CRAWL");
			URL url = null;
			
			logger.log(1, MsgMgr.dmh5091i());

			url = new URL(urlBuf.toString());
			URLConnection con = url.openConnection();

			if ((username == null) || username.equals("") || (password == null) || password.equals(""))
			{
				// do nothing

			}
			else
			// set BasicAuth property with the username and password
			{
				StringBuffer userPBuf = new StringBuffer();
				userPBuf.append(username).append(":").append(password);
				String userPassword = userPBuf.toString();

				StringBuffer basicAuthBuf = new StringBuffer();
				basicAuthBuf.append("Basic ").append
				(
					(
						Base64.getEncoder().encodeToString(userPassword.getBytes("UTF-8"))
					)
				);
				String basicAuthProp = basicAuthBuf.toString();
				con.setRequestProperty("Authorization", basicAuthProp);
			}
			is = con.getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			while (bf.readLine() != null)
			{
				// drain the response of the signal servlet
			}
			res = true;
			is.close();

		}
		catch (Exception e)
		{
			//place the exception into the impl log
			logger.log(1, MsgMgr.dmh5146w(e.toString()));
			logger.logErr(1, e);
			res = false;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					// nothing more to release
				}
			}
		}
		return res;
	}

}
