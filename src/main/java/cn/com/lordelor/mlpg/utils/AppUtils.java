package cn.com.lordelor.mlpg.utils;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lordelor.mlpg.module.HtmlTagItem;
import cn.trinea.android.common.util.PreferencesUtils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for news details, the cache size and durations
 */
public class AppUtils {

    /** year, month, day and an optional hour:minute, with any non-digit between the date parts. */
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2}):(\\d{1,2}))?");
    private static final Pattern IMG = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_TAG = Pattern.compile("</?p\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    private static final float TEXT_SIZE = 16;
    private static final float TEXT_SIZE_BIG = 20;

    /**
     * Splits a date such as "2026-12-17 09:30" into {whole match, year, month, day, hour, minute},
     * so parts 2 and 3 are month and day. Parts that are absent, or a text without a date, give
     * empty strings; part 0 is then the text itself.
     */
    public static String[] dateStringToArray(String date) {
        String[] parts = {"", "", "", "", "", ""};
        if (date == null) {
            return parts;
        }
        parts[0] = date;
        Matcher m = DATE.matcher(date);
        if (m.find()) {
            for (int i = 0; i <= 5; i++) {
                parts[i] = m.group(i) == null ? "" : m.group(i);
            }
        }
        return parts;
    }

    /**
     * Splits article HTML in document order into paragraphs (the HTML between &lt;p&gt; tags and
     * around images) and images (the src of each &lt;img&gt;). Blank paragraphs are dropped.
     */
    public static ArrayList<HtmlTagItem> parseNewsDetailHtml(String html) {
        ArrayList<HtmlTagItem> items = new ArrayList<>();
        if (html == null) {
            return items;
        }
        Matcher m = IMG.matcher(html);
        int last = 0;
        while (m.find()) {
            addParagraphs(items, html.substring(last, m.start()));
            items.add(newItem(HtmlTagItem.TYPE_IMAGE, m.group(1).replace("&amp;", "&")));
            last = m.end();
        }
        addParagraphs(items, html.substring(last));
        return items;
    }

    private static void addParagraphs(ArrayList<HtmlTagItem> items, String html) {
        for (String part : P_TAG.split(html)) {
            String text = part.replaceAll("<[^>]*>|&nbsp;|[\\s\\u3000]", "");
            if (text.length() > 0) {
                items.add(newItem(HtmlTagItem.TYPE_PARAGRAPH, part.trim()));
            }
        }
    }

    private static HtmlTagItem newItem(int type, String content) {
        HtmlTagItem item = new HtmlTagItem();
        item.type = type;
        item.htmlContent = content;
        return item;
    }

    /**
     * Adds the paragraph's HTML as a TextView, in the bigger size when setting_big_font is on.
     */
    public static void addParagraphToView(HtmlTagItem item, ViewGroup container) {
        Context context = container.getContext();
        TextView textView = new TextView(context);
        boolean big = PreferencesUtils.getBoolean(context, "setting_big_font", false);
        textView.setTextSize(big ? TEXT_SIZE_BIG : TEXT_SIZE);
        textView.setLineSpacing(0, 1.3f);
        textView.setText(Html.fromHtml(item.htmlContent));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 8, 0, 8);
        container.addView(textView, lp);
    }

    /**
     * Adds an ImageView that Picasso fills from the item's URL. With fitWidth the image spans the
     * container's width; otherwise it keeps its own size, centred.
     */
    public static void addImageToView(HtmlTagItem item, ViewGroup container, boolean fitWidth) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(fitWidth ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                fitWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, 8, 0, 8);
        container.addView(imageView, lp);
        Picasso.with(container.getContext()).load(item.htmlContent).into(imageView);
    }

    /** Size in bytes of a file, or of everything under a folder. 0 when it does not exist. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes under 1024 as a whole number of B, else KB, MB or GB (steps of 1024) with two
     * decimals: 0 gives "0B", 1536 gives "1.50KB"; a value that would show as 1024.00 takes the
     * next unit.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1023.995 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Turns a length in seconds such as "125" into "02:05" (minutes keep counting past 59).
     * Text that is not a number gives "".
     */
    public static String getStringFromSeconds(String seconds) {
        long total;
        try {
            total = (long) Double.parseDouble(seconds.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        if (total < 0) {
            return "";
        }
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
