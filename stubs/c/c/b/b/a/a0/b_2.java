// Stand-in for the Google Mobile Ads SDK (not served here): the interstitial's load callback.
package c.c.b.b.a.a0;

public abstract class b_2 extends c.c.b.b.a.d {
}
