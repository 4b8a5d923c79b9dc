/*
 * Checks that createSetterFunction gives working BiConsumers for the boolean and byte setters of a
 * small bean. It also checks that it refuses an int property type, and an int setter offered as
 * boolean.
 */
package org.optaplanner.core.impl.domain.common.accessor.lambda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.invoke.MethodHandles;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

class PropertySetterFactoryTest {

    /**
     * The fields are package-private so the assertions can read them without getters.
     */
    public static class Bean {
        boolean active;
        byte level;
        int count;

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setLevel(byte level) {
            this.level = level;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    @Test
    void booleanAndByteSettersSetTheBean() throws Exception {
        Bean bean = new Bean();
        BiConsumer active = PropertySetterFactory.createSetterFunction(Bean.class.getMethod("setActive", boolean.class), boolean.class, MethodHandles.lookup());
        BiConsumer level = PropertySetterFactory.createSetterFunction(Bean.class.getMethod("setLevel", byte.class), byte.class, MethodHandles.lookup());
        active.accept(bean, true);
        level.accept(bean, (byte) 7);
        assertTrue(bean.active);
        assertEquals(7, bean.level);
        // No widening happens: passing an Integer 7 where a Byte is needed throws
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> level.accept(bean, 7));
    }

    @Test
    void otherSetterTypesAreRefused() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> PropertySetterFactory.createSetterFunction(
                Bean.class.getMethod("setCount", int.class), int.class, MethodHandles.lookup()));
        // boolean passes the type dispatch, but the int setter cannot be linked as a boolean
        // consumer, so the constructor's catch turns the failure into an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PropertySetterFactory.createSetterFunction(
                Bean.class.getMethod("setCount", int.class), boolean.class, MethodHandles.lookup()));
    }
}
