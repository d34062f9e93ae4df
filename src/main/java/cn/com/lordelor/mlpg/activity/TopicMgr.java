/*
 * Prepares each post (floor) of a topic for display in three steps that must run in this order.
 * extract stores an ordered map of image and video placeholders on the floor. buildQuote and
 * buildPart read that map back through getImages: the first turns the quoted message into a
 * SpannableString with face icons, the second splits the floor's paragraph HTML into numbered
 * text, image and video parts. Each floor is also flagged when its userid equals the topic's
 * postuserid.
 */
package cn.com.lordelor.mlpg.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import cn.com.lordelor.mlpg.App;
import cn.com.lordelor.mlpg.entity.Face;
import cn.com.lordelor.mlpg.entity.FloorImgVo;
import cn.com.lordelor.mlpg.entity.FloorVideoVo;
import cn.com.lordelor.mlpg.entity.FloorVo;
import cn.com.lordelor.mlpg.entity.PartVo;
import cn.com.lordelor.mlpg.entity.PartVo.TypePart;
import cn.com.lordelor.mlpg.entity.QuoteVo;
import cn.com.lordelor.mlpg.entity.ReplaceVo;
import cn.com.lordelor.mlpg.entity.ReplaceVo.TypeURL;
import cn.com.lordelor.mlpg.entity.TopicVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicMgr {
    /**
     * Used for resource lookups in transferToSpan and as the context handed to every PartVo.
     */
    private Context context;

    public TopicMgr(Context context) {
        this.context = context;
    }

    public void buildTopic(TopicVo topic) {
        if (topic != null) {
            List<FloorVo> floors = topic.getPosts();
            if (floors != null) {
                String author = topic.getPostuserid();
                for (FloorVo floor : floors) {
                    extract(floor);
                    buildQuote(floor);
                    buildPart(floor);
                    // Runs after the three steps; a floor counts as the author's when its userid
                    // equals the topic's postuserid.
                    floor.setAuthor(author.equals(floor.getUserid()));
                }
            }
        }
    }

    /*
	 * step1:将图片，视频 的替换字符串提取
	 */
    private void extract(FloorVo floor) {
        // Insertion order is kept, images first and then videos. A later entry with the same
        // replace string overwrites the earlier one.
        LinkedHashMap<String, ReplaceVo> replaceMap = new LinkedHashMap<String, ReplaceVo>();
        // 图片
        List<FloorImgVo> imgList = floor.getImage_array();
        // Only entries whose getPhoto is non-empty are collected, so this list can be shorter than
        // the image array.
        ArrayList<CharSequence> photos = new ArrayList<CharSequence>();
        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                ReplaceVo rib = new ReplaceVo();
                rib.setReplace(imgList.get(i).getReplace_str());
                rib.setUrl(imgList.get(i).getPicurl(), TypeURL.IMAGE);
                replaceMap.put(rib.getReplace(), rib);
                if (!TextUtils.isEmpty(rib.getPhoto())) {
                    photos.add(rib.getPhoto());
                }
            }
        }
        floor.setPhotos(photos);
        // 视频
        List<FloorVideoVo> videoList = floor.getVideo_array();
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                ReplaceVo rib = new ReplaceVo();
                rib.setReplace(videoList.get(i).getReplace_str());
                rib.setUrl(videoList.get(i).getVurl(), TypeURL.VIDEO);
                rib.setThumb(videoList.get(i).getThumbnail());
                replaceMap.put(rib.getReplace(), rib);
            }
        }
        // Stored even when empty, because buildQuote and buildPart read the map back from the
        // floor.
        floor.setImages(replaceMap);
    }

    /*
	 * step2:进行引用处理 把花表情字符串替换为span对象
	 */
    private void buildQuote(FloorVo floor) {
        QuoteVo quote = floor.getQuote_array();
        if (quote != null) {
            QuoteVo quo = new QuoteVo();
            quo.setUsername(quote.getUsername());
            quo.setMessage(quote.getMessage());
            quo.setSpanStr(transferToSpan(quo.getMessage(), floor.getImages()));
            floor.setQuote(quo);
        }
    }

    /**
     * Only map entries of type FACE are turned into spans here; other types are skipped. Text with
     * no matching face is returned as a plain SpannableString.
     */
    private SpannableString transferToSpan(String message, LinkedHashMap<String, ReplaceVo> images) {
        SpannableString spanStr = new SpannableString(message);
        if (images == null || images.size() == 0) {
            return spanStr;
        }
        Iterator<Map.Entry<String, ReplaceVo>> it = images.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ReplaceVo> find = it.next();
            ReplaceVo bean = find.getValue();
            if (bean.getType() != TypeURL.FACE) {
                continue;
            }
            String key = bean.getReplace();
            // indexOf finds only the first occurrence, so in "a[x]b[x]" only the first [x] gets a
            // span.
            int start = message.indexOf(key);
            if (start == -1) {
                continue;
            }
            String url = find.getValue().getPicurl();
            // The face's picture URL is looked up in Face.FaceUrl4Id; when there is no drawable
            // id, the text stays as written.
            Integer id = Face.FaceUrl4Id.get(url);

            if (id != null) {

                Drawable d = context.getResources().getDrawable(id);
                // A Drawable's bounds start empty, so without this the span would draw nothing.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());// 设置表情图片的显示大小
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                // 把匹配到的花表情字符串，替换成span
                spanStr.setSpan(span, start, start + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    /*
	 * step3:将楼层内文字进行拆分
	 */
    private void buildPart(FloorVo floor) {
        // Part keys start at 1 and increase by one per emitted part, so the SparseArray holds
        // parts in reading order.
        int idx = 1;
        StringBuilder sb = new StringBuilder();
        LinkedHashMap<String, ReplaceVo> replaceMap = floor.getImages();
        SparseArray<PartVo> parts = new SparseArray<PartVo>();
        PartVo part = null;
        // Matches one <p>…</p> paragraph at a time, with or without attributes. Text outside
        // matched paragraphs is never appended to sb.
        Pattern p = Pattern.compile("(<p .*?>|<p>)(.*?)(</p>)");
        // Matches markers such as "[!--{image12}--]" or "[!--{tvvideo3}--]". The whole match is
        // the key looked up in the replace map.
        Pattern p2 = Pattern.compile("(\\[\\!--\\{)(image|tvvideo)(\\d+)(\\}--\\])");
        ReplaceVo replaceBean;

        String txt = floor.getPagetext();

        // When App.getMode() is true, every font colour tag is rewritten to the single grey
        // #A8A8A8 before parsing.
        if (App.getMode()) {
            txt = txt.replaceAll("<font color=.*?>", "<font color=\"#A8A8A8\">");
        }
        Matcher m = p.matcher(txt);
        while (m.find()) {
            String mark = m.group();
            Matcher m2 = p2.matcher(mark);
            // A paragraph without markers is kept whole in the pending text buffer.
            if (!m2.find(0)) {
                sb.append(mark);
                continue;
            }
            int startIdx = 0;
            while (m2.find(startIdx)) {
                String key = m2.group();
                // With no map, or no entry for this key, the paragraph is kept as plain text and
                // its other markers are not examined.
                if (replaceMap == null) {
                    sb.append(mark);
                    break;
                }
                replaceBean = replaceMap.get(key);
                if (replaceBean == null) {
                    sb.append(mark);
                    break;
                }
                if (replaceBean.getType() == TypeURL.FACE) {
                    // Face markers stay inline as an img tag carrying the face id, so the
                    // paragraph remains text.
                    mark = mark.replace(key, "<img src=\"" + replaceBean.getFaceId() + "\"/>");
                    if (!m2.find(m2.end())) {
                        sb.append(mark);
                        break;
                    } else {
                        // continue from the next marker
                        startIdx = m2.start();
                        continue;
                    }
                }
                // Flushes the pending text as its own TEXT part before the media part, so order is
                // kept. Example: "<p>hi</p><p>[!--{image1}--]</p><p>bye</p>" gives 1 TEXT
                // "<p>hi</p>", 2 IMAGE, 3 TEXT "<p>bye</p>".
                if (sb.length() != 0) {
                    part = new PartVo(context);
                    part.setTp(TypePart.TEXT);
                    part.setContentNew(sb.toString());
                    parts.put(idx++, part);
                    sb.delete(0, sb.length());
                }
                part = new PartVo(context);
                // Any type other than IMAGE becomes a VIDEO part. The part's content is the media
                // URL and its extra field is the thumbnail.
                part.setTp(replaceBean.getType() == TypeURL.IMAGE ? TypePart.IMAGE : TypePart.VIDEO);
                part.setEx(replaceBean.getThumb());
                part.setContentNew(replaceBean.getPicurl());
                parts.put(idx++, part);
                // One media part ends processing of this paragraph.
                break;
            }
        }
        // Text after the last media part becomes the final TEXT part.
        if (sb.length() != 0) {
            part = new PartVo(context);
            part.setTp(TypePart.TEXT);
            part.setContentNew(sb.toString());
            parts.put(idx++, part);
            sb.delete(0, sb.length());
        }
        floor.setParts(parts);
    }
}
