// Stand-in for the Google Mobile Ads SDK (not served here): the full-screen content callback.
package c.c.b.b.a;

public class l {
	/** Dismissed. */
	public void a() {
	}

	/** Failed to show. */
	public void b(a_2 adError) {
	}

	/** Shown. */
	public void c() {
	}
}
