package byd.mvc.wrapper;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The Buffer object.
 * For each stream, we need a buffer to store the contents for data manipulation.
 */
public class Buffer {

	private final String encoding = "UTF-8";
	private CharArrayWriter bufferedWriter;
	private PrintWriter exposedWriter;

	/**
	 * Returns null until getWriter has been called, since the character buffer is created only
	 * there.
	 */
	public char[] getContents() throws IOException {
		if(getBufferedWriter() != null) {
			return getBufferedWriter().toCharArray();
		} else
			return null;
	}

	/**
	 * CharArrayWriter is a special class whose purpose is to capture the
	 * data written to ServletResponseWrapper, get the actual content.
	 * exposedWriter is passed up the filter chain.
	 */
	public PrintWriter getWriter() {
		// Created once on first call, so every later call hands back the same writer and all
		// output collects in one buffer.
		if(getBufferedWriter() == null) {
			bufferedWriter = new CharArrayWriter();
			exposedWriter = new PrintWriter(getBufferedWriter());
		}
		return exposedWriter;
	}

	public CharArrayWriter getBufferedWriter() {
		return bufferedWriter;
	}
}
