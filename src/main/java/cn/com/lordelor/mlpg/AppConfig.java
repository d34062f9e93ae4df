package cn.com.lordelor.mlpg;

import android.content.Context;
import android.text.TextUtils;

import cn.com.lordelor.mlpg.module.NavigationInformation;
import cn.com.lordelor.mlpg.module.NewsSortInformation;
import cn.com.lordelor.mlpg.module.NewsSortInformation.NewsSortType;
import cn.trinea.android.common.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Global settings: the drawer sections, the news sorts and the sorts the user picked.
 */
public class AppConfig {
    /**
     * Drawer sections, in order: a PlaceholderFragment section number minus one
     */
    public static List<NavigationInformation> navigationList = new ArrayList<NavigationInformation>();

    /**
     * Every news sort, the city sorts included
     */
    public static List<NewsSortInformation> newsSortList = new ArrayList<NewsSortInformation>();

    /**
     * The ids of the sorts the user picked
     */
    public static List<Integer> newsSortUserList = new ArrayList<Integer>();

    /**
     * The located city
     */
    public static String city;

    /**
     * Set when the update check found a new version
     */
    public static boolean hasNewVersion = false;

    private static final String KEY_USER_SORT = "user_news_sort";

    private static final Integer[] DEFAULT_USER_SORT = {1, 2, 3, 4, 5};

    static {
        for (String title : new String[]{"新闻", "导航", "服务", "图片", "视频", "专刊", "专题"}) {
            NavigationInformation info = new NavigationInformation();
            info.title = title;
            navigationList.add(info);
        }

        addSort(1, "头条", "41001", true);
        addSort(2, "本地", "41002", true);
        addSort(3, "社会", "41003", true);
        addSort(4, "娱乐", "41004", true);
        addSort(5, "体育", "41005", true);
        addSort(6, "南宁", "41006", false);
        addSort(7, "百色", "41007", false);
        addSort(8, "平果", "41008", false);

        newsSortUserList.addAll(Arrays.asList(DEFAULT_USER_SORT));
    }

    private static void addSort(int id, String title, String sortId, boolean defaultValue) {
        NewsSortInformation sort = new NewsSortInformation();
        sort.id = id;
        sort.title = title;
        sort.sortId = sortId;
        sort.defaultValue = defaultValue;
        sort.type = NewsSortType.SORT_TYPE_NORMAL;
        newsSortList.add(sort);
    }

    /**
     * Reads the sorts the user saved (the default sorts when none are saved) and returns them in
     * order
     */
    public static ArrayList<NewsSortInformation> getNewsSortUserList(Context context) {
        String saved = PreferencesUtils.getString(context, KEY_USER_SORT);
        if (!TextUtils.isEmpty(saved)) {
            newsSortUserList.clear();
            for (String id : saved.split(",")) {
                newsSortUserList.add(Integer.valueOf(id));
            }
        }

        ArrayList<NewsSortInformation> list = new ArrayList<NewsSortInformation>();
        for (Integer id : newsSortUserList) {
            for (NewsSortInformation sort : newsSortList) {
                if (sort.id == id) {
                    list.add(sort);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Saves the sorts the user picked
     */
    public static void saveUserSort(Context context) {
        PreferencesUtils.putString(context, KEY_USER_SORT, TextUtils.join(",", newsSortUserList));
    }

    /**
     * Whether pictures are shown (setting setting_show_pic, shown by default)
     */
    public static boolean isShowPic(Context context) {
        return PreferencesUtils.getBoolean(context, "setting_show_pic", true);
    }
}
