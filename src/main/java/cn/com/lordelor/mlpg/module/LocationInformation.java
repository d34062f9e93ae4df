/*
 * Plain data holder for a default flag, a resource id, a name and an id.
 */
package cn.com.lordelor.mlpg.module;

public class LocationInformation {
    public boolean defaultValue;
    public int resId;
    public String name;
    public int id;
}
