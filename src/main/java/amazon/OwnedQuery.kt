package amazon

import com.android.billingclient.api.Purchase

/** The two purchase queries one owned-purchases round makes. */
internal enum class QueryType { SUBSCRIPTIONS, ONE_TIME_PRODUCTS }

/** The answer to one purchase query. */
internal sealed class QueryResult {
    class Success(val purchases: List<Purchase>) : QueryResult()
    class Failure(val reason: Reason, val code: Int? = null) : QueryResult() {
        enum class Reason { STORE_RESPONSE, EXCEPTION }
    }
}

/** A query of one round that failed: which one, why, and the store's response code if any. */
internal class QueryFailure(val kind: QueryType, val status: QueryResult.Failure.Reason, val code: Int?)

/** The outcome of a round: every purchase when both queries answered OK, else the failures. */
internal sealed class OwnedQueryOutcome {
    class Owned(val purchases: List<Purchase>) : OwnedQueryOutcome()
    class Incomplete(val failures: List<QueryFailure>) : OwnedQueryOutcome()
}

/** One owned-purchases round: collects the answer of each [QueryType] and resolves once all have answered. */
internal class OwnedQueryToken {
    private val results = LinkedHashMap<QueryType, QueryResult>()

    /** Records [result] for [type]; null until every type has answered, then the round's outcome. */
    @Synchronized
    fun check(type: QueryType, result: QueryResult): OwnedQueryOutcome? {
        results[type] = result
        if (results.size < QueryType.values().size) return null
        val failures = results.mapNotNull { (kind, r) ->
            (r as? QueryResult.Failure)?.let { QueryFailure(kind, it.reason, it.code) }
        }
        if (failures.isNotEmpty()) return OwnedQueryOutcome.Incomplete(failures)
        return OwnedQueryOutcome.Owned(results.values.flatMap { (it as QueryResult.Success).purchases })
    }
}
