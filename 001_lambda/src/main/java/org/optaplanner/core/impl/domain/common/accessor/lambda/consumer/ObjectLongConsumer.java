/*
 * Two-argument callback taking an object and a primitive long, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectLongConsumer<T> {

    void accept(T t, long value);
}
