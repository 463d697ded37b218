// Stands in for the Google Play Billing service and its subscription check (not available here):
// it answers unpaid; only test code may set paid.
package billing

object BillingStandIn {
    /** Whether the user has paid; only test code sets this. */
    var paid = false

    /** A subscription purchase: its token and order when paid, null when it fails. */
    fun purchase(): Pair<String, String>? = if (paid) Pair("stand-in-token", "stand-in-order") else null

    /** Whether the subscription of token and order is active. */
    fun isActive(token: String, order: String): Boolean = paid
}
