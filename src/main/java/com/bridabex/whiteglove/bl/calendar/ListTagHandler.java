/*
 * Renders nested HTML ul, ol and li tags for Html.fromHtml into an Editable, using list markers,
 * numbers and indentation spans. Opening list tags push onto tagStack, and ordered lists also push
 * a counter starting at 1. An opening li inserts an empty marker span at the current end, plus "N.
 * " for ordered lists. The matching closing li swaps the latest marker for real margin spans that
 * cover the item's text. Each li must arrive inside a list, because it reads the top of tagStack.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {

    /**
     * Keeps track of lists when they're nested within one another.
     */
    Stack<String> tagStack = new Stack<String>();

    /**
     * Keeps track of the next item number of each open ordered list.
     */
    Stack<Integer> counterStack = new Stack<Integer>();

    private static class OrderedListMarker
    {
        private OrderedListMarker() { }
    }

    private static class BulletListMarker
    {
        private BulletListMarker() { }
    }

    /**
     * This span is created once and shared. It is only read for its leading margin when computing
     * nested bullet gaps, and is never placed on text.
     */
    private final static BulletSpan bulletSpan = new BulletSpan(10);

    /**
     * This method will be called when the HTML parser encounters a tag
     *
     * @param openingTag keeps track of whether or not we're dealing with an opening or closing tag
     * @param tag the type of tag that we're encountering
     * @param output the output string.
     * @param xmlReader the reader of the parsed HTML
     */
    @Override
    public void handleTag(final boolean openingTag,
                          final String tag,
                          final Editable output,
                          final XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("ul")) {
            if (openingTag) {
                // Closing tags pop without checking the tag name, so list tags are assumed to be
                // properly nested.
                tagStack.push(tag);
            } else {
                //closingTag
                tagStack.pop();
            }

        } else if (tag.equalsIgnoreCase("ol")) {
            if (openingTag) {
                // tagStack and counterStack stay aligned only for ol. A ul pushes a tag but no
                // counter.
                tagStack.push(tag);
                //ordered lists count from 1
                counterStack.push(1).toString();
            } else {
                //closingTag
                tagStack.pop();
                // This drops the finished list's counter, so the enclosing ordered list resumes
                // its own numbering.
                counterStack.pop().toString();
            }

        } else if (tag.equalsIgnoreCase("li")) {
            if (openingTag) {

                //we must be in an ul or ol
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    // Starting each item on a fresh line means the span that closes it covers
                    // exactly this item's paragraph.
                    output.append("\n");
                }

                // Only the innermost open list decides the item style.
                String parentList = tagStack.peek();

                if (parentList.equalsIgnoreCase("ol")) {
                    // This zero-length SPAN_MARK_MARK span records where the item begins, so
                    // replaceSpans can later apply margins from here to the item's end.
                    output.setSpan(new OrderedListMarker(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                    output.append(counterStack.peek().toString() + ". ");
                    // The counter is incremented in place. For example, it holds 1, prints "1. "
                    // and then holds 2 for the next item.
                    counterStack.push(counterStack.pop() + 1);

                } else if (parentList.equalsIgnoreCase("ul")) {
                    output.setSpan(new BulletListMarker(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                }

            } else {
            	
                //closingTag
                if (tagStack.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    int standardLeadingMarginLocation;
                    int bulletSpanSize;
                    // The margin grows by 20 for each nesting level: depth 1 gives 0, depth 2
                    // gives 20 and depth 3 gives 40. Below the top level, the bullet gap is 10
                    // minus the shared span's leading margin, and from depth 3 it shrinks by
                    // another 20 for each level.
                    if (tagStack.size() > 1) {
                    	standardLeadingMarginLocation = (tagStack.size() - 1) * 20;
                    	bulletSpanSize = 10 - bulletSpan.getLeadingMargin(true);
                    	if (tagStack.size() > 2) {
                    		bulletSpanSize -= (tagStack.size() - 2) * 20;
                    	}	
                    } else {
                    	standardLeadingMarginLocation = (tagStack.size() - 1) * 20;
                    	bulletSpanSize = 10;
                    }
                    replaceSpans(
                    		output,
                            BulletListMarker.class,
                            new LeadingMarginSpan.Standard(standardLeadingMarginLocation),
                            new BulletSpan(bulletSpanSize));
                } else if (tagStack.peek().equalsIgnoreCase("ol")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // The margin comes out as 0 at depth 1 and 20 at every deeper level. For
                    // example, depth 3 gives 40 − 20 = 20, and depth 4 gives 60 − 40 = 20.
                    int standardLeadingMarginLocation = (tagStack.size() - 1) * 20;
                    if (tagStack.size() > 2) {
                    		standardLeadingMarginLocation -= (tagStack.size() - 2) * 20;
                    }	

                    replaceSpans(
                    		output,
                            OrderedListMarker.class,
                            new LeadingMarginSpan.Standard(standardLeadingMarginLocation));
                }
            }

        } else if (openingTag) {
            // Any other tag is ignored apart from this log line, and its text is kept unstyled.
            Log.d("TagHandler", "Found an unsupported tag " + tag);
        }
    }

    /**
     * Takes the last span of spanClass that getSpans returns and removes it. It then attaches
     * every replacement span from that span's start to the current end, unless the item turned out
     * empty.
     */
    private static void replaceSpans(
    		Editable output,
    		Class<?> spanClass,
    		Object... replaceBy)
    {
        int len = output.length();
        Object[] spans = output.getSpans(0, output.length(), spanClass);
        Object start = spans.length == 0 ? null : spans[spans.length - 1];
        int where = output.getSpanStart(start);
        // Removing the marker means a later closing li cannot pick up this item's start again.
        output.removeSpan(start);        
        if (where != len) {
            for (Object obj : replaceBy) {
                output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
