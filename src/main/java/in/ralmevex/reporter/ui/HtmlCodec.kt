/*
 * Turns stored HTML into styled editor text and turns that text back into HTML. fromHtml parses in
 * compact mode and trims trailing newlines. toHtml splits the text at each '\n' and picks a list
 * item, h2, h3 or p tag for each part from its BulletSpan and RelativeSizeSpan spans. inline then
 * renders each part's StyleSpan and URLSpan ranges as em, strong and a tags around escaped text.
 */
package `in`.ralmevex.reporter.ui

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan

import androidx.core.text.HtmlCompat

/**
 * Converts stored HTML to styled text for editing and back.
 */
object HtmlCodec {
    /**
     * A largest sizeChange of 1.5 gives h2 and 1.2 gives h3, while 1.0 or less gives no heading at
     * all.
     */
    const val HEADING_SIZE = 1.4f

    fun fromHtml(html: String): Spanned {
        // Drop trailing newlines.
        val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
        var end = spanned.length
        // Steps back over every final '\n', so "a\n\n" becomes "a", and text made only of newlines
        // becomes empty.
        while (end > 0 && spanned[end - 1] == '\n') end--
        return spanned.subSequence(0, end) as Spanned
    }

    fun toHtml(text: Spanned): String {
        val out = StringBuilder()
        var inList = false
        var start = 0
        // Using <= still handles text after the last newline; when the text ends in '\n', the last
        // pass has start == length and writes nothing.
        while (start <= text.length) {
            var el = text.indexOf('\n', start)
            if (el < 0) el = text.length
            // An empty line between two '\n' writes nothing and leaves an open list open.
            if (el > start) {
                val isBullet = text.getSpans(start, el, BulletSpan::class.java).isNotEmpty()
                // Close the list only when a flat (non-bullet) paragraph follows it.
                if (!isBullet && inList) { out.append("</ul>"); inList = false }

                val sizes = text.getSpans(start, el, RelativeSizeSpan::class.java)
                // Only the largest size change above 1 makes a heading.
                val heading = sizes.maxOfOrNull { it.sizeChange }?.takeIf { it > 1f }
                // For headings inline drops bold, so the heading tag alone carries the weight.
                val line = inline(text, start, el, heading != null)

                if (isBullet) {
                    if (!inList) { out.append("<ul>"); inList = true }
                    out.append("<li>").append(line).append("</li>")
                } else if (heading != null) {
                    val tag = if (heading >= HEADING_SIZE) "h2" else "h3"
                    out.append("<$tag>").append(line).append("</$tag>")
                } else {
                    out.append("<p>").append(line).append("</p>")
                }
            }
            // Moves past the newline to the next paragraph.
            start = el + 1
        }
        // Closes a list that runs to the end of the text.
        if (inList) out.append("</ul>")
        return out.toString()
    }

    private fun inline(text: Spanned, from: Int, to: Int, heading: Boolean): String {
        // Cut points are the paragraph edges plus every style or link edge clamped into them, so
        // each pair of neighbours is a run with one fixed set of spans; with paragraph 0..10 and
        // bold 2..5 the runs are 0-2, 2-5 and 5-10.
        val cuts = sortedSetOf(from, to)
        for (span in text.getSpans(from, to, Any::class.java)) {
            if (span is StyleSpan || span is URLSpan) {
                cuts.add(text.getSpanStart(span).coerceIn(from, to))
                cuts.add(text.getSpanEnd(span).coerceIn(from, to))
            }
        }
        val sb = StringBuilder()
        val list = cuts.toList()
        for (i in 0 until list.size - 1) {
            val s = list[i]
            val e = list[i + 1]
            if (s == e) continue
            var part = escape(text.subSequence(s, e).toString())
            val styles = text.getSpans(s, e, StyleSpan::class.java)
                .filter { text.getSpanStart(it) <= s && text.getSpanEnd(it) >= e }
                .map { it.style }
            val url = text.getSpans(s, e, URLSpan::class.java)
                .firstOrNull { text.getSpanStart(it) <= s && text.getSpanEnd(it) >= e }
            val bold = (styles.any { it == Typeface.BOLD || it == Typeface.BOLD_ITALIC }) && !heading
            val italic = styles.any { it == Typeface.ITALIC || it == Typeface.BOLD_ITALIC }
            if (italic) part = "<em>$part</em>"
            if (bold) part = "<strong>$part</strong>"
            // Tags nest em inside strong inside a, and each run gets its own tags, so neighbouring
            // runs can repeat them.
            if (url != null) part = "<a href=\"${escape(url.url).replace("\"", "&quot;")}\">$part</a>"
            sb.append(part)
        }
        return sb.toString()
    }

    /**
     * '&' is replaced first so the entities made by later replacements are not escaped twice.
     */
    private fun escape(s: String): String = s
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** True if the HTML contains tags that have no editable representation. */
    fun hasUnsupported(html: String?): Boolean =
        html != null && html.contains(Regex(
            "<(img|iframe|table|blockquote|figure|video|script|embed|object)\\b",
            RegexOption.IGNORE_CASE))

    /**
     * True for "" or "<p> </p>", since only the parsed text is checked.
     */
    fun isBlank(html: String): Boolean =
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().isBlank()
}
