/*
 * Builds content views in code: images sized to the screen width, text paragraphs and text with a
 * drawn tag in front. It also formats large counts in units of 万. The image view gets FrameLayout
 * params and the text view gets LinearLayout params, both with vertical margins only.
 */
package com.dralevo.fenxiao.helper2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.core.data.Size;
import com.dralevo.core.image.ImageOptions;
import com.dralevo.core.image.ImageTextBuilder;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.BitmapUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;

import java.math.RoundingMode;

public class ViewUtils {
    public static ImageView createImageView(Context context, String path) {
        ImageView imageView = new ImageView(context);

        int margin = DensityUtils.dp2px(context, 8);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The target width is the screen width less two d_12dp margins, e.g. 1080 - 2 * 36 = 1008
        // if d_12dp is 36px. getImageSize turns the path and that width into the view's width and
        // height.
        Size size = BitmapUtils.getImageSize(path, context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.d_12dp) * 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height);
        // The 8dp margins go above and below only; the side gap comes from the width subtracted
        // above.
        params.topMargin = margin;
        params.bottomMargin = margin;
        imageView.setLayoutParams(params);
        // The image loads after the size is fixed, with a placeholder until it arrives.
        ImageLoader.loadPlaceholderImage(context, path, imageView);
        return imageView;
    }

    public static TextView createTextView(Context context, String text) {
        TextView tv = new TextView(context);
        int margin = DensityUtils.dp2px(context, 6);
        tv.setTextColor(ContextCompat.getColor(context, R.color.main_content));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Adds 10dp of extra space between lines, with a multiplier of 1.
        tv.setLineSpacing(DensityUtils.dp2px(context, 10), 1f);
        tv.setText(text);

        // Full parent width, height wraps the text, and 6dp of margin above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin;
        params.bottomMargin = margin;
        tv.setLayoutParams(params);
        return tv;
    }

    public static void setTaggedText(TextView textView, String tag, int color, String content) {
        Context context = textView.getContext();
        // All tag sizes are converted from dp once: 2dp height, 5dp for both sample size and
        // padding, and a 0.5dp border.
        int tagHeight = DensityUtils.dp2px(context, 2);
        int tagWidth = DensityUtils.dp2px(context, 5);
        int strokeWidth = DensityUtils.dp2px(context, 0.5f);
        // The border uses the same color as the tag, and priority is set to 2.
        ImageOptions options = new ImageOptions(tag, color, 11, 0)
                .setBorder(color, strokeWidth)
                .setHeight(tagHeight)
                .setSampleSize(tagWidth)
                .setPadding(tagWidth)
                .setPriority(2);
        ImageTextBuilder builder = new ImageTextBuilder(context, textView);
        // The tag, then two spaces, then the content, so a gap always follows the tag.
        builder.append(options).append("  ").append(content);
        textView.setText(builder.build());
    }

    /**
     * Totals below 10000, negatives included, print as plain numbers; from 10000 up they print in
     * 万 units.
     */
    public static String formatCount(long total) {
        String result;
        if (total >= 10000) {
            // An exact multiple uses integer division, so 30000 shows as 3万 with no decimal part.
            if (total % 10000 == 0) {
                result = total / 10000 + "万";
            } else {
                // Other totals are divided as doubles and formatted to one digit with
                // RoundingMode.DOWN, e.g. 12345 gives 1.2345 before formatting.
                result = AppUtils.formatDecimal(total * 1.0d / 10000d, 1, RoundingMode.DOWN) + "万";
            }
        } else {
            result = total + "";
        }
        return result;
    }
}
