/*
 * Turns a setter that takes a primitive byte into an ObjectByteConsumer obtained from a call site.
 * It then wraps that consumer in a BiConsumer on Objects that unboxes each value.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;

import org.optaplanner.core.impl.domain.common.accessor.lambda.consumer.ObjectByteConsumer;

public final class BytePropertySetterFactory extends PropertySetterFactory<ObjectByteConsumer> {

    protected BytePropertySetterFactory(Method setterMethod, Class<?> propertyType, MethodHandles.Lookup lookup) {
        super(setterMethod, propertyType, lookup);
    }

    @Override
    protected ObjectByteConsumer functionFromCallSite(CallSite setterSite) throws Throwable {
        // invokeExact needs the exact symbolic type, so this cast fixes the expected return as
        // ObjectByteConsumer; dropping the cast makes the call fail.
        return (ObjectByteConsumer) setterSite.getTarget().invokeExact();
    }

    @Override
    protected Class<?> getSetterParameterType() {
        return byte.class;
    }

    @Override
    protected Class<ObjectByteConsumer> getConsumerType() {
        return ObjectByteConsumer.class;
    }

    @Override
    protected BiConsumer wrapSetterFunction() {
        return new ByteUnboxingSetterFunction();
    }

    protected class ByteUnboxingSetterFunction implements BiConsumer<Object, Object> {

        @Override
        public void accept(Object bean, Object value) {
            // A null value throws NullPointerException, and a non-Byte value, such as an Integer,
            // throws ClassCastException.
            setterFunction.accept(bean, (byte) value); // Does not do any boxing, regardless of what the typing says.
        }
    }

}
