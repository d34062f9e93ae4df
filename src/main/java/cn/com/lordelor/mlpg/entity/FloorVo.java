package cn.com.lordelor.mlpg.entity;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One floor of a thread. The fields floor to quote_array come from the API: pagetext is the HTML
 * text, in which images and videos stand as placeholders whose addresses image_array and
 * video_array give. The other fields are built by TopicMgr.buildTopic.
 */
public class FloorVo {
	private String floor;
	private String userid;
	private String username;
	private String datetime;
	private String author_pic;
	private String author_pic_filemd5;
	private String pagetext;
	private List<FloorImgVo> image_array;
	private List<FloorVideoVo> video_array;
	private QuoteVo quote_array;

	// Built by TopicMgr from here on
	private ArrayList<CharSequence> photos;
	private LinkedHashMap<String, ReplaceVo> images;
	private QuoteVo quote;
	private SparseArray<PartVo> parts;
	private boolean author;

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getAuthor_pic() {
		return author_pic;
	}

	public void setAuthor_pic(String author_pic) {
		this.author_pic = author_pic;
	}

	public String getAuthor_pic_filemd5() {
		return author_pic_filemd5;
	}

	public void setAuthor_pic_filemd5(String author_pic_filemd5) {
		this.author_pic_filemd5 = author_pic_filemd5;
	}

	public String getPagetext() {
		return pagetext;
	}

	public void setPagetext(String pagetext) {
		this.pagetext = pagetext;
	}

	public List<FloorImgVo> getImage_array() {
		return image_array;
	}

	public void setImage_array(List<FloorImgVo> image_array) {
		this.image_array = image_array;
	}

	public List<FloorVideoVo> getVideo_array() {
		return video_array;
	}

	public void setVideo_array(List<FloorVideoVo> video_array) {
		this.video_array = video_array;
	}

	public QuoteVo getQuote_array() {
		return quote_array;
	}

	public void setQuote_array(QuoteVo quote_array) {
		this.quote_array = quote_array;
	}

	public void setPhotos(ArrayList<CharSequence> photos) {
		this.photos = photos;
	}

	public LinkedHashMap<String, ReplaceVo> getImages() {
		return images;
	}

	public void setImages(LinkedHashMap<String, ReplaceVo> images) {
		this.images = images;
	}

	public QuoteVo getQuote() {
		return quote;
	}

	public void setQuote(QuoteVo quote) {
		this.quote = quote;
	}

	public SparseArray<PartVo> getParts() {
		return parts;
	}

	public void setParts(SparseArray<PartVo> parts) {
		this.parts = parts;
	}

	/**
	 * Whether the thread's author posted it.
	 */
	public boolean isAuthor() {
		return author;
	}

	public void setAuthor(boolean author) {
		this.author = author;
	}
}
