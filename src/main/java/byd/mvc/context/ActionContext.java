/*
 * Static holder that lets code without request parameters, such as Login, reach the current
 * request and response through per-thread slots, plus one servlet context that all threads share.
 */
package byd.mvc.context;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前线程的请求、响应及应用上下文, FilterDispatcher 在每次请求时设置
 */
public class ActionContext {

	/**
	 * Each thread has its own slot, so concurrent requests each see their own request; a value
	 * stays on the thread until it is set again.
	 */
	private static ThreadLocal request = new ThreadLocal();

	private static ThreadLocal response = new ThreadLocal();

	private static ServletContext servletContext;

	public static HttpServletRequest getRequest() {
		return (HttpServletRequest) request.get();
	}

	public static void setRequest(HttpServletRequest req) {
		request.set(req);
	}

	public static HttpServletResponse getResponse() {
		return (HttpServletResponse) response.get();
	}

	public static void setResponse(HttpServletResponse res) {
		response.set(res);
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	public static void setServletContext(ServletContext context) {
		servletContext = context;
	}
}
