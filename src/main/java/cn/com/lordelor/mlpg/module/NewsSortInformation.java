/*
 * Plain data holder for a title, a NewsSortType, a default flag, a sortId and an id.
 */
package cn.com.lordelor.mlpg.module;

public class NewsSortInformation {
    public String title;
    public NewsSortType type;
    public boolean defaultValue;
    public String sortId;
    public int id;

    public static enum NewsSortType {
        SORT_TYPE_NORMAL,
        SORT_TYPE_SPECIAL_FINANCE
    }
}
