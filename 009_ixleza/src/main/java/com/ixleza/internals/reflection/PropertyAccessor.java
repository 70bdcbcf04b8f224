package com.ixleza.internals.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * A bean property reached by reflection: its public getter (get or is) and setter.
 */
public class PropertyAccessor {
    private final Method getter;
    private final Method setter;

    private PropertyAccessor(Method getter, Method setter) {
        this.getter = getter;
        this.setter = setter;
    }

    /**
     * The property of the class with the given name, or null when the class has neither getter nor setter for it.
     */
    public static PropertyAccessor fromName(Class<?> cls, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // Only the first letter is upper-cased, so "url" looks for getUrl, isUrl and setUrl.
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method getter = null;
        Method setter = null;
        for (Method m : cls.getMethods()) {
            // Bridge methods are skipped so that a covariant override's synthetic copy is not
            // taken. When both get and is exist, the one listed last wins, and getMethods gives no
            // set order.
            if (!m.isBridge() && m.getParameterCount() == 0
                    && (m.getName().equals("get" + suffix) || m.getName().equals("is" + suffix))) {
                getter = m;
            }
        }
        for (Method m : cls.getMethods()) {
            if (!m.isBridge() && m.getParameterCount() == 1 && m.getName().equals("set" + suffix)
                    && (setter == null || getter != null && m.getParameterTypes()[0] == getter.getReturnType())) {
                setter = m;
            }
        }
        return getter == null && setter == null ? null : new PropertyAccessor(getter, setter);
    }

    public boolean canWrite() {
        return setter != null;
    }

    /**
     * The declared type of the value the setter takes, with its type arguments.
     */
    public Type getValueType() {
        // A read-only property falls back to the getter's return type.
        return setter != null ? setter.getGenericParameterTypes()[0] : getter.getGenericReturnType();
    }

    public Object getValue(Object target) {
        if (getter == null) {
            throw new IllegalStateException("no getter");
        }
        return invoke(getter, target);
    }

    public void setValue(Object target, Object value) {
        if (setter == null) {
            throw new IllegalStateException("no setter");
        }
        invoke(setter, target, value);
    }

    /**
     * Invokes the method; an exception it throws comes out unchecked.
     */
    public static Object invoke(Method m, Object target, Object... args) {
        try {
            // Lets public methods declared in non-public classes be called.
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The method's own runtime exceptions come out as thrown. Checked exceptions and
            // errors come out wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
