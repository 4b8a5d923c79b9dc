/*
 * Two-argument callback taking an object and a primitive double, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectDoubleConsumer<T> {

    void accept(T t, double value);
}
