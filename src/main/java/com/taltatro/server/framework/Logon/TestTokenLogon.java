/*
 * Passes the token to ThreeDES.getDesString after loading a fixed key through getKey, and returns
 * the resulting string as the user name.
 */
package com.taltatro.server.framework.Logon;

import com.taltatro.server.common.ThreeDES;
import com.taltatro.server.framework.interfac.TokenLogonInterface;

public class TestTokenLogon implements TokenLogonInterface
{
	@Override
	public String verifyToken(String token) throws Throwable {
	        ThreeDES des = new ThreeDES();
	        String key="YOUR_3DES_KEY";
	        des.getKey(key);
	        String user = des.getDesString(token);
	        return user;
	}
}
