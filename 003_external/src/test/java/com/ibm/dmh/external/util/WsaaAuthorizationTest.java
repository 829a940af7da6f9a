package com.ibm.dmh.external.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaExternalException;

import org.junit.Test;

/**
 * The token rules every call of the external API rests on: a token from login names its user
 * until it is removed; any other token is refused.
 */
public class WsaaAuthorizationTest {

	@Test
	public void loginIssuesATokenThatOnlyItsHolderPasses() throws Exception {
		WsaaAuthorization auth = new WsaaAuthorization();
		WsaaAuthToken token = auth.login("user1", "pw1");
		auth.validateToken(token);
		assertEquals("user1", auth.getUser(token).getUserID());

		WsaaAuthToken forged = new WsaaAuthToken();
		forged.setAuthToken(token.getAuthToken() + "0");
		assertRefused(auth, forged);
		assertRefused(auth, null);

		assertEquals("pw1", auth.removeSecurityToken(token).getPassword());
		assertNull(auth.getUser(token));
		assertRefused(auth, token);
	}

	private static void assertRefused(WsaaAuthorization auth, WsaaAuthToken token) {
		try {
			auth.validateToken(token);
			fail("token accepted: " + token);
		} catch (WsaaExternalException e) {
			assertEquals("Invalid Security Token", e.getMessage());
		}
	}
}
