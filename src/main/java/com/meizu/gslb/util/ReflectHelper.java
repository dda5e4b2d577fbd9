/*
 * Calls a method by name through reflection, either on an object or statically on a class loaded
 * by name. Both use getMethod, so only public methods are found, inherited ones included. Lookup
 * and invocation errors go back to the caller, with the called method's own exception wrapped in
 * InvocationTargetException.
 */
package com.meizu.gslb.util;

import java.lang.reflect.Method;

/**
 * 反射调用方法
 */
public class ReflectHelper {
    public static Object invoke(Object target, String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method method = target.getClass().getMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types);
        method.setAccessible(true);
        // With a null receiver, Method.invoke works only for static methods; an instance method
        // throws NullPointerException.
        return method.invoke(null, args);
    }
}
