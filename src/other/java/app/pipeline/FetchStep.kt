/*
 * Takes the first pair emitted by a ResultFlow over the owner's source, uses its first element as
 * the receiver, and runs the fetch that the step index selects on the Default dispatcher. The
 * pair's second element is the exception message whenever the receiver or the fetch result is
 * null.
 */
package app.pipeline

import app.action.StartAction
import app.flow.ResultFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Waits for the first value of the owner's source and runs the block chosen by [index] on it.
 */
class FetchStep(private val owner: StartAction, private val index: Int) {
    /**
     * Index 8 runs fetchA(5); any index outside 0 to 19, negatives included, runs fetchB(13). The
     * receiver is cast to NetworkActivity only when the block runs, so another type fails inside
     * withContext.
     */
    private fun blockFor(owner: Any?, index: Int): suspend CoroutineScope.() -> Any? = when (index) {
        0 -> { { (owner as NetworkActivity).fetchA(0) } }
        1 -> { { (owner as NetworkActivity).fetchA(1) } }
        2 -> { { (owner as NetworkActivity).fetchA(2) } }
        3 -> { { (owner as NetworkActivity).fetchA(3) } }
        4 -> { { (owner as NetworkActivity).fetchB(0) } }
        5 -> { { (owner as NetworkActivity).fetchB(1) } }
        6 -> { { (owner as NetworkActivity).fetchB(2) } }
        7 -> { { (owner as NetworkActivity).fetchB(3) } }
        8 -> { { (owner as NetworkActivity).fetchA(5) } }
        9 -> { { (owner as NetworkActivity).fetchB(5) } }
        10 -> { { (owner as NetworkActivity).fetchB(6) } }
        11 -> { { (owner as NetworkActivity).fetchB(7) } }
        12 -> { { (owner as NetworkActivity).fetchA(6) } }
        13 -> { { (owner as NetworkActivity).fetchB(8) } }
        14 -> { { (owner as NetworkActivity).fetchStatic(1) } }
        15 -> { { (owner as NetworkActivity).fetchB(9) } }
        16 -> { { (owner as NetworkActivity).fetchB(10) } }
        17 -> { { (owner as NetworkActivity).fetchA(7) } }
        18 -> { { (owner as NetworkActivity).fetchB(11) } }
        19 -> { { (owner as NetworkActivity).fetchB(12) } }
        else -> { { (owner as NetworkActivity).fetchB(13) } }
    }

    suspend operator fun invoke(): Any {
        // first() suspends until one value arrives, then stops collecting.
        val outcome: Pair<Any?, String?> = ResultFlow(owner.source, 1).first()
        val receiver = outcome.first
            ?: throw Exception(outcome.second)
        val block = blockFor(receiver, index)
        val result = withContext(Dispatchers.Default, block)
        // A null fetch result reuses the source's message, not its own.
        return result ?: throw Exception(outcome.second)
    }
}
