/*
 * Base class for controls. init binds the request, response and session, and the helpers read
 * parameters and uploaded files, set request attributes for the view, redirect and forward; init
 * must run before any helper is used.
 */
package byd.mvc.control;

import byd.mvc.MvcUtil;
import byd.mvc.request.MultipartFile;
import byd.mvc.request.MultipartRequest;

import java.io.IOException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ApplicationControl {

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected HttpSession session;
	private String eventArgument = null;

	public void init(HttpServletRequest req,
			HttpServletResponse res){
		this.request = req;
		this.response = res;
		// getSession() creates a session when there is none.
		session = this.request.getSession();
	}

	public void index() {
	}

	/**
	 * Request attributes set here are what the rendered view reads.
	 */
	protected void add(String key, Object value) {
		request.setAttribute(key, value);
	}

	protected String getParam(String name) {
		return request.getParameter(name);
	}
	
	protected String []getParamValues(String name)
	{
		return request.getParameterValues(name);
	}
	
	protected String getUTFParam(String name) {
		return MvcUtil.getUTFParam(request, name);
	}
	
	protected String getGBKParam(String name) {
		return MvcUtil.getGBKParam(request, name);
	}
	
	protected Integer getIntParam(String name) {
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric parameter.
		return Integer.parseInt(request.getParameter(name));
	}

	protected void redirect(String url) {
		try {
			// IOExceptions are printed and not passed on, so the control keeps running after this
			// call.
			this.response.sendRedirect(url);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	protected void forward(String url) {
		RequestDispatcher rd = request.getRequestDispatcher(url);
		try {
			rd.forward(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean isPostBack() {
		// Only POST counts as a postback; every other method gives false.
		if (request.getMethod().toLowerCase().equals("post"))
			return true;
		else
			return false;
	}

	protected String getEventArgument() {
		return request.getParameter("__EVENTARGUMENT");
	}
	
	public MultipartFile getFile(String name){
		// It returns null unless the request was wrapped as multipart and the field has files;
		// when several files share the field name, it returns the first one.
		if (!(request instanceof MultipartRequest))
			return null;
		Map map=((MultipartRequest)request).getMultipartFiles();
		MultipartFile [] s=(MultipartFile [])map.get(name);
		if (s==null)
			return null;
		return s[0];
	}
	
	public MultipartFile[] getFiles(String name){
		if (!(request instanceof MultipartRequest))
			return null;
		Map map=((MultipartRequest)request).getMultipartFiles();		
		return (MultipartFile [])map.get(name);
	}
}
