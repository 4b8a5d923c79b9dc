/*
 * Two-argument callback taking an object and a primitive short, without boxing.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda.consumer;

@FunctionalInterface
public interface ObjectShortConsumer<T> {

    void accept(T t, short value);
}
