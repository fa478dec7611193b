/*
 * Serves static files bundled on the classpath under byd/mvc for request paths, refusing ".class"
 * files and any path with a ".." segment. findStaticResource resolves the resource through the
 * context class loader and hands it to printResource. printResource either answers 304 to a
 * conditional request or streams the bytes with day-long caching headers.
 */
package byd.mvc.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHandler {

	public static void findStaticResource(String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (path.endsWith(".class") || !isWithinBase(path)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// "/resource/js/BYDMVC.js" becomes "byd/mvc/resource/js/BYDMVC.js". A path without a
		// leading "/" would be joined with no separator.
		String resourcePath = "byd/mvc" + path;
		URL url = Thread.currentThread().getContextClassLoader().getResource(resourcePath);
		if (url == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else {
			printResource(path, url, request, response);
		}
	}

	private static void printResource(String path, URL url, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Calendar calendar = Calendar.getInstance();
		InputStream inputStream = url.openStream();
		long ifModifiedSince = 0;
		try {
			// getDateHeader returns -1 when the header is absent and throws when it cannot be
			// parsed; in that case the value stays 0.
			ifModifiedSince = request.getDateHeader("If-Modified-Since");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Last-Modified is the current time rather than the resource's own, and Expires is one day
		// later.
		long lastModified = calendar.getTimeInMillis();
		calendar.add(Calendar.DATE, 1);//设置失效时间为一天
		long expires = calendar.getTimeInMillis();
		// The body is sent when the header is missing, unparsable or later than now. A 304 is sent
		// only for a positive date that is not after now.
		if (ifModifiedSince <= 0 || ifModifiedSince > lastModified) {
			String contentType = getContentType(path);
			if (contentType != null) {
				response.setContentType(contentType);
			}
			response.setDateHeader("Date", lastModified);
			response.setDateHeader("Expires", expires);
			response.setDateHeader("Retry-After", expires);
			response.setHeader("Cache-Control", "public");
			response.setDateHeader("Last-Modified", lastModified);
			OutputStream outputStream = response.getOutputStream();
			byte[] temp = new byte[4096];
			int size;
			try {
				while (-1 != (size = inputStream.read(temp))) {
					outputStream.write(temp, 0, size);
				}
			} finally {
				inputStream.close();
			}
			outputStream.flush();
			response.flushBuffer();

		} else {
			response.setDateHeader("Expires", expires);
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			inputStream.close();
		}
	}

	private static boolean isWithinBase(String path) {
		// Splits on both "/" and "\\" so ".." is caught with either separator; "/a/../b" yields
		// the segment ".." and is refused.
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	private static String getContentType(String resourceName) {
		if (resourceName.endsWith(".js")) {
			return "text/javascript";
		} else if (resourceName.endsWith(".css")) {
			return "text/css";

		} else if (resourceName.endsWith(".html")) {
			return "text/html";
		} else if (resourceName.endsWith(".txt")) {
			return "text/plain";
		} else if (resourceName.endsWith(".gif")) {
			return "image/gif";
		} else if (resourceName.endsWith(".jpg") || resourceName.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (resourceName.endsWith(".png")) {
			return "image/png";
		} else {
			// Unknown extensions leave the content type unset.
			return null;
		}
	}
}
