/*
 * Tests, sets or clears bits in an int flag mask.
 */
package utils;

public class BitmaskUtils {
    public static boolean isFlagSelected(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static int toggleFlag(int flags, int flag, boolean selected) {
        // For example, flags 6 with flag 2 and selected false gives 4.
        return selected ? flags | flag : flags & ~flag;
    }
}
