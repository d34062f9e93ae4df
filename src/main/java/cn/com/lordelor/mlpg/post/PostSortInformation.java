/*
 * Plain holder for one list section: its id, display title, sort type, sort id, address, and
 * whether it is the default page.
 */
package cn.com.lordelor.mlpg.post;

public class PostSortInformation {
    public enum NewsSortType {
        SORT_TYPE_NORMAL, SORT_TYPE_SPECIAL_FINANCE
    };

    public int id;
    public String title;
    public NewsSortType type;
    public String sortId;
    public String url;
    // default page
    public boolean defaultValue;

}
