/*
 * Plain data holder for a title, a resource id and a color.
 */
package cn.com.lordelor.mlpg.module;

public class NavigationInformation {
    public String title;
    public int resId;
    public int color;
}
