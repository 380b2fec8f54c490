/*
 * Builds single HTML table cells for the reports, escaping the cell text with htmlEncode.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.text.TextUtils;

/**
 * Table cells of the HTML reports, their text escaped.
 */
public class HtmlCellWriter {

    public static String headerCell(String text) {
        // String.valueOf turns a null text into the word "null" in header cells, whereas cell
        // below shows nothing for null.
        return "<th>" + TextUtils.htmlEncode(String.valueOf(text)) + "</th>";
    }

    public static String cell(String text, String style) {
        return "<td style=\"" + style + "\">" + TextUtils.htmlEncode(text == null ? "" : text) + "</td>";
    }

    public static String numberCell(String text) {
        return cell(text, "text-align: right;");
    }
}
