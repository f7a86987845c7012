/*
 * Holds two public static int arrays, of two and seven fixed values.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] CoordinatorLayout = {2130903445, 2130903704};
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130903454, 2130903455, 2130903456, 2130903500, 2130903512, 2130903513};
}
