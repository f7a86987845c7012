/*
 * Modulus that never goes negative for positive m: mod(-3, 5) gives 2.
 */
package androidx.cardview;

public final class R$color {
    public static final int mod(int x, int m) {
        int r = x % m;
        return r < 0 ? r + m : r;
    }
}
