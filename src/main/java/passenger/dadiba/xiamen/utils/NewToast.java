/*
 * Builds a Toast whose view is replaced by a layout built in code: an icon above the text on a
 * translucent dark rounded background, centered on screen. The caller still has to call show() on
 * the result.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的居中提示：深色圆角底，上图标下文字
 */
public class NewToast {

    public static Toast makeText(Context context, int iconRes, CharSequence text, int duration) {
        // Toast.makeText supplies the text and duration; its default view is replaced below.
        Toast toast = Toast.makeText(context, text, duration);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels, e.g. 48 px at density 3.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, which is about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        // Half the padding is used as the gap between the icon and the text.
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);

        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
