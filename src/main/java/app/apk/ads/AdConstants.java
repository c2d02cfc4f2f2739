/*
 * Holds a single int constant, NONE, equal to zero.
 */
package app.apk.ads;

public class AdConstants {
	public static final int NONE = 0;
}
