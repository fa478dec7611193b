/*
 * Integration tests that start embedded Jetty on a free port with two web apps built from the same
 * webapp folder: /app, and /app/plain with its own descriptor. They check the dispatcher over real
 * HTTP: view rendering with injected scripts, action return directives, form authentication,
 * parameter binding, multipart upload, classpath resources and pass-through paths. One browser
 * test runs the client scripts in HtmlUnit. The server is created once for the class, and all
 * tests share it.
 */
package byd.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serves src/main/webapp at /app on embedded Jetty and drives it over HTTP.
 */
public class FilterDispatcherTest {

	/**
	 * Expected head of a rendered view, with the two script tags inserted right after the head tag
	 * and CRLF endings exactly as asserted; the view's own newline and title follow.
	 */
	static final String SCRIPTS = "<head>\r\n<script type=\"text/javascript\" src=\"/app/bydmvc/resource/js/BYDMVC.js?20081224-002\"></script>\r\n"
			+ "<script type=\"text/javascript\" src=\"/app/bydmvc/resource/js/validate.js?20090311-002\"></script>";

	static Server server;

	static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the operating system pick a free port; base is built from the port actually
		// bound, after start.
		server = new Server(0);
		// Registers annotation configuration ahead of JettyWebXmlConfiguration for every web app
		// on this server, so container initializers in the apps, such as the JSP one, are found.
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = webApp("/app");
		// Under /app, as /app/plain; it loads its own byd.mvc classes, so its filter settings are apart.
		WebAppContext plain = webApp("/app/plain");
		plain.setDescriptor("src/test/resources/plain-web.xml");
		plain.setExtraClasspath("target/classes");
		// The collection sends /app/plain requests to the plain app because the longer context
		// path matches first.
		server.setHandler(new ContextHandlerCollection(context, plain));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
	}

	static WebAppContext webApp(String contextPath) {
		WebAppContext context = new WebAppContext("src/main/webapp", contextPath);
		// Limits container jar scanning to the apache-jsp jar, so the JSP engine is found without
		// scanning every jar on the test classpath.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/[^/]*apache-jsp[^/]*\\.jar$");
		return context;
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static class Reply {
		int status;
		String body;
		HttpURLConnection connection;

		String header(String name) {
			return connection.getHeaderField(name);
		}
	}

	static Reply request(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so tests can assert on the 302 and the Location header.
		c.setInstanceFollowRedirects(false);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		Reply reply = new Reply();
		reply.connection = c;
		reply.status = c.getResponseCode();
		// For 4xx and 5xx, getInputStream throws, so the error stream is read instead; it can be
		// null when there is no body.
		InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
			in.close();
		}
		reply.body = bytes.toString("UTF-8");
		return reply;
	}

	static Reply get(String path) throws Exception {
		return request(path, null, null);
	}

	@Test
	public void viewRendersThroughItsFormWithScriptsAfterHead() throws Exception {
		Reply hello = get("/views/Hello.jsp");
		assertEquals(200, hello.status);
		assertTrue(hello.body, hello.body.contains(SCRIPTS + "\n<title>Hello</title>"));
		assertTrue(hello.body, hello.body.contains("<h1>Hello, world!</h1>"));

		Reply other = get("/views/Other.jsp");
		assertTrue(other.body, other.body.contains(SCRIPTS + "\n<title>Other</title>"));
	}

	@Test
	public void methodParameterRunsThatActionInPlaceOfOnLoad() throws Exception {
		// go replaces onLoad, so no greeting is set and the h1 is empty; returning nojs also
		// leaves the scripts out.
		Reply reply = get("/views/Hello.jsp?__METHOD=go&__EVENTARGUMENT=nojs");
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("<head>\n<title>Hello</title>"));
		assertTrue(reply.body, reply.body.contains("<h1></h1>"));
		assertFalse(reply.body, reply.body.contains("BYDMVC.js"));
	}

	@Test
	public void returnDirectives() throws Exception {
		// A redirect: prefix gives a 302, and the relative Other.jsp resolves against /app/views/.
		Reply redirect = get("/views/Hello.jsp?__METHOD=go&__EVENTARGUMENT=redirect:Other.jsp");
		assertEquals(302, redirect.status);
		assertTrue(redirect.header("Location"), redirect.header("Location").endsWith("/app/views/Other.jsp"));

		Reply forward = get("/views/Hello.jsp?__METHOD=go&__EVENTARGUMENT=forward:/Other.jsp");
		assertTrue(forward.body, forward.body.contains(SCRIPTS + "\n<title>Other</title>"));

		// close and closereload return a window-closing script as the entire body.
		assertEquals("<script>if(window.opener){window.opener=null;}window.close();</script>",
				get("/views/Hello.jsp?__METHOD=go&__EVENTARGUMENT=close").body);
		assertEquals("<script>if(window.opener){window.opener.location.href=window.opener.location.href;}"
				+ "window.opener=null;window.close();</script>",
				get("/views/Hello.jsp?__METHOD=go&__EVENTARGUMENT=closereload").body);
	}

	@Test
	public void writerJsFalseWritesTheViewWithoutScripts() throws Exception {
		Reply reply = get("/plain/views/Hello.jsp");
		assertTrue(reply.body, reply.body.contains("<head>\n<title>Hello</title>"));
		assertTrue(reply.body, reply.body.contains("<h1>Hello, world!</h1>"));
	}

	@Test
	public void formAuthenticationSendsToLoginThenChecksTheRole() throws Exception {
		// A process-wide cookie manager carries the session cookie between HttpURLConnection
		// calls; it is cleared in finally so other tests run without a session.
		CookieHandler.setDefault(new CookieManager());
		try {
			// Without a role in the session, the protected page answers with a script that sends
			// the top window to the login view.
			assertEquals("<script>top.window.location.href='/app/views/Login.jsp';</script>",
					get("/views/admin/Index.jsp").body);
			Reply login = request("/views/Login.jsp", "application/x-www-form-urlencoded",
					"__METHOD=login&role=guest".getBytes(StandardCharsets.UTF_8));
			assertTrue(login.header("Location"), login.header("Location").endsWith("/app/views/admin/Index.jsp"));
			// The guest role is logged in but not allowed here, so the page sends the window to
			// Denied instead.
			assertEquals("<script>top.window.location.href='/app/views/Denied.jsp';</script>",
					get("/views/admin/Index.jsp").body);

			request("/views/Login.jsp", "application/x-www-form-urlencoded",
					"__METHOD=login&role=admin".getBytes(StandardCharsets.UTF_8));
			Reply admin = get("/views/admin/Index.jsp");
			assertTrue(admin.body, admin.body.contains("Role: admin"));
		} finally {
			CookieHandler.setDefault(null);
		}
		// Pages alone, without paths; an unprotected page there is in the writerJs test.
		assertEquals("<script>top.window.location.href='/app/plain/views/Login.jsp';</script>",
				get("/plain/views/Other.jsp").body);
	}

	@Test
	public void missingViewGives404() throws Exception {
		assertEquals(404, get("/views/Missing.jsp").status);
	}

	@Test
	public void reflectFieldsFillSettersAndGettersBecomeAttributes() throws Exception {
		Reply reply = get("/views/Hello.jsp?name=Ann");
		assertTrue(reply.body, reply.body.contains("<h1>Hello, Ann!</h1>"));
		assertTrue(reply.body, reply.body.contains("value=\"Ann\""));
	}

	@Test
	public void applicationControlIsInitedAndIndexIsTheDefaultAction() throws Exception {
		// Each parameter takes a different conversion path: int, boolean, Long, the nested
		// item.name bean field and a Date through MvcUtil.parseDate. Echo has no onLoad, so index
		// redirects with a 302.
		Reply reply = get("/views/Echo.jsp?count=3&flag=true&total=40&item.name=box&day=2026-12-15");
		assertEquals(302, reply.status);
		assertTrue(reply.header("Location"), reply.header("Location").endsWith("/app/echo?3,true,40,box,2026-12-15"));
		// Empty number and date fields are left unset.
		reply = get("/views/Echo.jsp?count=&flag=true&total=&item.name=box&day=");
		assertTrue(reply.header("Location"), reply.header("Location").endsWith("/app/echo?0,true,null,box,null"));
	}

	@Test
	public void uploadGivesFieldsAsParametersAndFilesToTheForm() throws Exception {
		// Hand-built multipart body with a __METHOD field choosing upload, a plain field bound to
		// Hello.name, and a file part whose filename carries a Windows path. The reply shows only
		// the last segment, and hi there is 8 bytes.
		String boundary = "----bydmvc";
		String body = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"__METHOD\"\r\n\r\nupload\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"name\"\r\n\r\nBob\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"C:\\dir\\upload-test.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhi there\r\n"
				+ "--" + boundary + "--\r\n";
		Reply reply = request("/views/Hello.jsp", "multipart/form-data; boundary=" + boundary,
				body.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("Uploaded upload-test.txt, 8 bytes, by Bob"));
		// Hello.upload saves the file under tmpdir/bydmvc; reading it back checks the content, not
		// only the reported size.
		File saved = new File(System.getProperty("java.io.tmpdir"), "bydmvc/upload-test.txt");
		assertEquals("hi there", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void classpathResources() throws Exception {
		Reply script = get("/bydmvc/resource/js/BYDMVC.js");
		assertEquals(200, script.status);
		assertEquals("text/javascript", script.header("Content-Type"));
		assertTrue(script.body.contains("function __doPostBack(method, argument)"));
		// Class files and paths containing .. are refused with 403, while a missing file gives
		// 404.
		assertEquals(403, get("/bydmvc/resource/js/Any.class").status);
		assertEquals(403, get("/bydmvc/resource/js/../js/BYDMVC.js").status);
		assertEquals(404, get("/bydmvc/resource/js/Missing.js").status);

		HttpURLConnection revalidate = (HttpURLConnection) new URL(base + "/bydmvc/resource/js/BYDMVC.js").openConnection();
		// An If-Modified-Since one minute back still gets 304, so the resource's last-modified
		// time is earlier than that.
		revalidate.setIfModifiedSince(System.currentTimeMillis() - 60000);
		assertEquals(304, revalidate.getResponseCode());
	}

	@Test
	public void publicPathGoesOnToTheContainer() throws Exception {
		// Files under /public are served by the container itself, byte for byte as on disk.
		Reply reply = get("/public/hello.css");
		assertEquals(200, reply.status);
		assertEquals(new String(Files.readAllBytes(new File("src/main/webapp/public/hello.css").toPath()),
				StandardCharsets.UTF_8), reply.body);
	}

	@Test
	public void clientScriptsPostBackOnlyWhileRequiredFieldsAreFilled() throws Exception {
		// HtmlUnit runs the view's scripts, and alerts are collected in a list instead of being
		// shown.
		try (WebClient browser = new WebClient()) {
			List<String> alerts = new ArrayList<>();
			browser.setAlertHandler((page, message) -> alerts.add(message));
			HtmlPage hello = browser.getPage(base + "/views/Hello.jsp");
			HtmlButton forward = hello.getFirstByXPath("//button[text()='forward:']");
			// With name empty, the forward: button stays on Hello and raises the required-field
			// alert instead of posting back.
			assertEquals("Hello", ((HtmlPage) forward.click()).getTitleText());
			assertEquals(List.of("Name is required"), alerts);

			((HtmlInput) hello.getElementByName("name")).type("Ann");
			// Once name is filled, the post back goes through and the forward lands on Other.
			assertEquals("Other", ((HtmlPage) forward.click()).getTitleText());
		}
	}
}
