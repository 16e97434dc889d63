/*
 * Calls methods and reads fields by name through Java reflection. Most helpers first find the
 * target by name and parameter types, make it accessible, then invoke it. They differ in failure
 * handling: invokeQuietly returns null on any failure, invokeMethod reports exceptions thrown by
 * the target through ErrorReporter and returns null, and the static helpers let exceptions
 * propagate. The int helpers unbox the result, so a null result raises NullPointerException.
 */
package app.cell;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectHelper {
    public static int getStaticFieldInt(String cn, String fn)
            throws Exception {
        return ((Integer) getStaticField(cn, fn)).intValue();
    }

    public static int invokeInt(Object self, String name, Object... args)
            throws Exception {
        return ((Integer) invokeQuietly(self, name, args)).intValue();
    }

    public static Object invokeQuietly(Object self, String name, Object... args) {
        Object result = null;
        try {
            // Looks only at methods declared on the object's runtime class, not its superclasses.
            result = invokeMethod(self, self.getClass(), name, args);
        } catch (Throwable th) {
        }
        return result;
    }

    public static Object invokeMethod(Object self, Class<?> c, String name, Object... args) throws Exception {
        Class<?>[] argClass = new Class[args.length];
        for (int i = 0, j = args.length; i < j; ++i) {
            // A null argument throws NullPointerException here, which invokeQuietly turns into a
            // null result.
            argClass[i] = args[i].getClass();
            // Boxed Integer, Boolean and Double are matched as int, boolean and double, so a
            // method declared with the boxed parameter type is not found.
            if (argClass[i] == Integer.class) {
                argClass[i] = Integer.TYPE;
            }
            if (argClass[i] == Boolean.class) {
                argClass[i] = Boolean.TYPE;
            }
            if (argClass[i] == Double.class) {
                argClass[i] = Double.TYPE;
            }
        }
        Method method = c.getDeclaredMethod(name, argClass);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        Object result = null;
        try {
            result = method.invoke(self, args);
        } catch (Throwable th) {
            try {
                if (th instanceof InvocationTargetException) {
                    // Only exceptions thrown by the target method are reported; access or argument
                    // errors give null silently.
                    ErrorReporter.report(((InvocationTargetException) th)
                            .getTargetException(), "Reflect", "invokeMethod " + name);
                }
            } catch (Throwable th2) {
            }
        }
        return result;
    }

    public static Object getStaticField(String classname, String fieldname)
            throws Exception {
        Class<?> classObject = Class.forName(classname);
        // getField finds only public fields, including inherited ones.
        Field field = classObject.getField(fieldname);
        field.setAccessible(true);
        // For a static field the object argument is ignored.
        return field.get(classObject);
    }

    public static Object invokeStaticMethod(String classname, String name,
            Object[] args, Class<?>[] argClass) throws Exception {
        Method method = Class.forName(classname).getDeclaredMethod(name,
                argClass);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        // A null receiver works only for static methods; exceptions thrown by the target arrive
        // wrapped in InvocationTargetException.
        return method.invoke(null, args);
    }
}
