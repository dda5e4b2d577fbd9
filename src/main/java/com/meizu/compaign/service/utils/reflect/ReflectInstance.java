/*
 * Wraps one object and reads or writes its fields by name, including private fields and fields
 * declared on superclasses. getValue and setValue both go through getField, which walks from the
 * object's runtime class up to Object.
 */
package com.meizu.compaign.service.utils.reflect;

import java.lang.reflect.Field;

/**
 * 反射读写对象字段(含父类字段)
 */
public class ReflectInstance {
    private final Object instance;

    public ReflectInstance(Object instance) {
        this.instance = instance;
    }

    public Object getValue(String name) throws Exception {
        return getField(name).get(instance);
    }

    public void setValue(String name, Object value) throws Exception {
        getField(name).set(instance, value);
    }

    private Field getField(String name) throws NoSuchFieldException {
        // The runtime class is searched first, so a subclass field hides a superclass field with
        // the same name. The loop ends after Object, whose superclass is null. The wrapped
        // instance must be non-null, or getClass throws.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                // Turning off the access check lets get and set reach private fields.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        // Reached only after every class in the chain lacks the field.
        throw new NoSuchFieldException(name);
    }
}
