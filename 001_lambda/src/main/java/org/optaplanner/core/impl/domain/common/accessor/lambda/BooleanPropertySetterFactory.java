/*
 * Adapts a setter that takes a primitive boolean into an ObjectBooleanConsumer built from a call
 * site. It then exposes that consumer as a BiConsumer over Objects, which unboxes each value
 * before the call.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;

import org.optaplanner.core.impl.domain.common.accessor.lambda.consumer.ObjectBooleanConsumer;

public final class BooleanPropertySetterFactory extends PropertySetterFactory<ObjectBooleanConsumer> {

    protected BooleanPropertySetterFactory(Method setterMethod, Class<?> propertyType, MethodHandles.Lookup lookup) {
        super(setterMethod, propertyType, lookup);
    }

    @Override
    protected ObjectBooleanConsumer functionFromCallSite(CallSite setterSite) throws Throwable {
        // The cast is required because invokeExact matches the call's symbolic type exactly;
        // without it the expected return type would be Object, and the call would throw
        // WrongMethodTypeException.
        return (ObjectBooleanConsumer) setterSite.getTarget().invokeExact();
    }

    @Override
    protected Class<?> getSetterParameterType() {
        return boolean.class;
    }

    @Override
    protected Class<ObjectBooleanConsumer> getConsumerType() {
        return ObjectBooleanConsumer.class;
    }

    @Override
    public BiConsumer wrapSetterFunction() {
        return new BooleanUnboxingSetterFunction();
    }

    protected class BooleanUnboxingSetterFunction implements BiConsumer<Object, Object> {

        @Override
        public void accept(Object bean, Object value) {
            // Casting Object to boolean unboxes a Boolean. A null value throws
            // NullPointerException, and any other type throws ClassCastException.
            setterFunction.accept(bean, (boolean) value); // Does not do any boxing, regardless of what the typing says.
        }
    }

}
