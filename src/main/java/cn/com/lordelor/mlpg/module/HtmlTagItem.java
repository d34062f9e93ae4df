package cn.com.lordelor.mlpg.module;

/**
 * type holds TYPE_PARAGRAPH or TYPE_IMAGE, and a new instance starts at 0, which is
 * TYPE_PARAGRAPH.
 */
public class HtmlTagItem {
    public int type;
    public static final int TYPE_PARAGRAPH = 0;
    public static final int TYPE_IMAGE = 1;
    public String htmlContent;
}
