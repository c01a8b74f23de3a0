/*
 * One-shot messages from the editor's view model: Done ends the editor with a saved message,
 * Message only shows a text.
 */
package `in`.ralmevex.reporter.ui

sealed interface EditorEvent {
    data class Done(val resId: Int) : EditorEvent
    data class Message(val text: String) : EditorEvent
}
