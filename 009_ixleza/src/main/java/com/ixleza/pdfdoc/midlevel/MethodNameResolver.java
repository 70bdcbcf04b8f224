package com.ixleza.pdfdoc.midlevel;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Maps a method or type name, as stored in a document or a lookup table, to the name it has at run time.
 */
public final class MethodNameResolver {
	private MethodNameResolver() {
	}

	/**
	 * The name of the class's public method that takes the given parameter types and whose name matches the
	 * given one without regard to case; the given name when the class has none.
	 */
	public static String resolve(String name, Class<?> cls, Class<?>[] parameterTypes) {
		for (Method method : cls.getMethods()) {
			// Both the name, ignoring case, and the exact parameter types must match. Among
			// several case variants the first in getMethods order wins, and that order is
			// unspecified.
			if (method.getName().equalsIgnoreCase(name) && Arrays.equals(method.getParameterTypes(), parameterTypes))
				return method.getName();
		}
		return name;
	}

	/**
	 * The class name that a stored type name stands for: the name without the assembly that may follow a comma.
	 */
	public static String resolveClassName(String name) {
		int comma = name.indexOf(',');
		// Everything from the first comma on is dropped and the rest trimmed, e.g. "Foo.Bar , Lib"
		// gives "Foo.Bar".
		return (comma < 0 ? name : name.substring(0, comma)).trim();
	}
}
