/*
 * Wraps a multipart/form-data request so parameter readers see both the query string and the form
 * fields of the body, while uploaded files are kept apart under their field names. The constructor
 * parses the whole body once with Commons FileUpload. After that, the parameter methods answer
 * only from the parsed map and never consult the wrapped request.
 */
package byd.mvc.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * multipart/form-data 请求: 表单字段与查询串参数一起作为参数, 文件作为 MultipartFile
 */
public class MultipartRequest extends HttpServletRequestWrapper {

	/**
	 * Maps each name to a String[] once the constructor ends; it holds Lists only while parsing.
	 */
	private Map parameters = new HashMap();

	private Map multipartFiles = new HashMap();

	public MultipartRequest(HttpServletRequest request) throws FileUploadException {
		super(request);
		// Query-string values are added first, so for a repeated name they come before body
		// values, and getParameter returns the query one.
		Iterator i = request.getParameterMap().entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String[] values = (String[]) entry.getValue();
			for (int j = 0; j < values.length; j++)
				add(parameters, (String) entry.getKey(), values[j]);
		}
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		// Field names and file names in part headers are decoded as UTF-8; form-field values are
		// decoded as UTF-8 separately below.
		upload.setHeaderEncoding("UTF-8");
		i = upload.parseRequest(request).iterator();
		while (i.hasNext()) {
			FileItem item = (FileItem) i.next();
			if (item.isFormField()) {
				try {
					add(parameters, item.getFieldName(), item.getString("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new FileUploadException(e.getMessage(), e);
				}
			} else
				add(multipartFiles, item.getFieldName(), new MultipartFile(item));
		}
		// Turns every List into a typed array; a field sent twice becomes a String[] of length 2,
		// matching what getParameterValues returns.
		toArrays(parameters, new String[0]);
		toArrays(multipartFiles, new MultipartFile[0]);
	}

	private static void add(Map map, String name, Object value) {
		List list = (List) map.get(name);
		if (list == null) {
			list = new ArrayList();
			map.put(name, list);
		}
		list.add(value);
	}

	private static void toArrays(Map map, Object[] type) {
		Iterator i = map.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			entry.setValue(((List) entry.getValue()).toArray(type));
		}
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		if (values == null)
			return null;
		// The first value wins; a name never sent has no entry, so the result is null.
		return values[0];
	}

	public String[] getParameterValues(String name) {
		return (String[]) parameters.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public Map getParameterMap() {
		return parameters;
	}

	/**
	 * @return 字段名 到 MultipartFile[] 的映射
	 */
	public Map getMultipartFiles() {
		// Values are MultipartFile[] arrays, and a field holding several files keeps them in the
		// order they were parsed.
		return multipartFiles;
	}
}
