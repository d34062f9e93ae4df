/*
 * Models one news article and implements Parcelable so it can be written to and rebuilt from a
 * Parcel. All values except the Vo_NewsImg list in imginfo are kept as String. writeToParcel and
 * the private Parcel constructor walk the same sixteen fields in the same order, and Vo_List
 * relies on CREATOR to rebuild its results.
 */
package cn.com.lordelor.mlpg.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Vo_News implements Parcelable {
	private String articleid;
	private String sortid;
	private String title;
	private String titleshort;
	private String author;
	private String editor;
	private String description;
	private String videoid;
	private String i;
	private String hits;
	private String humantime;
	private List<Vo_NewsImg> imginfo;
	private String banner;
	private String source;
	private String type;
	private String articlelink;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleshort() {
		return titleshort;
	}

	public void setTitleshort(String titleshort) {
		this.titleshort = titleshort;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getHumantime() {
		return humantime;
	}

	public void setHumantime(String humantime) {
		this.humantime = humantime;
	}

	public List<Vo_NewsImg> getImginfo() {
		return imginfo;
	}

	public void setImginfo(List<Vo_NewsImg> imginfo) {
		this.imginfo = imginfo;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArticlelink() {
		return articlelink;
	}

	public void setArticlelink(String articlelink) {
		this.articlelink = articlelink;
	}

	/**
	 * Returns 0 because no field holds a file descriptor, the only content flag Parcelable
	 * defines.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(articleid);
		dest.writeString(sortid);
		dest.writeString(title);
		dest.writeString(titleshort);
		dest.writeString(author);
		dest.writeString(editor);
		dest.writeString(description);
		dest.writeString(videoid);
		dest.writeString(i);
		dest.writeString(hits);
		dest.writeString(humantime);
		// A null imginfo is written as a -1 count, and createTypedArrayList turns that back into
		// null rather than an empty list.
		dest.writeTypedList(imginfo);
		dest.writeString(banner);
		dest.writeString(source);
		dest.writeString(type);
		dest.writeString(articlelink);
	}

	public Vo_News() {
	}

	/**
	 * Used only by CREATOR; it reads fields in the same order writeToParcel wrote them, so the two
	 * must change together.
	 */
	private Vo_News(Parcel in) {
		articleid = in.readString();
		sortid = in.readString();
		title = in.readString();
		titleshort = in.readString();
		author = in.readString();
		editor = in.readString();
		description = in.readString();
		videoid = in.readString();
		i = in.readString();
		hits = in.readString();
		humantime = in.readString();
		imginfo = in.createTypedArrayList(Vo_NewsImg.CREATOR);
		banner = in.readString();
		source = in.readString();
		type = in.readString();
		articlelink = in.readString();
	}

	/**
	 * Android uses this to rebuild articles from a parcel and to size arrays of them; Vo_List
	 * passes it to createTypedArrayList.
	 */
	public static final Parcelable.Creator<Vo_News> CREATOR = new Parcelable.Creator<Vo_News>() {
		@Override
		public Vo_News createFromParcel(Parcel source) {
			return new Vo_News(source);
		}

		@Override
		public Vo_News[] newArray(int size) {
			return new Vo_News[size];
		}
	};
}
