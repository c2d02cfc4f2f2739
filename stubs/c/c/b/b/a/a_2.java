// Stand-in for the Google Mobile Ads SDK (not served here): an ad error.
package c.c.b.b.a;

/**
 * Empty; the SDK's error carries a code and message.
 */
public class a_2 {
}
