// Stand-in for the Google Mobile Ads SDK (not served here): the listener of an earned reward.
package c.c.b.b.a;

public interface p {
	void a(c.c.b.b.a.e0.a_2 rewardItem);
}
