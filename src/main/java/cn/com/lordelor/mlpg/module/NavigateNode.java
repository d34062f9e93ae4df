/*
 * Carries a map position together with a name, an address and a phone string, and flattens them
 * into an Android Parcel and back. writeToParcel writes the three strings and then latitude and
 * longitude. The private Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two sides must change together.
 */
package cn.com.lordelor.mlpg.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class NavigateNode implements Serializable, Parcelable {

    public LatLng position;
    public String name;
    public String addr;
    public String phone;

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeString(phone);
        // position must be set before writing, because its coordinates are read directly.
        dest.writeDouble(position.latitude);
        dest.writeDouble(position.longitude);
    }

    public static final Parcelable.Creator<NavigateNode> CREATOR = new Parcelable.Creator<NavigateNode>() {
        public NavigateNode createFromParcel(Parcel in) {
            return new NavigateNode(in);
        }

        public NavigateNode[] newArray(int size) {
            return new NavigateNode[size];
        }
    };

    private NavigateNode(Parcel in) {
        name = in.readString();
        addr = in.readString();
        phone = in.readString();
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        this.position = new LatLng(latitude, longitude);
    }

    public NavigateNode() {
    }
}
