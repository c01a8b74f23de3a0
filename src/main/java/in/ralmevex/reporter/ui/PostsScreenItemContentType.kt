/*
 * Turns a list index into a content type by applying contentType to items[i].
 */
package `in`.ralmevex.reporter.ui

private class PostsScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(i: Int) = contentType(this.items[i])
}
