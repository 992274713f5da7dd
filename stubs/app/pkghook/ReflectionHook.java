package app.pkghook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Stand-in for a reflection hook: passes straight through to Method.invoke. */
public final class ReflectionHook {

    public static Object dispatchInvoke(Method method, Object receiver, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(receiver, args);
    }
}
