/*
 * Carries a map position together with a name, an address and a phone string, and converts them to
 * and from an Android Parcel. writeToParcel writes the three strings followed by latitude and
 * longitude. The private Parcel constructor, used by CREATOR, reads the values in that exact
 * order, so any change to one side must be made on the other too.
 */
package cn.com.lordelor.mlpg.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class POIItem implements Serializable, Parcelable {

    public LatLng position;
    public String name;
    public String addr;
    public String phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeString(phone);
        // position must be non-null before writing, since latitude and longitude are read from it
        // directly.
        dest.writeDouble(position.latitude);
        dest.writeDouble(position.longitude);
    }

    public static final Parcelable.Creator<POIItem> CREATOR = new Parcelable.Creator<POIItem>() {
        public POIItem createFromParcel(Parcel in) {
            return new POIItem(in);
        }

        public POIItem[] newArray(int size) {
            return new POIItem[size];
        }
    };

    private POIItem(Parcel in) {
        name = in.readString();
        addr = in.readString();
        phone = in.readString();
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        this.position = new LatLng(latitude, longitude);
    }

    public POIItem() {
    }
}
