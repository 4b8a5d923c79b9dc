/*
 * Two-argument callback taking an object and a primitive char, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectCharConsumer<T> {

    void accept(T t, char value);
}
