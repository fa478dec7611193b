/*
 * Sample login action that stores the first posted role value in the session under the
 * current-role key, then returns a redirect directive to the admin index page.
 */
package byd.forms;

import byd.mvc.authentication.CurrentRole;
import byd.mvc.context.ActionContext;
import byd.mvc.render.FormStatics;

import java.util.Map;

/**
 * 示例登录表单, 视图为 /views/Login.jsp; 不继承 ApplicationControl
 */
public class Login {

	public String login(Map request, Map session) {
		String[] role = (String[]) request.get("role");
		session.put(CurrentRole.getCurrentRoleKey(), role[0]);
		return FormStatics.ACTIONRETURN_REDIRECT + ActionContext.getRequest().getContextPath()
				+ "/views/admin/Index.jsp";
	}
}
