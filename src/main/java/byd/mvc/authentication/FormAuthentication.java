/*
 * Guards view URIs with role rules that are loaded at init into two static maps, exact pages and
 * path prefixes. IsValid looks up the rule for the current view URI, reads the session role
 * through CurrentRole, and returns 0, 1 or 2. FilterDispatcher turns 1 or 2 into a redirect to the
 * login or permission URL.
 */
package byd.mvc.authentication;

import byd.mvc.URIHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class FormAuthentication {

	private static Map mapPage = null;

	private static Map mapPath = null;

	private static String m_strLoginUrl = null;

	private static String m_PermissionUrl = null;
	
	/**
	 * Reads the init-params loginUrl, permissionUrl, authPages and authPaths; the last two are
	 * lists "url=roles;url=roles" of view URIs (a page, or a path prefix) and roles ("*" or a
	 * comma list).
	 */
	public static void setConfig(FilterConfig filterconfig) {
		m_strLoginUrl = filterconfig.getInitParameter("loginUrl");
		m_PermissionUrl = filterconfig.getInitParameter("permissionUrl");
		addRules(filterconfig.getInitParameter("authPages"), true);
		addRules(filterconfig.getInitParameter("authPaths"), false);
	}

	/**
	 * Adds each "url=roles" entry of a ";" list as a page or as a path; entries without "=" are
	 * left out.
	 */
	private static void addRules(String rules, boolean page) {
		// A missing init-param adds no rules, so the map it would fill stays null.
		if (rules == null)
			return;
		String[] entries = rules.split(";");
		for (int i = 0; i < entries.length; i++) {
			int p = entries[i].indexOf("=");
			if (p == -1)
				continue;
			String url = entries[i].substring(0, p).trim();
			// Both sides are trimmed, so "/views/a.jsp = admin" works.
			String role = entries[i].substring(p + 1).trim();
			if (page)
				addPage(url, role);
			else
				addPath(url, role);
		}
	}

	private static void addPath(String url,Object role)
	{
		if(mapPath==null)
			mapPath=new HashMap();
		// A duplicate URL keeps the last role given.
		mapPath.put(url, role);
	}
	
	private static void addPage(String url,Object role)
	{
		if(mapPage==null)
			mapPage=new HashMap();
		mapPage.put(url, role);
	}
	
	/**
	 * 
	 * @param req
	 * @return 0通过验证 1未登录 2没有权限
	 */
	public static int IsValid(ServletRequest req) {
		// With no rules at all, every request passes.
		if (mapPage==null && mapPath == null)
			return 0;
		String accessurl = getUrl(req);
		// A URI that matches no rule is open to everyone.
		String roleUrl = getRoleByUrl(accessurl);
		if (null == roleUrl)
			return 0;
		String curRole = CurrentRole.getRole((HttpServletRequest) req);		
		if (curRole==null)// 是否登录的判断
			return 1;
		// 判断角色权限
		if (roleUrl.indexOf("*") !=-1 || roleUrl.indexOf(curRole)!=-1)			
			return 0;
		return 2;
	}

	private static String getRoleByUrl(String reqUrl) {
		// An exact page rule wins first. After that, any path key that is a strict prefix matches,
		// and among overlapping prefixes the HashMap iteration order decides which one wins.
		if (mapPage != null && mapPage.containsKey(reqUrl))
			return mapPage.get(reqUrl).toString();
		if (mapPath == null)
			return null;
		Iterator i = mapPath.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			String role = (String) entry.getValue();
			// The check is strict, so key "/views/admin" matches "/views/admin/x.jsp" but not
			// "/views/admin" itself.
			if (reqUrl.length() > key.length()) {
				String preUrl = reqUrl.substring(0, key.length());
				if (preUrl.equals(key))
					return role;
			}

		}
		return null;
	}

	private static String getUrl(ServletRequest req) {
		return URIHandler.getViewURI((HttpServletRequest) req);
	}

	public static String getLoginUrl() {
		return m_strLoginUrl;
	}

	public static String getPermissionUrl() {
		return m_PermissionUrl;
	}

}
