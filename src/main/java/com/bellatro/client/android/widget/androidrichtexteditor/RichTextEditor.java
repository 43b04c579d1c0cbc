/*
 * Splits an HTML string at each img tag with a regex. It adds a TextView for each non-blank text
 * run between tags and a SimpleDraweeView loaded from each tag's src, so the children keep the
 * source order. Each call replaces all children. Touch blocking and hiding the keyboard are
 * separate from this building.
 */
package com.bellatro.client.android.widget.androidrichtexteditor;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.util.ImageLoader2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows rich text: HTML text parts as text views and each &lt;img src&gt; as an image, in order. */
public class RichTextEditor extends LinearLayout {

    /**
     * Group 1 is the src value, in double quotes, single quotes or none, and it stops at a quote,
     * whitespace or '>'. For example, <IMG class=x src='a.png'> gives a.png.
     */
    private static final Pattern IMG = Pattern.compile("<img[^>]*?src=[\"']?([^\"'\\s>]+)[^>]*>", Pattern.CASE_INSENSITIVE);
    private boolean intercept;

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void buildTextAndHtmlImgFlag(String html) {
        removeAllViews();
        // null is read as empty, so nothing matches and the last addText gets "".
        Matcher m = IMG.matcher(html == null ? "" : html);
        int start = 0;
        while (m.find()) {
            // The text before this tag. Blank runs are dropped by addText.
            addText(html.substring(start, m.start()));
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            // With width matched to the parent and height wrapping, the image keeps its
            // proportions.
            image.setAdjustViewBounds(true);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ImageLoader2.displayImage(image, m.group(1));
            start = m.end();
        }
        // Adds the text after the last image, or the whole string when there were no images.
        addText(html == null ? "" : html.substring(start));
    }

    private void addText(String html) {
        // fromHtml turns markup and entities into text. toString drops the styling, so only plain
        // trimmed text is shown.
        CharSequence text = Html.fromHtml(html).toString().trim();
        if (text.length() > 0) {
            TextView view = new TextView(getContext());
            view.setText(text);
            addView(view);
        }
    }

    /** true: the children get no touches. */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When true, this layout takes every touch before its children see it.
        return intercept || super.onInterceptTouchEvent(ev);
    }

    /**
     * Hides the soft keyboard for the window this view is in.
     */
    public void hideKeyBoard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
