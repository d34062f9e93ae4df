/*
 * Round-trips the news and map entities through a Parcel and checks that each field the test set
 * comes back. back writes the object, rewinds the parcel and reads it with the type's CREATOR. The
 * news list nests a Vo_News whose image list starts with an empty entry, so nested lists and unset
 * fields must be written and read in step.
 */
package cn.com.lordelor.mlpg.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.module.NavigateNode;
import cn.com.lordelor.mlpg.module.POIItem;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

public class ParcelableTest extends AppTestBase {

    private static <T> T back(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Without the rewind, the creator would start reading at the end of the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void entitiesComeBackWholeFromAParcel() {
        Vo_NewsImg img = new Vo_NewsImg();
        img.setUploadpic("l");
        img.setMiddlepic("m");
        img.setLittlepic("s");
        Vo_News news = new Vo_News();
        news.setTitle("平果新闻");
        news.setHumantime("3小时前");
        // The empty image comes first, so correct fields at index 1 show the unset entry did not
        // shift the fields after it.
        news.setImginfo(Arrays.asList(new Vo_NewsImg(), img));
        news.setArticlelink("http://news-api.example/a/101.html");
        Vo_List list = new Vo_List();
        list.setSortid("7");
        list.setResults(Arrays.asList(news));

        Vo_List got = back(list, Vo_List.CREATOR);
        assertEquals("7", got.getSortid());
        Vo_News n = got.getResults().get(0);
        assertEquals(Arrays.asList("平果新闻", "3小时前", "http://news-api.example/a/101.html"),
                Arrays.asList(n.getTitle(), n.getHumantime(), n.getArticlelink()));
        Vo_NewsImg i = n.getImginfo().get(1);
        assertEquals(Arrays.asList("l", "m", "s"), Arrays.asList(i.getUploadpic(), i.getMiddlepic(), i.getLittlepic()));

        POIItem poi = new POIItem();
        poi.name = "平果站";
        poi.phone = "0776-1";
        poi.position = new LatLng(23.3, 107.6);
        POIItem p = back(poi, POIItem.CREATOR);
        // Coordinates are compared as boxed doubles, so latitude and longitude must come back
        // exactly.
        assertEquals(Arrays.asList("平果站", "0776-1", 23.3, 107.6),
                Arrays.asList(p.name, p.phone, p.position.latitude, p.position.longitude));

        NavigateNode node = new NavigateNode();
        node.addr = "广场";
        node.position = new LatLng(23.1, 107.5);
        NavigateNode m = back(node, NavigateNode.CREATOR);
        assertEquals(Arrays.asList("广场", 23.1, 107.5), Arrays.asList(m.addr, m.position.latitude, m.position.longitude));
    }
}
