/*
 * Logon check that rejects every user name and password by always returning false.
 */
package com.taltatro.server.framework.Logon;

import com.taltatro.server.framework.interfac.SingleLogonInterface;

public class TestSingleLogon implements SingleLogonInterface
{
	@Override
	public boolean verifyUserExist(String userName, String password) throws Throwable
	{
		return false;
	}

}
