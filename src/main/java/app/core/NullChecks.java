/*
 * Checks that the first length slots of an array are non-null and reports the first null index it
 * finds.
 */
package app.core;

public abstract class NullChecks {
    public static void requireNonNullElements(Object[] array, int length) {
        int index = 0;
        while (index < length) {
            // Slots at or beyond length are never checked, and a length larger than the array
            // throws ArrayIndexOutOfBoundsException.
            if (array[index] == null) {
                throw new NullPointerException("at index " + index);
            }
            index++;
        }
    }
}
