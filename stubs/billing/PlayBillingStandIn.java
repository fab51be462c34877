/*
 * Stand-in for Google Play billing, which can't be had here: every purchase answers unpaid.
 */
package billing;

public class PlayBillingStandIn {

    /** What the store answers to a purchase: always unpaid. */
    public static boolean purchase(String sku) {
        return false;
    }
}
