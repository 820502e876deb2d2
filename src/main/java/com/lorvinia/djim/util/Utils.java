/*
 * Holds the chat screen's emotion table and the helpers around it. EMOTION_MAP maps bracketed
 * names to characters. getEmotionContent finds bracketed names in text and overlays each known one
 * with a bitmap drawn by getEmotionBitmap, which also draws the panel cells. dp2px converts sizes
 * and getFileImgId picks an icon from a file extension.
 */
package com.lorvinia.djim.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.risen.tclibrary.R;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天界面的工具: 表情文字 ([微笑] 等) 转图片、尺寸换算、文件图标
 */
public class Utils {

    /**
     * 表情名称 -> 表情字符, 插入顺序即表情面板中的顺序
     */
    public static final LinkedHashMap<String, String> EMOTION_MAP = new LinkedHashMap<>();

    static {
        EMOTION_MAP.put("[微笑]", "\uD83D\uDE42");
        EMOTION_MAP.put("[大笑]", "\uD83D\uDE04");
        EMOTION_MAP.put("[笑哭]", "\uD83D\uDE02");
        EMOTION_MAP.put("[可爱]", "\uD83D\uDE0A");
        EMOTION_MAP.put("[色]", "\uD83D\uDE0D");
        EMOTION_MAP.put("[亲亲]", "\uD83D\uDE18");
        EMOTION_MAP.put("[调皮]", "\uD83D\uDE1C");
        EMOTION_MAP.put("[酷]", "\uD83D\uDE0E");
        EMOTION_MAP.put("[思考]", "\uD83E\uDD14");
        EMOTION_MAP.put("[尴尬]", "\uD83D\uDE05");
        EMOTION_MAP.put("[难过]", "\uD83D\uDE1E");
        EMOTION_MAP.put("[流泪]", "\uD83D\uDE22");
        EMOTION_MAP.put("[大哭]", "\uD83D\uDE2D");
        EMOTION_MAP.put("[发怒]", "\uD83D\uDE20");
        EMOTION_MAP.put("[惊讶]", "\uD83D\uDE2E");
        EMOTION_MAP.put("[睡]", "\uD83D\uDE34");
        EMOTION_MAP.put("[强]", "\uD83D\uDC4D");
        EMOTION_MAP.put("[握手]", "\uD83E\uDD1D");
        EMOTION_MAP.put("[鼓掌]", "\uD83D\uDC4F");
        EMOTION_MAP.put("[玫瑰]", "\uD83C\uDF39");
    }

    /**
     * Matches one bracketed run with no bracket inside: "[[强]" yields "[强]" starting at the second
     * bracket, and "[]" is not matched.
     */
    private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 12dp at density 2.75 gives 33.5, truncated to
        // 33.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把文字中的表情名称换成表情图片, 图片大小随 textView 的字号
     */
    public static SpannableString getEmotionContent(Context context, TextView textView, String source) {
        SpannableString spannable = new SpannableString(source);
        // Example: a 40px text size gives 52px images. The text size must be set before this call
        // for images to match it.
        int size = (int) (textView.getTextSize() * 1.3f);
        Matcher matcher = EMOTION_PATTERN.matcher(source);
        while (matcher.find()) {
            // Names not in the map stay as plain text. A known name keeps its characters in the
            // string while the span covers the whole bracketed name on screen.
            String emotion = EMOTION_MAP.get(matcher.group());
            if (emotion != null) {
                spannable.setSpan(new ImageSpan(context, getEmotionBitmap(emotion, size)),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 把表情字符画成 size x size 的图片
     */
    public static Bitmap getEmotionBitmap(String emotion, int size) {
        // size must be positive, since Bitmap.createBitmap throws for zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // CENTER alignment centres the character horizontally. Ascent is negative and descent
        // positive, so subtracting their mean puts the character's vertical middle at size / 2; at
        // size 100 the text size is 80.
        new Canvas(bitmap).drawText(emotion, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
        return bitmap;
    }

    /**
     * 按文件扩展名选图标
     */
    public static int getFileImgId(String fileName) {
        int imgId = R.mipmap.ico_filed;
        // Everything after the last dot is compared case-sensitively, so "a.DOCX" gets the default
        // icon. A name without a dot is compared whole, and a null name becomes the string "null".
        String fileType = String.valueOf(fileName).substring(String.valueOf(fileName).lastIndexOf(".") + 1);
        if ("docx".equals(fileType) || "doc".equals(fileType)) {
            imgId = R.mipmap.bg_filew;
        } else if ("xls".equals(fileType) || "xlsx".equals(fileType) || "log".equals(fileType) || "txt".equals(fileType)) {
            imgId = R.mipmap.bg_filex;
        } else if ("ppt".equals(fileType) || "pptx".equals(fileType)) {
            imgId = R.mipmap.bg_filep;
        } else if ("zip".equals(fileType) || "rar".equals(fileType)) {
            imgId = R.mipmap.ico_filez;
        }
        return imgId;
    }
}
