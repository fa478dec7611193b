package byd.mvc.authentication;

import byd.mvc.URIHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class FormAuthentication {

	private static Map mapPage = null;

	private static Map mapPath = null;

	private static String m_strLoginUrl = null;

	private static String m_PermissionUrl = null;
	
	private static void addPath(String url,Object role)
	{
		if(mapPath==null)
			mapPath=new HashMap();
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
		if (mapPage==null && mapPath == null)
			return 0;
		String accessurl = getUrl(req);
		String roleUrl = getRoleByUrl(accessurl);
		if (null == roleUrl)
			return 0;
		String curRole = (String) CurrentRole.getRole((HttpServletRequest) req);		
		if (curRole==null)// 是否登录的判断
			return 1;
		// 判断角色权限
		if (roleUrl.indexOf("*") !=-1 || roleUrl.indexOf(curRole)!=-1)			
			return 0;
		return 2;
	}

	private static String getRoleByUrl(String reqUrl) {
		if (mapPage.containsKey(reqUrl))
			return mapPage.get(reqUrl).toString();
		Iterator i = mapPath.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			String role = (String) entry.getValue();
			if (reqUrl.length() > key.length()) {
				String preUrl = reqUrl.substring(0, key.length());
				if (preUrl.equals(key))
					return role;
			}

		}
		return null;
	}

	private static String getUrl(ServletRequest req) {
		String requrl = URIHandler.getViewURI((HttpServletRequest) req);
		return requrl;
	}

	public static String getLoginUrl() {
		return m_strLoginUrl;
	}

	public static String getPermissionUrl() {
		return m_PermissionUrl;
	}

}
