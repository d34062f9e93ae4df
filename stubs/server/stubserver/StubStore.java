package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * The stub server's store and endpoints. News sorts and articles, pictures, the service grid,
 * users and forum threads come from the JSON files in stubs/data; sessions, new threads, replies,
 * registered users and uploads are kept in memory.
 */
final class StubStore {

    private static final String NEWS = "http://news-api.example";
    /** The avatar hash for which the app shows its own default avatar. */
    private static final String NO_AVATAR = "cf270bcd3fb586e618d2c40d3ef00f91";
    private static final Pattern QUOTE = Pattern.compile("(?s)\\[quote=([^\\]]*)\\](.*?)\\[/quote\\]");
    private static final Pattern TOKEN = Pattern.compile("\\{:(\\w+):\\}|\\[img\\](.*?)\\[/img\\]|\\[video\\](\\w+)\\[/video\\]");
    /** An MP4 "ftyp" box: a few bytes standing for a video stream. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static final Res NOT_FOUND = new Res(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));

    private final JSONObject sorts;
    private final Map<String, JSONObject> articles = new LinkedHashMap<>();
    private final JSONObject services;
    private final JSONArray users;
    private final JSONArray threads;
    private final int listSize;
    private final int floorSize;
    private final Set<String> videos = new HashSet<>();
    /** sso_auth value -> {sso_client value, userid} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** image file name -> bytes: uploads, and PNGs once made */
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int uploads;

    StubStore(File dir) throws IOException {
        JSONObject news = read(dir, "news.json");
        sorts = news.getJSONObject("sorts");
        for (Object o : news.getJSONArray("articles")) {
            JSONObject a = (JSONObject) o;
            articles.put(a.getString("articleid"), a);
            if (a.containsKey("videoid")) {
                videos.add(a.getString("videoid"));
            }
        }
        services = read(dir, "services.json");
        users = read(dir, "users.json").getJSONArray("users");
        JSONObject forum = read(dir, "forum.json");
        listSize = forum.getIntValue("listsize");
        floorSize = forum.getIntValue("floorsize");
        threads = forum.getJSONArray("threads");
        Matcher m = TOKEN.matcher(forum.toJSONString());
        while (m.find()) {
            videos.add(m.group(3));
        }
    }

