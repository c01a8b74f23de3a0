/*
 * An image the server already holds for the article: the featured one has no galleryIndex,
 * gallery images keep their position.
 */
package `in`.ralmevex.reporter.ui

data class ExistingPhoto(val url: String, val galleryIndex: Int?)
