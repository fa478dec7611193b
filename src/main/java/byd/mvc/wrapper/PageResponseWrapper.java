package byd.mvc.wrapper;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The custom response wrapper that provides its own Writer, which
 * captures the response stream.
 * After the content is captured, it is up to the filter to create a scheme
 * to alter the content.
 */
public class PageResponseWrapper extends HttpServletResponseWrapper {

	private Buffer buffer;
	private HttpServletResponse originalResponse;

	public PageResponseWrapper(HttpServletResponse response) {
		super(response);
		this.originalResponse = response;
		this.buffer = new Buffer();
	}

	/**
	 * Output written through this writer goes into the buffer, not to the wrapped response.
	 */
	public PrintWriter getWriter() throws IOException {
		return buffer.getWriter();
	}

	/**
	 * Null if nothing has asked for the writer yet.
	 */
	public CharArrayWriter getContent() {
		return buffer.getBufferedWriter();
	}

	/**
	 * Creates the buffer if it doesn't exist yet. Once closed, later getWriter calls return this
	 * same closed writer.
	 */
	public void close() throws IOException {
		buffer.getWriter().close();
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	public HttpServletResponse getOriginalResponse() {
		return originalResponse;
	}

}
