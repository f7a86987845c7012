/*
 * Holds one public static int array, RecyclerView, of twelve fixed values.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903452, 2130903645, 2130903685, 2130903692};
}
