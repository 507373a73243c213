/*
 * Splits a long into high and low 32-bit int halves and rejoins them, and getLongFromInts reverses
 * the two getters.
 */
package com.fenriro.sdk.internal.utils;

public final class TypeUtils {

    private static final int INTEGER_BITS_LENGTH = 4 * Byte.SIZE;

    private static final long INTEGER_BITS_MASK = 0xFFFFFFFFL;

    private TypeUtils() {
    }

    public static int getLongHighBits(long value) {
        return (int) (value >> INTEGER_BITS_LENGTH);
    }

    public static int getLongLowBits(long value) {
        return (int) value;
    }

    public static long getLongFromInts(int high, int low) {
        // The mask stops a negative low half from sign-extending over the high bits.
        return ((long) high << INTEGER_BITS_LENGTH) | (low & INTEGER_BITS_MASK);
    }
}
