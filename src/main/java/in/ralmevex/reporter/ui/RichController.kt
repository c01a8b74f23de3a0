/*
 * Wraps a single EditText whose Editable is the only document state. load stores the starting
 * HTML, create decodes it into the view, and html encodes the live text back, returning the stored
 * HTML until a view exists. Formatting commands read the current selection and add or remove
 * StyleSpan, RelativeSizeSpan, BulletSpan and URLSpan directly on the Editable. Typing and each
 * command that gets past its early return increment changes, a Compose state counter, so observers
 * recompose. load must run before create to affect the starting text.
 */
package `in`.ralmevex.reporter.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.widget.EditText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.res.ResourcesCompat
import `in`.ralmevex.reporter.R

/**
 * A thin controller around one EditText. It can read selection state and toggle spans,
 * but it does not own a parallel content model: the platform text is the model.
 */
class RichController {

    /**
     * Set by create; while null every command returns without effect and hasSelection is false.
     */
    var view: EditText? = null

    /** Bumped on every text or span change. Observable. */
    var changes by mutableIntStateOf(0)
        private set

    private var initial = ""

    /** Set the HTML the editor starts with. */
    fun load(html: String) {
        initial = html
    }

    /** Build the EditText with its font and spacing. */
    fun create(context: Context, hint: String): EditText =
        EditText(context).also { et ->
            view = et
            et.background = null
            et.gravity = Gravity.TOP or Gravity.START
            et.textSize = 18f
            ResourcesCompat.getFont(context, R.font.hind_regular)?.let { et.typeface = it }
            et.setLineSpacing(0f, 1.25f)
            et.hint = hint
            et.minLines = 10
            et.setPadding(0, 8, 0, 8)
            et.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // The listener is attached after setText, so filling in the starting content does not
            // bump changes.
            et.setText(HtmlCodec.fromHtml(initial))
            et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    changes++
                }
            })
        }

    /** The current contents as HTML. */
    fun html(): String = view?.text?.let { HtmlCodec.toHtml(it) } ?: initial

    /** Toggle BOLD over the current selection. */
    fun bold() = toggleStyle(Typeface.BOLD)

    /** Toggle ITALIC over the current selection. */
    fun italic() = toggleStyle(Typeface.ITALIC)

    private fun toggleStyle(style: Int) {
        val et = view ?: return
        val text = et.text
        // The selection ends may come in either order, or be -1 with no selection; clamping turns
        // -1 into 0, so that case becomes an empty range and returns.
        val start = minOf(et.selectionStart, et.selectionEnd).coerceAtLeast(0)
        val end = maxOf(et.selectionStart, et.selectionEnd).coerceAtLeast(0)
        if (start == end) return // nothing selected

        // If the whole selection already has the style, clear it; otherwise apply it.
        val spans = text.getSpans(start, end, StyleSpan::class.java).filter { it.style == style }
        // Checks every character, so two adjacent bold spans 0–3 and 3–6 under selection 0–6 still
        // count as fully styled and get cleared.
        val fullyStyled = (start until end).all { idx ->
            spans.any { text.getSpanStart(it) <= idx && text.getSpanEnd(it) > idx }
        }
        spans.forEach {
            val s = text.getSpanStart(it)
            val e = text.getSpanEnd(it)
            text.removeSpan(it)
            // Re-add the parts that stick out beyond the selection.
            if (s < start) text.setSpan(StyleSpan(style), s, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Example: bold span 2–10 with selection 4–6 is fully styled, so it becomes spans 2–4
            // and 6–10 and only the middle loses bold.
            if (e > end) text.setSpan(StyleSpan(style), end, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // When applying, matching spans inside the selection were already removed above, so the
        // one new span replaces them instead of stacking.
        if (!fullyStyled) {
            text.setSpan(StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        changes++
    }

    /** Toggle a heading (larger + bold) on the paragraphs the selection touches. */
    fun heading() = eachParagraph { text, s, e ->
        val existing = text.getSpans(s, e, RelativeSizeSpan::class.java)
        // A heading is recognised only by a RelativeSizeSpan; clearing it also strips every bold
        // span touching the paragraph, including bold set by hand.
        if (existing.isNotEmpty()) {
            existing.forEach(text::removeSpan)
            text.getSpans(s, e, StyleSpan::class.java)
                .filter { it.style == Typeface.BOLD }
                .forEach(text::removeSpan)
        } else {
            // Heading and bullet exclude each other: each removes the other's span before adding
            // its own.
            text.getSpans(s, e, BulletSpan::class.java).forEach(text::removeSpan)
            text.setSpan(RelativeSizeSpan(HtmlCodec.HEADING_SIZE), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(StyleSpan(Typeface.BOLD), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** Toggle a bullet on the paragraphs the selection touches. */
    fun bullet() = eachParagraph { text, s, e ->
        val existing = text.getSpans(s, e, BulletSpan::class.java)
        if (existing.isNotEmpty()) {
            existing.forEach(text::removeSpan)
        } else {
            text.getSpans(s, e, RelativeSizeSpan::class.java).forEach(text::removeSpan)
            // Extend the span over the trailing newline, if there is one.
            val end = if (e < text.length) e + 1 else e
            text.setSpan(BulletSpan(24), s, end, Spannable.SPAN_PARAGRAPH)
        }
    }

    /** Attach a link to the selection, or remove it. */
    fun link(url: String) {
        val et = view ?: return
        val text = et.text
        val start = minOf(et.selectionStart, et.selectionEnd).coerceAtLeast(0)
        val end = maxOf(et.selectionStart, et.selectionEnd)
        if (start == end) return
        // Any overlapping link is removed whole, even where it extends past the selection; a blank
        // url therefore just unlinks.
        text.getSpans(start, end, URLSpan::class.java).forEach(text::removeSpan)
        val clean = url.trim()
        if (clean.isNotEmpty()) {
            val href = if (clean.startsWith("http", ignoreCase = true)) clean else "https://$clean"
            text.setSpan(URLSpan(href), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        changes++
    }

    fun hasSelection(): Boolean = view?.let { it.selectionStart != it.selectionEnd } ?: false

    /** Apply [action] to each paragraph overlapping the selection. */
    private fun eachParagraph(action: (Spannable, Int, Int) -> Unit) {
        val et = view ?: return
        val text = et.text
        val start = minOf(et.selectionStart, et.selectionEnd).coerceAtLeast(0)
        val end = maxOf(et.selectionStart, et.selectionEnd).coerceAtLeast(0)
        // Walk back to the start of the first paragraph, then forward to each end.
        var p = text.lastIndexOf('\n', start - 1).let { if (it < 0) 0 else it + 1 }
        // The <= check lets a caret sitting right after a newline still reach the paragraph
        // starting there. In "ab\ncd", selection 1–4 visits 0–2 and then 3–5, then stops at the
        // end of the text.
        while (p <= end) {
            val nl = text.indexOf('\n', p).let { if (it < 0) text.length else it }
            action(text, p, nl)
            if (nl >= text.length) break
            p = nl + 1
        }
        // Counted once per command, even when action changed nothing.
        changes++
    }
}
