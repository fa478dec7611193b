/*
 * Runs the form class that a request's URI maps to. It resolves a class and a method name, creates
 * a fresh instance, fills its setters from request parameters and calls the action with request
 * and session maps. It then publishes the form's getters as request attributes and writes the maps
 * back. The action's String return value becomes the caller's result, and null means there was no
 * form or nothing to return. Field reflection in both directions happens only while
 * MvcConfig.isReflectFields() is set.
 */
package byd.mvc.control;

import byd.mvc.MvcConfig;
import byd.mvc.MvcUtil;
import byd.mvc.URIHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControlHandler {	

	public static String execute(HttpServletRequest req,HttpServletResponse res)
			throws Exception {
		// A null pair ends in a null result, as an unknown class name does below.
		String[] ctrl = URIHandler.getControl(req);
		if (ctrl == null)
			return null;
		String className = ctrl[0];
		String methodName = ctrl[1];

		Class clz;
		try {
			clz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
		// A new instance is made for every request, so form fields never carry over between
		// requests; the class needs an accessible no-arg constructor.
		Object obj = clz.newInstance();
		// Only ApplicationControl subclasses are given the request and response here; plain
		// classes like Login reach them through ActionContext.
		if (obj instanceof ApplicationControl)
			((ApplicationControl) obj).init(req, res);

		// Setters run before the action, so the action sees parameter values: with ?name=Ann,
		// Hello's name is already Ann when onLoad runs.
		if (MvcConfig.isReflectFields())
			ControlHandler.applyRequestValue(clz, obj, req);
		Map mapReq = ParamMapHandler.getRequestMap(req);
		Map mapSes = ParamMapHandler.getSessionMap(req);
		Object result = null;
		// A named method must take (Map, Map); a missing or differently shaped method is skipped
		// quietly and the result stays null.
		if (methodName!=null&&methodName.length() > 0) {
			Method method = null;
			try {
				method = clz.getMethod(methodName, new Class[] { Map.class,
						Map.class });
			} catch (NoSuchMethodException e) {
			}
			if (method != null)
				result = method.invoke(obj, new Object[] { mapReq, mapSes });			
		} else {
			// With no method named, onLoad(Map, Map) is the default action; classes without it
			// fall back to ApplicationControl.index(), as Echo does.
			try {
				Method m = clz.getMethod("onLoad", new Class[] { Map.class,
						Map.class });
				// A void onLoad makes invoke return null, so the result is null.
				result = m.invoke(obj, new Object[] { mapReq, mapSes });
			} catch (NoSuchMethodException e) {
				result = null;
				if (obj instanceof ApplicationControl)
					((ApplicationControl) obj).index();
			}
		}
		// Runs after the action, so the attributes carry any values the action changed.
		if (MvcConfig.isReflectFields())
			ControlHandler.addRequestAttribute(clz, obj, req);
		// Applied last, after the action and the attribute export, so it sees every entry the
		// action put into the two maps.
		ParamMapHandler.applyValues(req, mapReq, mapSes);
		// Any action result that is not a String fails this cast with ClassCastException.
		return (String) result;
	}

	/**
	 * Matches each single-argument setX method declared on clz itself, not inherited ones, to the
	 * request parameter x. For example, setCount reads count, and the string is converted to the
	 * setter's type. Array and interface parameters are skipped. Types outside the listed simple
	 * ones are built as beans from dotted parameters.
	 */
	private static void applyRequestValue(Class clz, Object obj,
			HttpServletRequest req) throws Exception {
		Method[] ms = clz.getDeclaredMethods();		
		for (int i = 0; i < ms.length; i++) {
			String methodName = ms[i].getName();
			if (methodName.startsWith("set")) {
				Class[] paras = ms[i].getParameterTypes();
				if (paras.length != 1)
					continue;
				if (paras[0].isArray())
					continue;
				if (paras[0].isInterface())
					continue;				
				String paraTypeName = paras[0].getName();
				String fieldName = Character.toLowerCase(methodName.charAt(3))
						+ methodName.substring(4);
				String strValue = req.getParameter(fieldName);
				// An empty string counts as a value only for String setters. For other types it
				// becomes null, so no conversion is tried and the field keeps its default; count=
				// leaves count at 0.
				if ("".equals(strValue) && !paraTypeName.equals("java.lang.String"))
					strValue = null;
				if (paraTypeName.equals("java.lang.String")) {
					// An absent parameter leaves the setter uncalled.
					if (strValue != null)
						ms[i].invoke(obj, new Object[] { strValue });
				} else if (paraTypeName.equals("java.lang.Integer")
						|| paraTypeName.equals("int")) {
					if (strValue != null)
						ms[i].invoke(obj, new Object[] { new Integer(strValue) });
				} else if (paraTypeName.equals("long")
						|| paraTypeName.equals("java.lang.Long")) {
					if (strValue != null)
						ms[i].invoke(obj, new Object[] { new Long(strValue) });
				} else if (paraTypeName.equals("boolean")
						|| paraTypeName.equals("java.lang.Boolean")) {
					// new Boolean gives true only for the text true, in any case; any other text
					// gives false.
					if (strValue != null)
						ms[i].invoke(obj, new Object[] { new Boolean(strValue) });
				} else if (paraTypeName.equals("java.util.Date")) {
					if (strValue != null)
						ms[i].invoke(obj,
								new Object[] { MvcUtil.parseDate(strValue)});
				} else if (paraTypeName.equals("float")
						|| paraTypeName.equals("java.lang.Float")) {
					if (strValue != null)
						ms[i].invoke(obj, new Object[] { new Float(strValue) });
				} else if(paraTypeName.equals("short")|| paraTypeName.equals("java.lang.Short")) {
					if (strValue != null)
						ms[i].invoke(obj, new Object[] { new Short(strValue) });
				}	
				else 
					applyComplexValue(clz, obj,req,fieldName,ms[i]);				
			}
		}
	}
	
	/**
	 * Creates the bean with its no-arg constructor and sets its simple-typed setters from
	 * parent.field parameters, such as item.name for setName under setItem. The bean is then
	 * passed to the parent setter. A class with no nullary constructor, such as BigDecimal, is
	 * skipped. The bean is still set when no dotted parameter exists, so the parent gets an empty
	 * bean. Setter types outside the list are ignored, so beans do not nest.
	 */
	private static void applyComplexValue(Class clz, Object obj,
			HttpServletRequest req,String parentName,Method m) throws Exception{
		Class beanClass = m.getParameterTypes()[0];
		String paraTypeName = beanClass.getName();
		Object bean;
		try {
			bean=beanClass.newInstance();
		} catch (InstantiationException e) {
			return;
		}
		Method[] ms = beanClass.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			String methodName = ms[i].getName();
			if (methodName.startsWith("set")) {
				Class[] paras = ms[i].getParameterTypes();
				if (paras.length != 1)
					continue;				
				paraTypeName = paras[0].getName();
				String fieldName = Character.toLowerCase(methodName.charAt(3))
						+ methodName.substring(4);
				String strValue = req.getParameter(parentName+"."+fieldName);				
				if ("".equals(strValue) && !paraTypeName.equals("java.lang.String"))
					strValue = null;
				if (paraTypeName.equals("java.lang.String")) {
					if (strValue != null)
						ms[i].invoke(bean, new Object[] { strValue });
				} else if (paraTypeName.equals("java.lang.Integer")
						|| paraTypeName.equals("int")) {
					if (strValue != null)
						ms[i].invoke(bean, new Object[] { new Integer(strValue) });
				} else if (paraTypeName.equals("long")
						|| paraTypeName.equals("java.lang.Long")) {
					if (strValue != null)
						ms[i].invoke(bean, new Object[] { new Long(strValue) });
				} else if (paraTypeName.equals("boolean")
						|| paraTypeName.equals("java.lang.Boolean")) {
					if (strValue != null)
						ms[i].invoke(bean, new Object[] { new Boolean(strValue) });
				} else if (paraTypeName.equals("java.util.Date")) {
					if (strValue != null)
						ms[i].invoke(bean,new Object[] { MvcUtil.parseDate(strValue)});
				} else if (paraTypeName.equals("float")
						|| paraTypeName.equals("java.lang.Float")) {
					if (strValue != null)
						ms[i].invoke(bean, new Object[] { new Float(strValue) });
				} else if(paraTypeName.equals("short")|| paraTypeName.equals("java.lang.Short")) {
					if (strValue != null)
						ms[i].invoke(bean, new Object[] { new Short(strValue) });
				}
			}
		}
		m.invoke(obj, new Object[]{bean});
	}

	/**
	 * For each field declared on clz, calls its no-arg getter and stores the result as a request
	 * attribute named after the field. Boolean fields use isX and all others use getX. Fields
	 * without such a getter are skipped. Hello's name field, filled by its setter, comes back out
	 * this way through getName.
	 */
	private static void addRequestAttribute(Class clz, Object obj,
			HttpServletRequest req) throws Exception {
		Field[] fs = clz.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			String fieldName = fs[i].getName();
			String typeName = fs[i].getType().getName();
			Object value = null;
			String methodName = "";
			if (typeName.equals("boolean")
					|| typeName.equals("java.lang.Boolean"))
				methodName = "is"
						+ Character.toUpperCase(fieldName.charAt(0))
						+ fieldName.substring(1);
			else
				methodName = "get"
						+ Character.toUpperCase(fieldName.charAt(0))
						+ fieldName.substring(1);
			Method m = null;
			try {
				m = clz.getDeclaredMethod(methodName, new Class[] {});
			} catch (NoSuchMethodException e) {
				e.fillInStackTrace();
			}
			if (m != null) {
				value = m.invoke(obj, new Object[] {});
				// Under the Servlet API, a null getter result removes the attribute rather than
				// storing null.
				req.setAttribute(fieldName, value);
			}
		}
	}

}
