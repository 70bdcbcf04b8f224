/*
 * Calls a public method on a target object by reflection. The first invoke looks the Method up
 * with getMethod on the target's runtime class, and later calls reuse it. Failures leave invoke as
 * unchecked exceptions.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method of an object, found by name and parameter types when it is first invoked.
 */
public class MethodDelegate {
    private final Object target;
    private final String name;
    private final Class<?>[] parameterTypes;
    private Method method;

    public MethodDelegate(Object target, String name, Class<?>... parameterTypes) {
        this.target = target;
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public Object invoke(Object... args) {
        try {
            if (method == null) {
                method = target.getClass().getMethod(name, parameterTypes);
            }
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // A runtime exception thrown by the method itself is rethrown unchanged. Any other
            // cause is wrapped in a PdfException that names the method.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new PdfException(name + ": " + e.getCause());
        } catch (ReflectiveOperationException e) {
            // Lookup and access failures are wrapped as well, e.g. when there is no public method
            // with these parameter types.
            throw new PdfException(name + ": " + e);
        }
    }
}
