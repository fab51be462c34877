/*
 * Stand-in for Google Play billing, which can't be had here: every purchase answers unpaid (only a test
 * may set paid).
 */
package billing;

public class PlayBillingStandIn {

    /** What the store answers to a purchase; false = unpaid. */
    public static boolean paid = false;

    public static boolean purchase(String sku) {
        return paid;
    }
}
