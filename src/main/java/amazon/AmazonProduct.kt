/*
 * Holds one catalog entry from the gateway, with value equality over all five fields.
 */
package amazon

/** Marketplace catalog entry. */
class AmazonProduct(
    val sku: String,
    val type: ProductType,
    /** Localized display price string. */
    val price: String,
    val subscriptionPeriod: String?,
    val freeTrialPeriod: String?,
) {
    /**
     * Compares all five fields, with the two optional periods compared null-safely.
     */
    override fun equals(other: Any?): Boolean = (other is AmazonProduct) && sku == other.sku && type == other.type && price == other.price && subscriptionPeriod == other.subscriptionPeriod && freeTrialPeriod == other.freeTrialPeriod

    /**
     * Uses the same fields as equals, with null periods counting as 0, so equal products hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = sku.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + (subscriptionPeriod?.hashCode() ?: 0)
        result = 31 * result + (freeTrialPeriod?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "AmazonProduct(sku=$sku, type=$type, price=$price, subscriptionPeriod=$subscriptionPeriod, freeTrialPeriod=$freeTrialPeriod)"
}
