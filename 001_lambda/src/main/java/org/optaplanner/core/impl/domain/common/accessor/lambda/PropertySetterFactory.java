/*
 * Turns a reflected boolean or byte setter into a BiConsumer that calls it through a generated
 * lambda. createSetterFunction picks a subclass by property type. Building that subclass runs this
 * constructor, which asks the subclass for the primitive parameter type and the consumer
 * interface, links the setter through LambdaMetafactory and stores the function.
 * wrapSetterFunction then adapts that function to a BiConsumer.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda;

import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;

/**
 * Builds a setter function of type T for a setter method through LambdaMetafactory, so the setter
 * is called without reflection. Subclasses name the primitive parameter type and the consumer type.
 */
public abstract class PropertySetterFactory<T> {

    protected T setterFunction;

    /**
     * The abstract methods are called from here, before any subclass field is initialized, so
     * their implementations must not read such fields.
     */
    protected PropertySetterFactory(Method setterMethod, Class<?> propertyType, MethodHandles.Lookup lookup) {
        try {
            MethodHandle setterHandle = lookup.unreflect(setterMethod);
            // The consumer's accept method takes (Object, primitive) in its erased form, while the
            // instantiated type narrows the first argument to the setter's declaring class.
            CallSite setterSite = LambdaMetafactory.metafactory(lookup, "accept",
                    MethodType.methodType(getConsumerType()),
                    MethodType.methodType(void.class, Object.class, getSetterParameterType()),
                    setterHandle,
                    MethodType.methodType(void.class, setterMethod.getDeclaringClass(), getSetterParameterType()));
            setterFunction = functionFromCallSite(setterSite);
        } catch (Throwable e) {
            // Any failure becomes an IllegalStateException naming the method, including a setter
            // whose parameter differs from getSetterParameterType.
            throw new IllegalStateException("Could not create a setter function for " + setterMethod + ".", e);
        }
    }

    /**
     * Returns the wrapped setter function for a boolean or byte setter method.
     */
    public static BiConsumer createSetterFunction(Method setterMethod, Class<?> propertyType, MethodHandles.Lookup lookup) {
        if (propertyType == boolean.class) {
            return new BooleanPropertySetterFactory(setterMethod, propertyType, lookup).wrapSetterFunction();
        } else if (propertyType == byte.class) {
            return new BytePropertySetterFactory(setterMethod, propertyType, lookup).wrapSetterFunction();
        }
        // Any other type, int included, is refused before any lookup is done.
        throw new IllegalArgumentException("No setter function for property type " + propertyType + ".");
    }

    protected abstract T functionFromCallSite(CallSite setterSite) throws Throwable;

    protected abstract Class<?> getSetterParameterType();

    protected abstract Class<T> getConsumerType();

    protected abstract BiConsumer wrapSetterFunction();

}
