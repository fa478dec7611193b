/*
 * Sample form behind the Hello view. On a plain load it puts a greeting into the request map. The
 * upload action saves a posted file under the temp directory. go returns the event argument, and
 * the framework then acts on that value.
 */
package byd.forms;

import byd.mvc.control.ApplicationControl;
import byd.mvc.request.MultipartFile;

import java.io.File;
import java.util.Map;

/**
 * 示例表单, 视图为 /views/Hello.jsp
 */
public class Hello extends ApplicationControl {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void onLoad(Map request, Map session) {
		// A missing name parameter leaves name null, so the greeting falls back to world.
		request.put("greeting", "Hello, " + (name == null ? "world" : name) + "!");
	}

	public void upload(Map request, Map session) throws Exception {
		MultipartFile file = getFile("file");
		// Empty files are skipped, so nothing is saved and neither fileName nor fileSize is set.
		if (file.getSize() > 0) {
			file.saveTo(System.getProperty("java.io.tmpdir") + File.separator + "bydmvc"
					+ File.separator + file.getOriginalFilename());
			request.put("fileName", file.getOriginalFilename());
			request.put("fileSize", file.getSize());
		}
	}

	public String go(Map request, Map session) {
		return getEventArgument();
	}
}
