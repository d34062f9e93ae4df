/*
 * Holds a list of news results with its article count and sort id, and implements Parcelable so
 * the whole set can travel in a Parcel. Each Vo_News in results is flattened and rebuilt through
 * that class's own CREATOR.
 */
package cn.com.lordelor.mlpg.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Vo_List implements Parcelable {

	private String articlecounts;
	private String sortid;
	private List<Vo_News> results;

	public String getArticlecounts() {
		return articlecounts;
	}

	public void setArticlecounts(String articlecounts) {
		this.articlecounts = articlecounts;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public List<Vo_News> getResults() {
		return results;
	}

	public void setResults(List<Vo_News> results) {
		this.results = results;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(articlecounts);
		dest.writeString(sortid);
		dest.writeTypedList(results);
	}

	public Vo_List() {
	}

	private Vo_List(Parcel in) {
		articlecounts = in.readString();
		sortid = in.readString();
		results = in.createTypedArrayList(Vo_News.CREATOR);
	}

	public static final Parcelable.Creator<Vo_List> CREATOR = new Parcelable.Creator<Vo_List>() {
		@Override
		public Vo_List createFromParcel(Parcel source) {
			return new Vo_List(source);
		}

		@Override
		public Vo_List[] newArray(int size) {
			return new Vo_List[size];
		}
	};
}
