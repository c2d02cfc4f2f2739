// Stand-in for the Google Mobile Ads SDK (not served here): the callback of an ad load.
package c.c.b.b.a;

public abstract class d {
	/** Loaded. */
	public abstract void b(Object ad);

	/** Failed to load. */
	public abstract void a(m loadAdError);
}
