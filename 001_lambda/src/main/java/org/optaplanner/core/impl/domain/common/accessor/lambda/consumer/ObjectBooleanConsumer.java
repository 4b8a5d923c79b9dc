/*
 * Two-argument callback taking an object and a primitive boolean, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectBooleanConsumer<T> {

    void accept(T t, boolean value);
}
