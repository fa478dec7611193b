/*
 * Static helpers that parse yyyy-MM-dd dates with one shared formatter and re-decode request
 * parameters in another charset.
 */
package byd.mvc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class MvcUtil {
	
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");

	// SimpleDateFormat is not thread-safe, so requests take turns with it.
	public static Date parseDate(String dateStr) throws ParseException {			
		synchronized (dateFormat) {
			return dateFormat.parse(dateStr);
		}
	}

	/**
	 * The parameter is turned back into bytes with ISO-8859-1, which maps each char to one byte,
	 * and those bytes are decoded as UTF-8. A missing parameter makes getBytes throw, which is
	 * caught, so the result is null.
	 */
	public static String getUTFParam(HttpServletRequest req, String parameterName) {
		String params = null;
		try {
			byte[] bs = req.getParameter(parameterName).getBytes("iso-8859-1");
			params = new String(bs, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * This works like getUTFParam but decodes the bytes as GBK, and it also returns null for a
	 * missing parameter.
	 */
	public static String getGBKParam(HttpServletRequest req, String parameterName) {
		String params = null;
		try {
			byte[] bs = req.getParameter(parameterName).getBytes("iso-8859-1");
			params = new String(bs, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

}
