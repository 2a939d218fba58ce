package chance.program.liumin.bigchance.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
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
            }
        }
        return ret;
    }

    public static Object getValue(Object object, String name) {
        Object ret = null;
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
                    paramTypes[i] = args[i].getClass();
                }
            }
        }
        Method method = getMethod(object.getClass(), name, paramTypes);
        return method.invoke(object, args);
    }
}
