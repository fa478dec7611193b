/*
 * Holds framework settings in static fields with defaults, which init-params overwrite once at
 * filter init; callers read the current values, so setConfig must run before any request.
 */
package byd.mvc;

import javax.servlet.FilterConfig;

public class MvcConfig {

	private static String formPackage = "byd.forms";

	private static String viewPath = "/views";

	private static boolean reflectFields = false;

	private static boolean writerJs = true;

	public static void setConfig(FilterConfig filterconfig) {
		if (filterconfig.getInitParameter("viewPath") != null) {
			viewPath = filterconfig.getInitParameter("viewPath");
			// The trailing slash is dropped so that "/views/" and "/views" both give "/views",
			// because URIHandler prefixes and compares paths with this value.
			if (viewPath.endsWith("/"))
				viewPath = viewPath.substring(0, viewPath.length() - 1);
		}
		if (filterconfig.getInitParameter("formPackage") != null)
			formPackage = filterconfig.getInitParameter("formPackage");
		if (filterconfig.getInitParameter("reflectFields") != null)
			reflectFields = Boolean.parseBoolean(filterconfig.getInitParameter("reflectFields"));
		if (filterconfig.getInitParameter("writerJs") != null)
			writerJs = Boolean.parseBoolean(filterconfig.getInitParameter("writerJs"));
	}

	public static String getViewPath() {
		return viewPath;
	}

	public static boolean isReflectFields() {
		return reflectFields;
	}

	public static String getFormPackage() {
		return formPackage;
	}

	public static boolean isWriterJs() {
		return writerJs;
	}

}
