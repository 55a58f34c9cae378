/*
 * Serializes a Spanned into an HTML-like string through three nested levels. Quote-span runs
 * become blockquote elements. Each run is split at newlines into p elements and br tags. Each line
 * is split into runs with a fixed set of character styles, and each run is wrapped in a mySpan
 * element whose style attribute lists those styles. The text of each run is then escaped one
 * character at a time. Every level appends to one shared StringBuilder, so the output follows the
 * order of the calls.
 */
package com.solnetia.ledcenter3.utils

import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.QuoteSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan

object HtmlUtil {
    /**
     * 将包含特殊格式的字符转换为html
     */
    @JvmStatic
    fun toHtml(text: Spanned): String {
        val out = StringBuilder()
        withinDiv(out, text, 0, text.length)
        return out.toString()
    }

    /**
     * Steps from one QuoteSpan boundary to the next, so each run has a fixed set of quote spans,
     * and each span covering the run adds one blockquote level (two nested quotes give two opening
     * and two closing tags); scale is only passed down to the font sizes.
     */
    private fun withinDiv(out: StringBuilder, text: Spanned, start: Int, end: Int, scale:Int = 1) {
        var next = start
        while (next < end) {
            val i = next
            next = text.nextSpanTransition(next, end, QuoteSpan::class.java)
            val quotes = text.getSpans(i, next, QuoteSpan::class.java)

            for (quote in quotes) {
                out.append("<blockquote>")
            }
            withinBlockquoteConsecutive(out, text, i, next, scale)

            for (quote in quotes) {
                out.append("</blockquote>\n")
            }
        }
    }



    private fun withinBlockquoteConsecutive(out: StringBuilder, text: Spanned, start: Int, end: Int, scale: Int) {
        out.append("<p")
        out.append(">")
        var i = start
        while (i < end) {
            var next = TextUtils.indexOf(text, '\n', i, end)
            if (next < 0) {
                next = end
            }

            // nl counts the newlines right after the line: one gives a single br, while two or
            // more give nl-2 br tags and then close and reopen the paragraph unless the text ends
            // there, so a, three newlines, b yields one br between two paragraphs, and a last line
            // with no newline (nl 0) adds nothing.
            var nl = 0

            while (next < end && text[next] == '\n') {
                next++
                nl++
            }

            withinParagraph(out, text, i, next - nl, scale)

            if (nl == 1) {
                out.append("<br>\n")
            } else {
                for (j in 2 until nl) {
                    out.append("<br>")
                }

                if (next != end) {
                    /* Paragraph should be closed and reopened */
                    out.append("</p>\n")
                    out.append("<p")
                    out.append(">")
                }
            }
            i = next
        }

        out.append("</p>\n")
    }

    private fun withinParagraph(out: StringBuilder, text: Spanned, start: Int, end: Int, scale: Int) {
        var next: Int
        var i = start
        while (i < end) {
            // Each step covers a run over which the set of CharacterStyle spans does not change; a
            // run with no spans still gets an empty style attribute.
            next = text.nextSpanTransition(i, end, CharacterStyle::class.java)
            val style = text.getSpans(i, next, CharacterStyle::class.java)
            out.append("<mySpan style=\"")
            for (aStyle in style) {
                if (aStyle is StyleSpan) {
                    // The StyleSpan style number is written as is, so Typeface.BOLD (1) gives
                    // type-face:1;.
                    out.append(String.format("type-face:%d;", aStyle.style))
                } else if (aStyle is UnderlineSpan){
                    out.append("underline:true;")
                } else {
                    if (aStyle is AbsoluteSizeSpan) {
                        val absoluteSizeSpan = aStyle
                        // Size times scale, printed without decimals: size 16 at scale 1 gives
                        // font-size:16px;.
                        out.append(String.format("font-size:%.0fpx;", absoluteSizeSpan.size.toFloat() * scale))
                    }
                    if (aStyle is ForegroundColorSpan) {
                        // Masking with 0xFFFFFF drops the alpha byte: 0xFFFF0000 becomes
                        // color:#FF0000;.
                        out.append(String.format("color:#%06X;", aStyle.foregroundColor and 0xFFFFFF))
                    }
                    if (aStyle is BackgroundColorSpan) {
                        out.append(String.format("background-color:#%06X;", aStyle.backgroundColor and 0xFFFFFF))
                    }
                    if (aStyle is TypefaceSpan) {
                        out.append(String.format("font-family:%s;", aStyle.family))
                    }
                }
            }
            out.append("\">")
            withinStyle(out, text, i, next)
            out.append("</mySpan>")
            i = next
        }
    }

    private fun withinStyle(out: StringBuilder, text: CharSequence, start: Int, end: Int) {
        var i = start
        while (i < end) {
            val c = text[i]

            when (c) {
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '&' -> out.append("&amp;")
                // surrogate pairs become one numeric entity; unpaired surrogates are dropped
                in '\uD800'..'\uDFFF' -> if (c < '\uDC00' && i + 1 < end) {
                    val d = text[i + 1]
                    if (d.toInt() <= '\uDFFF'.toInt()) {
                        if (d.toInt() >= '\uDC00'.toInt()) {
                            // Consumes the low surrogate as well; for 0xD83D then 0xDE00 the
                            // expression gives (0x3D shl 10) or 0x200 or 0x10000 = 0x1F600,
                            // written as &#128512;.
                            i++
                            val codepoint = (c.toInt() - '\uD800'.toInt() shl 10) or (d.toInt() - '\uDC00'.toInt()) or 0x010000

                            out.append("&#")
                            out.append(codepoint)
                            out.append(";")
                        }
                    }
                }
                ' ' -> {
                    // A run of n spaces becomes n-1 &nbsp; plus one plain space. Three spaces give
                    // "&nbsp;&nbsp; ".
                    while (i + 1 < end && text[i + 1] == ' ') {
                        out.append("&nbsp;")
                        i++
                    }
                    out.append(' ')
                }
                else -> if (c in ' '..'~') {
                    out.append(c)
                } else {
                    out.append("&#")
                    out.append(c.toInt().toString())
                    out.append(";")
                }
            }
            i++
        }
    }
}
