/*
 * Turns a request URI into a control class name with method, or into a view URI. Both work on the
 * path after the context and the configured view path, and give null for WEB-INF paths or paths
 * outside it.
 */
package byd.mvc;

import javax.servlet.http.HttpServletRequest;

public class URIHandler {

	public static String[] getControl(HttpServletRequest req) {
		String viewPath = getRequestPath(req);
		if (viewPath == null)
			return null;
		String className = null;
		String formName = null;
		// With formPackage "byd.forms" and path "/user/list.jsp", className is
		// "byd.forms/user/list", which the slash-to-dot step makes "byd.forms.user.list".
		int p = viewPath.lastIndexOf(".");
		if (p != -1)
			className = MvcConfig.getFormPackage() + viewPath.substring(0, p);
		else
			className = MvcConfig.getFormPackage() + viewPath;
		formName = className.replaceAll("/", "\\.");
		// The method comes from the __METHOD parameter and is null when that is absent.
		String methodName = req.getParameter("__METHOD");

		return new String[] { formName, methodName };
	}

	public static String getViewURI(HttpServletRequest req) {
		String viewPath = getRequestPath(req);
		// For a directory URI ending in "/", the result is the servlet path without its leading
		// slash; for any other rejected path it is null.
		if(viewPath==null||viewPath.endsWith("/"))
		{
			String ctextPath = req.getContextPath();
			String requestURI = req.getRequestURI();
			String requestPath = requestURI.substring(ctextPath.length());
			if (requestPath.endsWith("/")) {
				String servletPath = req.getServletPath();
				
				return servletPath.substring(1);
			}
			return null;
		}
		if (viewPath != null) {
			// For example, "/views" plus "/user/list.jsp" gives "/views/user/list.jsp".
			return MvcConfig.getViewPath() + viewPath;
		}
		return null;
	}

	private static String getRequestPath(HttpServletRequest req) {
		String ctextPath = req.getContextPath();
		String viewPath = req.getRequestURI();
		viewPath = viewPath.substring(ctextPath.length());
		// Any URI that contains WEB-INF anywhere is refused.
		if (viewPath.indexOf("WEB-INF") != -1)
			return null;
		if (viewPath.endsWith("/"))
			viewPath = req.getServletPath();

		String module = MvcConfig.getViewPath();
		if (module.length() != 0) {
			// indexOf == 0 is a prefix test, so "/views/a.jsp" becomes "/a.jsp".
			if (viewPath.indexOf(module) != 0)
				return null;
		}
		viewPath = viewPath.substring(module.length());
		return viewPath;
	}
	
	
}
