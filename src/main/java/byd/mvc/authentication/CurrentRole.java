/*
 * Reads the role stored in the session under currentRoleKey; a null result means no one has logged
 * in.
 */
package byd.mvc.authentication;

import javax.servlet.http.HttpServletRequest;

public class CurrentRole {
	
	private static String currentRoleKey="FormAuthenticate_Role";
	
	public static String getCurrentRoleKey() {
		return currentRoleKey;
	}

	public static String getRole(HttpServletRequest req)
	{
		return (String)req.getSession().getAttribute(currentRoleKey);
	}
}
