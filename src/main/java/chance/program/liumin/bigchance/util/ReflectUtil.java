/*
 * Reads fields and calls methods by name through Java reflection, including private ones.
 * invokeMethod derives parameter classes from the arguments' runtime classes and hands them to
 * getMethod. getMethod tries an exact declared match, then a compatible one via accepts, then
 * walks up the superclass chain. getField and getValue look only at the object's own class, not at
 * inherited fields, and return null on any failure.
 */
package chance.program.liumin.bigchance.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Looks only at fields declared by clazz itself; a missing field or a null clazz gives null
     * rather than an exception.
     */
    public static Field getField(Class<?> clazz, String name) {
        Field field = null;
        if (clazz != null) {
            try {
                field = clazz.getDeclaredField(name);
            } catch (Throwable e) {
            }
        }
        return field;
    }

    /**
     * Returns null once the chain passes Object, whose superclass is null.
     */
    private static Method getMethod(Class<?> clazz, String name, Class<?>[] paramTypes) {
        Method ret = null;
        if (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(name, paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    ret = method;
                }
            } catch (Throwable e) {
                // No exact match: a method whose parameters are primitives or supertypes of the
                // arguments' classes, else one inherited from a superclass.
                for (Method method : clazz.getDeclaredMethods()) {
                    // The ret == null test keeps the first compatible method in declaration order
                    // when several overloads fit.
                    if (ret == null && method.getName().equals(name) && accepts(method.getParameterTypes(), paramTypes)) {
                        method.setAccessible(true);
                        ret = method;
                    }
                }
                if (ret == null) {
                    ret = getMethod(clazz.getSuperclass(), name, paramTypes);
                }
            }
        }
        return ret;
    }

    /** Whether arguments of these classes (null for a null argument) can be passed to these parameters. */
    private static boolean accepts(Class<?>[] types, Class<?>[] argTypes) {
        // A null argTypes counts as zero arguments.
        if (types.length != (argTypes == null ? 0 : argTypes.length)) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // a primitive parameter takes its wrapper, the class of its boxed default value
            Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            // A null argument fits any reference parameter but never a primitive one.
            if (argTypes[i] == null ? types[i].isPrimitive() : !type.isAssignableFrom(argTypes[i])) {
                return false;
            }
        }
        return true;
    }

    public static Object getValue(Object object, String name) {
        Object ret = null;
        // Uses the object's runtime class, and a missing field or a failed read both return null,
        // the same as a field whose value is null.
        Field field = getField(object.getClass(), name);
        if (field != null) {
            field.setAccessible(true);
            try {
                ret = field.get(object);
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    public static Object invokeMethod(Object object, String name, Object... args) throws IllegalAccessException, InvocationTargetException {
        Class[] paramTypes = null;
        if (args != null) {
            paramTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    // Null arguments leave a null entry, which getMethod's fallback treats as
                    // fitting any reference parameter.
                    paramTypes[i] = args[i].getClass();
                }
            }
        }
        Method method = getMethod(object.getClass(), name, paramTypes);
        // Exceptions thrown by the invoked method come back wrapped in InvocationTargetException.
        return method.invoke(object, args);
    }
}
