/*
 * Copies request parameters, uploaded file arrays and session attributes into plain maps, and
 * applyValues writes such maps back as request and session attributes.
 */
package byd.mvc.control;

import byd.mvc.request.MultipartRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadException;

public class ParamMapHandler {
	
	
	public static Map getRequestMap(HttpServletRequest req) throws FileUploadException {
		Map map = new HashMap();
		String contentType = req.getHeader("Content-Type");
		if (contentType != null
				&& contentType.toLowerCase().startsWith("multipart/form-data")) {
			// For multipart content this assumes that FilterDispatcher has already wrapped the
			// request; a plain request throws ClassCastException here.
			MultipartRequest multipartReq=(MultipartRequest)req;
			Enumeration names =multipartReq.getParameterNames();			
			while (names.hasMoreElements()) {
				String paraName = names.nextElement().toString();				
				String []values = multipartReq.getParameterValues(paraName);
				map.put(paraName, values);
			}
			Map files =multipartReq.getMultipartFiles();
			Iterator i =files.entrySet().iterator();
			while (i.hasNext()) {
				Entry entry=(Entry)i.next();
				// File arrays are put in after the parameters, so a file field replaces a
				// parameter that has the same name.
				Object[] values= (Object[])entry.getValue();
				map.put(entry.getKey().toString(), values);				
			}			 
		} else {
			Enumeration names = req.getParameterNames();			
			while (names.hasMoreElements()) {
				String paraName = names.nextElement().toString();
				String [] values = req.getParameterValues(paraName);
				map.put(paraName, values);
			}
		}
		return map;
	}

	public static Map getSessionMap(HttpServletRequest req) {
		Map map = new HashMap();
		HttpSession session = req.getSession();
		if (session == null)
			return map;
		Enumeration names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String paraName = names.nextElement().toString();
			Object value = session.getAttribute(paraName);
			map.put(paraName, value);
		}
		return map;
	}

	public static void applyValues(HttpServletRequest req, Map reqmap,
			Map sesmap) {
		Iterator i = reqmap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Object value=entry.getValue();
			// Single-value arrays are unwrapped, so ?a=1&b=2&b=3 gives a="1" and
			// b=String[]{"2","3"}; non-String arrays such as files are stored as they are.
			if(value instanceof String[])
			{
				String[] s=(String[])value;
				if(s.length==1)
					req.setAttribute(entry.getKey().toString(), s[0]);
				else
					req.setAttribute(entry.getKey().toString(), entry.getValue());
			}
			else
				req.setAttribute(entry.getKey().toString(), entry.getValue());
		}
		HttpSession session = req.getSession();
		if (session == null)
			return;
		i = sesmap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			// Each session entry replaces any existing attribute of the same name.
			session.setAttribute(entry.getKey().toString(), entry.getValue());
		}
	}

}
