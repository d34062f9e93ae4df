/*
 * Holds the uploadpic, middlepic and littlepic picture strings for one article image, and
 * implements Parcelable so Vo_News can carry a list of them in a Parcel.
 */
package cn.com.lordelor.mlpg.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Vo_NewsImg implements Parcelable {
	private String uploadpic;
	private String middlepic;
	private String littlepic;

	public String getUploadpic() {
		return uploadpic;
	}

	public void setUploadpic(String uploadpic) {
		this.uploadpic = uploadpic;
	}

	public String getMiddlepic() {
		return middlepic;
	}

	public void setMiddlepic(String middlepic) {
		this.middlepic = middlepic;
	}

	public String getLittlepic() {
		return littlepic;
	}

	public void setLittlepic(String littlepic) {
		this.littlepic = littlepic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uploadpic);
		dest.writeString(middlepic);
		dest.writeString(littlepic);
	}

	public Vo_NewsImg() {
	}

	private Vo_NewsImg(Parcel in) {
		uploadpic = in.readString();
		middlepic = in.readString();
		littlepic = in.readString();
	}

	public static final Parcelable.Creator<Vo_NewsImg> CREATOR = new Parcelable.Creator<Vo_NewsImg>() {
		@Override
		public Vo_NewsImg createFromParcel(Parcel source) {
			return new Vo_NewsImg(source);
		}

		@Override
		public Vo_NewsImg[] newArray(int size) {
			return new Vo_NewsImg[size];
		}
	};
}
