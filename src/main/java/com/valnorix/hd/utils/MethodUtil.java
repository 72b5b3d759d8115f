/*
 * Checks by reflection whether a class has a public method with a given name.
 */
package com.valnorix.hd.utils;

import java.lang.reflect.Method;

public class MethodUtil {

	/** Whether the class has a public method of that name. */
	public static boolean hasMethod(Class<?> clazz, String name) {
		// getMethods includes inherited public methods from superclasses and interfaces, and any
		// overload with the name counts.
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
