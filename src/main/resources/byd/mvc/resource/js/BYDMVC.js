/*
 * BYDMVC client: posts the page's form back to an action of its form class.
 * __doPostBack(method, argument) sets __METHOD and __EVENTARGUMENT and submits
 * the form when validate(form) passes.
 */
function __doPostBack(method, argument) {
	var form = document.forms[0];
	__setField(form, "__METHOD", method);
	__setField(form, "__EVENTARGUMENT", argument == null ? "" : argument);
	if (validate(form))
		form.submit();
}

function __setField(form, name, value) {
	var field = form.elements[name];
	if (!field) {
		field = document.createElement("input");
		field.type = "hidden";
		field.name = name;
		form.appendChild(field);
	}
	field.value = value;
}
