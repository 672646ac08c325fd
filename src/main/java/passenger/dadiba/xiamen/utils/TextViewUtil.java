/*
 * Colors part of a string for display in a TextView.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextViewUtil {

    /**
     * 把 text 中 [start, end) 一段设成 color（颜色值，非资源 id）
     */
    public static CharSequence getForegroundColorSpan(Context context, String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncolored. start and end
        // must lie within text, or setSpan throws.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
