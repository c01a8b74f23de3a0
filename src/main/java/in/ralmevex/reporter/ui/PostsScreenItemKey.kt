/*
 * Turns a list index into a key by applying key to items[i].
 */
package `in`.ralmevex.reporter.ui

private class PostsScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(i: Int) = key(this.items[i])
}
