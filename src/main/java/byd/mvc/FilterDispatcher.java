/*
 * Routes every request through one servlet filter. It first decodes the request as UTF-8 and wraps
 * multipart bodies, then stores the request and response in ActionContext. After that it takes one
 * of three routes: paths under /public/ go down the chain, framework resources are served
 * directly, and all other requests pass form authentication, run a control and render the returned
 * view. init must run before the first request because it loads MvcConfig, FormAuthentication and
 * the render script from the filter's init-params.
 */
package byd.mvc;

import byd.mvc.authentication.FormAuthentication;
import byd.mvc.context.ActionContext;
import byd.mvc.control.ControlHandler;
import byd.mvc.render.DefaultRender;
import byd.mvc.request.MultipartRequest;
import byd.mvc.resource.ResourceHandler;
import byd.mvc.wrapper.PageResponseWrapper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;

public class FilterDispatcher implements Filter {

	private FilterConfig filterConfig;

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		// The encoding is set before any parameter is read, so that body parameters decode as
		// UTF-8. The html content type becomes the default unless a control changes it.
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");		
		
		String contentType = req.getHeader("Content-Type");
		// A request that is already a MultipartRequest is not wrapped again, so the body is parsed
		// only once. The prefix test ignores case, so a header such as "multipart/form-data;
		// boundary=..." still matches.
		if (!(req instanceof MultipartRequest) && contentType != null
				&& contentType.toLowerCase().startsWith("multipart/form-data")) {
			try {
				req = new MultipartRequest(req);
			} catch (FileUploadException e) {
				e.printStackTrace();
				throw new ServletException(e.fillInStackTrace());
			}
		}
		// These are stored before the route checks, so controls and renders reach the possibly
		// wrapped request through ActionContext.
		ActionContext.setRequest(req);
		ActionContext.setResponse(res);

		// 1 means the path is under /public/ and the request passes on untouched. 2 means
		// ResourceHandler has already written the resource. 0 means the framework handles the
		// request.
		int resCheck = checkResource(req, res);
		if (resCheck == 1) {

			// The container's request object is passed on here, not req.
			chain.doFilter(request, response);
			return;
		} else if (resCheck == 2) {
			return;
		}
		// On false the redirect script has already been written, so nothing more may run.
		if (!validAuthentication(req, res))
			return;

		String viewURI = null;
		try {
			// The URI that the control returns is the view that gets rendered below.
			viewURI = ControlHandler.execute(req, res);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e.fillInStackTrace());
		}
		// A control that redirected, forwarded or wrote output has committed the response, and
		// forwarding to a view after that throws IllegalStateException.
		if (response.isCommitted())
			return;
		if (DefaultRender.renderView(viewURI, req, new PageResponseWrapper(res)))
			return;
	}

	/**
	 * On a result of 1 it writes a script that sends the top window to the login page; on 2 it
	 * sends it to the permission page. It returns false after writing either one, so the caller
	 * stops.
	 */
	private boolean validAuthentication(ServletRequest request,
			ServletResponse response) throws IOException {
		int authType = FormAuthentication.IsValid(request);
		if (authType == 1) {
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse res = (HttpServletResponse) response;
			// Configured URLs are relative to the context, so with context "/app" and loginUrl
			// "/login.jsp" the target becomes "/app/login.jsp".
			String loginURI = req.getContextPath()
					+ FormAuthentication.getLoginUrl();
			PrintWriter pw = res.getWriter();
			pw.write("<script>top.window.location.href='" + loginURI
					+ "';</script>");
			pw.flush();
			pw.close();
		} else if (authType == 2) {

			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse res = (HttpServletResponse) response;
			String permiURI = req.getContextPath()
					+ FormAuthentication.getPermissionUrl();
			PrintWriter pw = res.getWriter();
			pw.write("<script>top.window.location.href='" + permiURI
					+ "';</script>");
			pw.flush();
			pw.close();
		} else
			return true;

		return false;
	}

	private int checkResource(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		String ctextPath = req.getContextPath();
		String requestURI = req.getRequestURI();
		// With context "/app", the URI "/app/bydmvc/resource/x.js" gives "/bydmvc/resource/x.js",
		// and "/resource/x.js" is handed to ResourceHandler.
		String viewPath = requestURI.substring(ctextPath.length());
		if (viewPath.startsWith("/public/"))
			return 1;
		if (viewPath.startsWith("/bydmvc/resource")) {
			ResourceHandler.findStaticResource(viewPath.substring("/bydmvc"
					.length()), req, res);
			return 2;
		}
		return 0;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// These static holders are shared by all requests and are filled here once from this
		// filter's config.
		MvcConfig.setConfig(this.filterConfig);
		FormAuthentication.setConfig(this.filterConfig);
		ActionContext.setServletContext(this.filterConfig.getServletContext());
		DefaultRender.initScript(filterConfig.getServletContext()
				.getContextPath());

	}

	public void destroy() {
		this.filterConfig = null;
	}

}