    private static JSONObject read(File dir, String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dir, name).toPath());
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
    }

    synchronized Res handle(Req r) {
        String p = r.path;
        String route = r.method + " " + p + (p.equals("/api/index.php") ? "?" + r.param("ac") : "");
        Res res = null;
        if (on(r, "news-api.example")) {
            res = switch (route) {
                case "GET /mlpg/list.php" -> newsList(r);
                case "GET /mlpg/details.php" -> details(r.param("articleid"));
                case "GET /mlpg/pics.php" -> picsList(r);
                case "GET /mlpg/picsdetails.php" -> picsDetails(r.param("articleid"));
                case "GET /mlpg/video.php" -> videos.contains(r.param("videoid")) ? new Res(200, "video/mp4", MP4) : null;
                case "GET /mlpg/data.php" -> json(obj("top", services("top", "img"), "services", services("services", "icon")));
                case "GET /mlpg/show.php" -> show(r.param("articleid"));
                default -> p.startsWith("/img/") ? new Res(200, "image/png", bytes(p.substring(5))) : null;
            };
        }
        if (res == null && on(r, "forum-api.example", "forum.example", "forum.portal.example")) {
            res = switch (route) {
                case "GET /api/index.php?threadlist" -> json(threadList(r));
                case "GET /api/index.php?viewthread" -> json(viewThread(r));
                case "POST /api/index.php?postthread" -> json(newThread(r));
                case "POST /api/index.php?postreply" -> json(reply(r));
                case "POST /api/upload.php" -> json(upload(r));
                default -> null;
            };
        }
        if (res == null && on(r, "sso.portal.example")) {
            res = switch (route) {
                case "POST /login.php" -> login(r);
                case "GET /register.php", "POST /register.php" -> register(r);
                default -> null;
            };
        }
        return res == null ? NOT_FOUND : res;
    }

    /** The request is for one of these hosts, or was sent straight to the loopback port. */
    private static boolean on(Req r, String... hosts) {
        return r.host.equals("127.0.0.1") || r.host.equals("localhost") || Arrays.asList(hosts).contains(r.host);
    }

    // ---- news, pictures, services ----

    /** A sort's banner items (marked "banner") then its items, sliced by start and count. */
    private Res newsList(Req r) {
        String sortid = r.param("sortid");
        JSONObject sort = sorts.getJSONObject(sortid);
        List<JSONObject> all = new ArrayList<>();
        if (sort != null) {
            for (Object id : list(sort, "banner")) {
                all.add(item(articles.get(String.valueOf(id)), sortid).fluentPut("banner", "1"));
            }
            for (Object id : list(sort, "items")) {
                all.add(item(articles.get(String.valueOf(id)), sortid));
            }
        }
        return json(page(obj("sortid", sortid, "title", sort == null ? "" : sort.getString("title")), all, r));
    }

    /** Every picture article, sliced by start and count. */
    private Res picsList(Req r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : articles.values()) {
            if (a.containsKey("pics")) {
                all.add(item(a, ""));
            }
        }
        return json(page(obj(), all, r));
    }

    /** Adds articlecounts, and results unless the slice is empty (the app's "no more news"). */
    private static JSONObject page(JSONObject answer, List<JSONObject> all, Req r) {
        int start = Math.max(0, number(r.param("start"), 0));
        int end = Math.min(all.size(), start + Math.max(0, number(r.param("count"), 20)));
        answer.put("articlecounts", String.valueOf(all.size()));
        if (start < end) {
            answer.put("results", all.subList(start, end));
        }
        return answer;
    }

    private JSONObject item(JSONObject a, String sortid) {
        String id = a.getString("articleid");
        String title = a.getString("title");
        String img = "news_" + id;
        JSONObject item = obj("articleid", id, "sortid", a.containsKey("sortid") ? a.getString("sortid") : sortid,
                "title", title, "titleshort", title.length() > 16 ? title.substring(0, 15) + "…" : title,
                "type", text(a, "type", ""), "videoid", text(a, "videoid", "0"),
                "videolength", text(a, "videolength", "0"), "source", a.getString("source"),
                "humantime", a.getString("humantime"), "articlelink", link(id),
                "imginfo", obj("littlepic", img(img + "_s"), "middlepic", img(img + "_m"), "uploadpic", img(img + "_l")));
        if (a.containsKey("pics")) {
            item.put("pics_count", String.valueOf(a.getJSONArray("pics").size()));
        }
        return item;
    }

    private Res details(String id) {
        JSONObject a = articles.get(id);
        return a == null ? null : json(obj("articledetail", obj("articleid", id, "title", a.getString("title"),
                "source", a.getString("source"), "humantime", a.getString("humantime"), "content", html(a),
                "videoid", text(a, "videoid", "0"), "articlelink", link(id))));
    }

    /** The article's paragraphs as HTML: "@n" is its picture n. */
    private static String html(JSONObject a) {
        StringBuilder sb = new StringBuilder();
        for (Object o : a.getJSONArray("content")) {
            String s = String.valueOf(o);
            sb.append(s.startsWith("@")
                    ? "<p><img src=\"" + img("news_" + a.getString("articleid") + "_" + s.substring(1)) + "\"/></p>"
                    : "<p>" + esc(s) + "</p>");
        }
        return sb.toString();
    }

    private Res picsDetails(String id) {
        JSONObject a = articles.get(id);
        if (a == null || !a.containsKey("pics")) {
            return null;
        }
        JSONArray pics = new JSONArray();
        JSONArray descriptions = a.getJSONArray("pics");
        for (int i = 0; i < descriptions.size(); i++) {
            pics.add(obj("description", descriptions.getString(i), "middle_img_url", img("pic_" + id + "_" + (i + 1))));
        }
        return json(obj("picsdetail", obj("articleid", id, "title", a.getString("title"),
                "content", String.join("\n", a.getJSONArray("content").toJavaList(String.class)), "pics", pics)));
    }

    /** The web page an articlelink names. */
    private Res show(String id) {
        JSONObject a = articles.get(id);
        return a == null ? null : htmlPage(a.getString("title"), html(a));
    }

    /** data.php's "top" or "services": picture names made URLs, "@id" links made article pages. */
    private JSONArray services(String key, String picture) {
        JSONArray answer = new JSONArray();
        for (Object o : services.getJSONArray(key)) {
            JSONObject s = (JSONObject) o;
            String link = s.getString("link");
            answer.add(obj("title", s.getString("title"), picture, img(s.getString(picture)),
                    "link", link.startsWith("@") ? link(link.substring(1)) : link));
        }
        return answer;
    }

    /** Uploaded bytes, else a 64x48 PNG in a colour taken from the name. */
    private byte[] bytes(String name) {
        return images.computeIfAbsent(name, StubStore::png);
    }

    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- forum ----

    /** Threads of a forum in a view (hot: all; up, down: those marked so), latest post first, pages from 0. */
    private JSONObject threadList(Req r) {
        String forumid = r.param("forumid");
        String view = r.param("view");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : threads) {
            JSONObject t = (JSONObject) o;
            if ((forumid.isEmpty() || forumid.equals(t.getString("forumid")))
                    && (view.isEmpty() || view.equals("hot") || view.equals(t.getString("view")))) {
                list.add(t);
            }
        }
        list.sort((a, b) -> last(b).getString("time").compareTo(last(a).getString("time")));
        int pages = (list.size() + listSize - 1) / listSize;
        int page = number(r.param("page"), 0);
        if (page < 0 || page >= pages) {
            return error("1", "没有更多主题了");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject t : list.subList(page * listSize, Math.min(list.size(), (page + 1) * listSize))) {
            JSONArray posts = t.getJSONArray("posts");
            JSONObject first = posts.getJSONObject(0);
            rows.add(obj("threadid", t.getString("threadid"), "forumid", t.getString("forumid"),
                    "title", t.getString("title"), "postuserid", first.getString("uid"),
                    "postusername", user(first.getString("uid")).getString("username"),
                    "dateline", first.getString("time"), "lastpost", last(t).getString("time"),
                    "lastposter", user(last(t).getString("uid")).getString("username"),
                    "replies", String.valueOf(posts.size() - 1)));
        }
        return obj("error_code", "0", "error_msg", "", "results", obj("forumid", forumid, "page", String.valueOf(page),
                "totalpage", String.valueOf(pages), "threads", rows));
    }

    /** One page (from 1) of a thread's floors. */
    private JSONObject viewThread(Req r) {
        JSONObject t = find(threads, "threadid", r.param("tid"));
        if (t == null) {
            return error("-1", "主题不存在");
        }
        JSONArray posts = t.getJSONArray("posts");
        int pages = (posts.size() + floorSize - 1) / floorSize;
        int page = number(r.param("page"), 1);
        if (page < 1 || page > pages) {
            return error("1", "没有这一页");
        }
        JSONArray floors = new JSONArray();
        for (int i = (page - 1) * floorSize; i < Math.min(posts.size(), page * floorSize); i++) {
            floors.add(floor(posts.getJSONObject(i), i + 1));
        }
        String author = posts.getJSONObject(0).getString("uid");
        return obj("error_code", "0", "error_msg", "", "threadid", t.getString("threadid"),
                "forumid", t.getString("forumid"), "title", t.getString("title"), "postuserid", author,
                "postusername", user(author).getString("username"), "replies", String.valueOf(posts.size() - 1),
                "page", String.valueOf(page), "totalpage", String.valueOf(pages), "posts", floors);
    }

    private JSONObject floor(JSONObject post, int number) {
        JSONObject user = user(post.getString("uid"));
        String avatar = user.getString("avatar");
        JSONObject f = obj("floor", String.valueOf(number), "userid", user.getString("userid"),
                "username", user.getString("username"), "author_pic", avatar == null ? "" : img(avatar),
                "author_pic_filemd5", avatar == null ? NO_AVATAR : md5(bytes(avatar + ".png")),
                "datetime", post.getString("time"));
        message(post.getString("message"), f);
        return f;
    }

    /**
     * Turns a message as posted into the floor's pagetext (one &lt;p&gt; a line), image_array and
     * video_array (markers [!--{imageN}--], [!--{tvvideoN}--]) and quote_array. Markup: [img]url[/img]
     * (own paragraph), [video]id[/video] (own paragraph), {:name:} (a face, inline, image
     * .../img/smiley/default/name.gif), [quote=user]text[/quote].
     */
    private static void message(String msg, JSONObject f) {
        Matcher q = QUOTE.matcher(msg);
        if (q.find()) {
            f.put("quote_array", obj("username", q.group(1), "message", q.group(2).trim()));
            msg = msg.substring(0, q.start()) + msg.substring(q.end());
        }
        JSONArray imgs = new JSONArray();
        JSONArray vids = new JSONArray();
        StringBuilder html = new StringBuilder();
        StringBuilder para = new StringBuilder();
        for (String line : msg.split("\r?\n")) {
            Matcher m = TOKEN.matcher(line);
            int last = 0;
            while (m.find()) {
                para.append(esc(line.substring(last, m.start())));
                last = m.end();
                if (m.group(1) != null) {
                    String key = "[!--{image" + (imgs.size() + 1) + "}--]";
                    imgs.add(obj("replace_str", key, "picurl", NEWS + "/img/smiley/default/" + m.group(1) + ".gif"));
                    para.append(key);
                    continue;
                }
                paragraph(html, para);
                String key;
                if (m.group(2) != null) {
                    key = "[!--{image" + (imgs.size() + 1) + "}--]";
                    imgs.add(obj("replace_str", key, "picurl", m.group(2).trim()));
                } else {
                    key = "[!--{tvvideo" + (vids.size() + 1) + "}--]";
                    vids.add(obj("replace_str", key, "vurl", NEWS + "/mlpg/video.php?videoid=" + m.group(3),
                            "thumbnail", img("video_" + m.group(3))));
                }
                html.append("<p>").append(key).append("</p>");
            }
            para.append(esc(line.substring(last)));
            paragraph(html, para);
        }
        f.put("pagetext", html.toString());
        f.put("image_array", imgs);
        f.put("video_array", vids);
    }

    private static void paragraph(StringBuilder html, StringBuilder para) {
        if (para.toString().trim().length() > 0) {
            html.append("<p>").append(para.toString().trim()).append("</p>");
        }
        para.setLength(0);
    }

    private JSONObject newThread(Req r) {
        JSONObject user = signedIn(r);
        if (user == null) {
            return error("-1", "请先登录");
        }
        String title = r.param("title").trim();
        String message = r.param("message").trim();
        if (title.isEmpty() || message.isEmpty()) {
            return error("-2", "标题和内容不能为空");
        }
        int id = 0;
        for (Object o : threads) {
            id = Math.max(id, ((JSONObject) o).getIntValue("threadid"));
        }
        JSONArray posts = new JSONArray();
        posts.add(post(user, message));
        String forumid = r.param("forumid");
        threads.add(obj("threadid", String.valueOf(id + 1), "forumid", forumid.isEmpty() ? "480" : forumid,
                "title", title, "posts", posts));
        return obj("error_code", "0", "error_msg", "发表成功", "threadid", String.valueOf(id + 1), "lastpage", "1");
    }

    private JSONObject reply(Req r) {
        JSONObject user = signedIn(r);
        if (user == null) {
            return error("-1", "请先登录");
        }
        JSONObject t = find(threads, "threadid", r.param("threadid"));
        if (t == null) {
            return error("-4", "主题不存在");
        }
        String message = r.param("message").trim();
        if (message.isEmpty()) {
            return error("-3", "回复内容不能为空");
        }
        JSONArray posts = t.getJSONArray("posts");
        posts.add(post(user, message));
        return obj("error_code", "0", "error_msg", "回复成功",
                "lastpage", String.valueOf((posts.size() + floorSize - 1) / floorSize));
    }

    private static JSONObject post(JSONObject user, String message) {
        return obj("uid", user.getString("userid"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "message", message);
    }

    /** An upload's file (field photo_file) is kept and served at the b_picurl answered. */
    private JSONObject upload(Req r) {
        byte[] data = r.files.get("photo_file");
        if (data == null && !r.files.isEmpty()) {
            data = r.files.values().iterator().next();
        }
        if (data == null || data.length == 0) {
            return error("-1", "没有收到图片");
        }
        String name = "up_" + (++uploads) + ".png";
        images.put(name, data);
        return obj("error_code", "0", "error_msg", "", "b_picurl", NEWS + "/img/" + name);
    }

    /** The first object in the array whose key has this value, or null. */
    private static JSONObject find(JSONArray array, String key, String value) {
        for (Object o : array) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject last(JSONObject thread) {
        JSONArray posts = thread.getJSONArray("posts");
        return posts.getJSONObject(posts.size() - 1);
    }

    // ---- sign-in ----

    /** Checks the user list; on success opens a session named by the two cookies sso_auth and sso_client. */
    private Res login(Req r) {
        String name = r.param("username").trim();
        String password = r.param("password");
        if (!"login".equals(r.param("action"))) {
            return json(error("-3", "不支持的操作"));
        }
        if (name.isEmpty() || password.isEmpty()) {
            return json(error("-2", "请输入用户名和密码"));
        }
        JSONObject user = find(users, "username", name);
        if (user == null || !password.equals(user.getString("password"))) {
            return json(error("-1", "用户名或密码错误"));
        }
        String auth = new BigInteger(128, random).toString(16);
        String client = new BigInteger(64, random).toString(16);
        sessions.put(auth, new String[]{client, user.getString("userid")});
        Res res = json(obj("error_code", "0", "error_msg", "登录成功", "username", user.getString("username"),
                "userid", user.getString("userid")));
        res.cookies.add("sso_auth=" + auth + "; Path=/; HttpOnly");
        res.cookies.add("sso_client=" + client + "; Path=/");
        return res;
    }

    /** The user whose session both cookies name, or null. */
    private JSONObject signedIn(Req r) {
        Map<String, String> cookies = r.cookies();
        String[] session = sessions.get(cookies.get("sso_auth"));
        return session != null && session[0].equals(cookies.get("sso_client")) ? user(session[1]) : null;
    }

    /** The sign-up page; its form adds a user to the list. */
    private Res register(Req r) {
        String note = "";
        if (r.method.equals("POST")) {
            String name = r.param("username").trim();
            if (name.isEmpty() || r.param("password").length() < 6) {
                note = "用户名不能为空，密码至少六位";
            } else if (find(users, "username", name) != null) {
                note = "用户名已被使用";
            } else {
                users.add(obj("userid", String.valueOf(1001 + users.size()), "username", name,
                        "password", r.param("password")));
                return htmlPage("注册成功", "<p>" + esc(name) + "，注册成功，请回到应用登录。</p>");
            }
        }
        return htmlPage("注册", (note.isEmpty() ? "" : "<p>" + note + "</p>")
                + "<form method=\"post\" action=\"register.php\"><p>用户名 <input name=\"username\"/></p>"
                + "<p>密码 <input type=\"password\" name=\"password\"/></p><p><button>注册</button></p></form>");
    }

    private JSONObject user(String userid) {
        JSONObject user = find(users, "userid", userid);
        return user != null ? user : obj("userid", userid, "username", "游客");
    }

    // ---- helpers ----

    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JSONObject error(String code, String msg) {
        return obj("error_code", code, "error_msg", msg);
    }

    private static Res json(Object o) {
        return new Res("application/json; charset=utf-8", JSON.toJSONString(o));
    }

    private static Res htmlPage(String title, String body) {
        return new Res("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String img(String name) {
        return NEWS + "/img/" + name + ".png";
    }

    private static String link(String articleid) {
        return NEWS + "/mlpg/show.php?articleid=" + articleid;
    }

    private static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static String text(JSONObject o, String key, String def) {
        String s = o.getString(key);
        return s == null ? def : s;
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
