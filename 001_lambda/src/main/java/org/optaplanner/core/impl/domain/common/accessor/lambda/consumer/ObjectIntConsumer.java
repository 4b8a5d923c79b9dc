/*
 * Two-argument callback taking an object and a primitive int, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectIntConsumer<T> {

    void accept(T t, int value);
}
