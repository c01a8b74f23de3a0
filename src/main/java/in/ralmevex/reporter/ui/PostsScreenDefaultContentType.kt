/*
 * Maps any item to a null content type, ignoring the item.
 */
package `in`.ralmevex.reporter.ui

private object PostsScreenDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
