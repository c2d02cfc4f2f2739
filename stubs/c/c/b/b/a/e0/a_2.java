// Stand-in for the Google Mobile Ads SDK (not served here): a reward item.
package c.c.b.b.a.e0;

/**
 * Empty; the SDK's reward item gives an amount and type.
 */
public class a_2 {
}
