/*
 * Holds one public static int array, CardView, of thirteen fixed values.
 */
package androidx.cardview;

public final class R$styleable {
    public static final int[] CardView = {16843071, 16843072, 2130903160, 2130903161, 2130903162, 2130903164, 2130903165, 2130903166, 2130903248, 2130903249, 2130903250, 2130903251, 2130903252};
}
