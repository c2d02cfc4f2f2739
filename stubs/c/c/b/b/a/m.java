// Stand-in for the Google Mobile Ads SDK (not served here): an ad load error.
package c.c.b.b.a;

public class m extends a_2 {
}
