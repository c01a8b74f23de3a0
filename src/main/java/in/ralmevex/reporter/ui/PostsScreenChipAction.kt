/*
 * Click action of one status chip: sets the chip's status as the list's filter and reloads the
 * first page.
 */
package `in`.ralmevex.reporter.ui

internal class PostsScreenChipAction(
    private val vm: PostsViewModel,
    private val status: String?,
) : () -> Unit {

    override fun invoke() {
        vm.status = status
        vm.reload()
    }
}
