// Stand-in for the SimpleText library (no registry serves it): selects parts of a text and styles
// them with colour, bold and clickable spans.
package com.jaychang.st;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SimpleText extends SpannableStringBuilder {
    private final List<Range> ranges = new ArrayList<>();
    private int textColorRes = 0;

    private SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(CharSequence text) {
        return new SimpleText(text);
    }

    /** Selects the first occurrence of the target; later calls style only that range. */
    public SimpleText first(String target) {
        ranges.clear();
        textColorRes = 0;
        int start = toString().indexOf(target);
        if (start >= 0) {
            ranges.add(new Range(start, start + target.length()));
        }
        return this;
    }

    /** The colour is resolved with the TextView's context when onClick attaches the spans. */
    public SimpleText textColor(int colorRes) {
        textColorRes = colorRes;
        return this;
    }

    public SimpleText bold() {
        for (Range range : ranges) {
            setSpan(new StyleSpan(Typeface.BOLD), range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SimpleText onClick(TextView textView, OnTextClickListener listener) {
        final int color = textColorRes == 0 ? textView.getCurrentTextColor() : ContextCompat.getColor(textView.getContext(), textColorRes);
        for (Range range : ranges) {
            final CharSequence clicked = subSequence(range.from, range.to).toString();
            setSpan(new ForegroundColorSpan(color), range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClicked(clicked, range, clicked);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(color);
                }
            }, range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
