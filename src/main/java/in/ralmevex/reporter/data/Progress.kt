/*
 * Snapshot of work on one submission: its current step, an index out of a total, and a completed
 * fraction.
 */
package `in`.ralmevex.reporter.data

data class Progress(
    val submissionId: String,
    val step: Step,
    val index: Int = 0,
    val total: Int = 0,
    val fraction: Float = 0f,
) {
    enum class Step { PHOTO, VIDEO, STORY }
}
