package payment

import java.util.UUID

/**
 * Stand-in for the payment gateway behind CommonOnlinePayActivity, a billing service that is not
 * rebuilt here. It answers every payment unpaid; only a test's own call to answerPaid may make it
 * answer paid, with a transaction id.
 */
object PaymentGateway {
    private var paid = false

    /** For tests only: whether the following payments are answered as paid. */
    fun answerPaid(paid: Boolean) {
        this.paid = paid
    }

    /** Takes a payment of [amount] paise; returns its transaction id, or null when unpaid. */
    fun pay(amount: Long, label: String?): String? = if (paid) "txn_" + UUID.randomUUID() else null
}
