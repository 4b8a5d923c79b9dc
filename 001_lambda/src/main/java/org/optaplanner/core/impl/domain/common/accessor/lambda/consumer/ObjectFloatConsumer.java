/*
 * Two-argument callback taking an object and a primitive float, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectFloatConsumer<T> {

    void accept(T t, float value);
}
