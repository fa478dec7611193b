/*
 * Test form for parameter binding, with setters taking an int, a boolean, a Long, a nested bean
 * and a Date. It has no onLoad, so the default action is index. index redirects to a URL listing
 * the bound values, and the test reads them from the Location header.
 */
package byd.forms;

import java.math.BigDecimal;
import java.util.Date;

import byd.mvc.context.ActionContext;
import byd.mvc.control.ApplicationControl;

/**
 * 测试表单: 没有 onLoad, index() 把 reflectFields 填入的字段写进跳转地址
 */
public class Echo extends ApplicationControl {

	private int count;

	private boolean flag;

	private Long total;

	private Item item;

	private Date day;

	public void setCount(int count) {
		this.count = count;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	// No field of this name, and BigDecimal has no no-arg constructor: the framework leaves it.
	public void setPrice(BigDecimal price) {
	}

	public void index() {
		// Unset fields print their defaults: 0 for count and null for total and day. item is built
		// by the framework even without item parameters, so getName does not meet a null item.
		redirect(ActionContext.getRequest().getContextPath() + "/echo?" + count + ","
				+ flag + "," + total + "," + item.getName() + "," + String.format("%tF", day));
	}

	public static class Item {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
