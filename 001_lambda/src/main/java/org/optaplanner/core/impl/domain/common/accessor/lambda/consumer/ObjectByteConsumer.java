/*
 * Two-argument callback taking an object and a primitive byte, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectByteConsumer<T> {

    void accept(T t, byte value);
}
