/*
 * Holds one purchase receipt with value equality over all five fields, so receipts that differ
 * only in cancellation compare unequal.
 */
package amazon

/** A purchase receipt. */
class AmazonReceipt(
    val receiptId: String,
    val sku: String,
    /** Term SKU, if the receipt has one. */
    val termSku: String?,
    val type: ProductType,
    /** Canceled receipts are not treated as owned. */
    val isCanceled: Boolean,
) {
    /**
     * Compares all five fields, with termSku compared null-safely.
     */
    override fun equals(other: Any?): Boolean = (other is AmazonReceipt) && receiptId == other.receiptId && sku == other.sku && termSku == other.termSku && type == other.type && isCanceled == other.isCanceled

    /**
     * Combines the same fields as equals with the multiplier 31, with a null termSku counting as
     * 0.
     */
    override fun hashCode(): Int {
        var result = receiptId.hashCode()
        result = 31 * result + sku.hashCode()
        result = 31 * result + (termSku?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + isCanceled.hashCode()
        return result
    }

    override fun toString(): String = "AmazonReceipt(receiptId=$receiptId, sku=$sku, termSku=$termSku, type=$type, canceled=$isCanceled)"
}
