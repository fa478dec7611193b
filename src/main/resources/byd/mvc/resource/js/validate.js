/*
 * BYDMVC client validation: validate(form) is false, after an alert naming the
 * field and focusing it, while a field with the required attribute is blank.
 */
function validate(form) {
	for (var i = 0; i < form.elements.length; i++) {
		var field = form.elements[i];
		if (field.hasAttribute("required") && field.value.replace(/^\s+|\s+$/g, "") == "") {
			alert((field.title || field.name) + " is required");
			field.focus();
			return false;
		}
	}
	return true;
}
