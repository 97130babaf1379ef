// Stands in for the ReaderService API (http://app.reader.example/ReaderService/…action), its download
// host (http://app.reader-service.example/DZBService/read/…) and the update service
// (http://app.update-service.example/DZBService//app/queryLogApp.action), part of StubServer.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

class ReaderService {
    static final String[] CLASSIFY_FIELDS = {"clId", "clName", "clParameter", "clRemark", "clSort", "clUrl", "funMark", "higherId", "numPrefix"};

    static Reply call(Req q, String action) throws Exception {
        switch (action) {
            case "user/loginUser": return json(login(q));
            case "user/queryUser": {
                JSONObject u = userByLogin(q.get("dzbUser.phone"));
                return json(u == null ? result(1, "该用户不存在") : result(0, "").fluentPut("dzbUser", user(u)));
            }
            case "user/addUser": return json(register(q));
            case "user/editPassWordUser":
            case "user/updateInfoUser": return json(editUser(q, action.endsWith("PassWordUser") ? "passwrod" : "nickname"));
            case "sms/sendSMS":
                if (!q.has("phone")) {
                    return json(result(1, "请输入手机号"));
                }
                return json(result(0, "").fluentPut("smsNum", sendCode(q.get("phone"))));
            case "user/addCusInfo": {
                JSONObject info = new JSONObject();
                for (String f : new String[]{"phoneModel", "brand", "resolution", "networkType"}) {
                    info.put(f, q.get("cusInfo." + f));
                }
                list("clientInfos").add(info);
                return json(result(0, "").fluentPut("count", list("clientInfos").size()));
            }
            case "classify/queryTOPClassify": {
                List<JSONObject> top = new ArrayList<JSONObject>();
                for (JSONObject root : where("categories", c -> "0".equals(c.getString("higherId")))) {
                    top.add(root);
                    top.addAll(children(root.getString("clId")));
                }
                return json(result(0, "").fluentPut("classifyList", classifies(top)));
            }
            case "classify/queryIDClassify":
                return json(result(0, "").fluentPut("classifyList", classifies(children(q.get("higherId")))));
            case "classify/queryAllClassify": return json(allClassify());
            case "content/queryListContent":
            case "content/queryListTWOContent": {
                String col = q.get("dydzContent.colId");
                boolean withSub = action.equals("content/queryListContent");
                return newsPage(q, n -> col != null && (col.equals(n.getString("colId"))
                        || withSub && col.equals(column(n.getString("colId")).getString("higherId"))));
            }
            case "rss/userRss": {
                List<String> cols = new ArrayList<String>();
                for (JSONObject r : where("rss", r -> r.getString("userId").equals(q.get("dzbUserRss.userId")))) {
                    cols.add(r.getString("rssColumnId"));
                }
                return newsPage(q, n -> cols.contains(n.getString("colId")) || cols.contains(column(n.getString("colId")).getString("higherId")));
            }
            case "content/likeTagContent":
                return newsPage(q, n -> q.has("cityName") && n.getString("tagInfo").contains(q.get("cityName")));
            case "content/searchContent":
                return newsPage(q, n -> q.has("dydzContent.contTitle") && n.getString("contTitle").contains(q.get("dydzContent.contTitle")));
            case "content/queryHitsContent": {
                JSONObject n = find("news", "contId", q.get("dydzContent.contId"));
                if (n == null) {
                    return json(result(1, "文章不存在"));
                }
                JSONObject counts = new JSONObject().fluentPut("contId", n.getString("contId")).fluentPut("hits", n.getIntValue("hits"))
                        .fluentPut("comCount", where("comments", c -> c.getString("contId").equals(n.getString("contId"))).size());
                return json(result(0, "").fluentPut("dydzContent", counts));
            }
            case "content/updateHitsContent": {
                JSONObject n = find("news", "contId", q.get("contId"));
                if (n == null) {
                    return json(result(1, "文章不存在"));
                }
                n.put("hits", n.getIntValue("hits") + 1);
                return json(result(0, "").fluentPut("update_count", n.getIntValue("hits")));
            }
            case "content/queryInfoContent": {
                JSONObject n = find("news", "contId", q.get("contId"));
                return n == null ? text("text/plain", "文章不存在") : Pages.article(news(n), !"0".equals(q.get("showPic")));
            }
            case "rss/queryUserRss": return json(rssList(q.get("dzbUser.id")));
            case "rss/addUserRss":
            case "rss/deleteUserRss":
            case "rss/queryNumRss": return json(subscribe(q, action));
            case "col/queryByIdCol":
            case "col/addCol":
            case "col/delCol":
            case "col/queryAllCol": return json(favourite(q, action));
            case "comment/addComment":
                return json(addComment("comments", q.get("dzbUserComment.userId"), q.get("dzbUserComment.contId"),
                        q.get("dzbUserComment.comCont"), q.get("dzbUserComment.upId"), find("news", "contId", q.get("dzbUserComment.contId"))));
            case "comment/queryContIDComment": {
                List<JSONObject> all = where("comments", c -> c.getString("contId").equals(q.get("dzbUserComment.contId")));
                return json(result(0, "").fluentPut("sumCount", all.size()).fluentPut("commtents", comments(all, "dzbUserComment", q)));
            }
            case "read/saveReview":
                return json(addComment("bookComments", q.get("userId"), q.get("bookId"), q.get("comCont"), q.get("comUp"), find("books", "bookId", q.get("bookId"))));
            case "read/queryReview": {
                List<JSONObject> all = where("bookComments", c -> c.getString("contId").equals(q.get("bookId")));
                return json(result(0, "").fluentPut("dataCount", all.size()).fluentPut("comments", comments(all, "bookComment", q)));
            }
            case "read/readPager": return json(books(q));
            case "read/queryBookByType":
                return json(result(1, "").fluentPut("bookList", page(books(b -> b.getString("bookType").equals(q.get("type"))), q)));
            case "read/relativeBook":
                return json(result(1, "").fluentPut("bookList", page(books(b -> b.getString("bookType").equals(q.get("type"))
                        && !b.getString("bookId").equals(q.get("relative"))), q)));
            case "read/queryBookType":
                return json(q.getInt("type") == 1 ? result(1, "").fluentPut("bookTypes", list("bookTypes")) : result(0, "没有这种分类"));
            case "pay/checkPay":
                return json(result(0, "").fluentPut("status", list("purchases").contains(q.get("bookId") + ":" + q.get("userId")) ? 0 : 1));
            case "read/downloadBook":
            case "read/queryMagazine": return download(q, action.endsWith("downloadBook"));
            case "app/queryLogApp": {
                JSONObject v = (JSONObject) db.getJSONObject("version").clone();
                v.put("loadurl", "http://app.update-service.example/DZBService/app/" + v.getString("filename"));
                return json(result(0, "").fluentPut("versionInfo", v));
            }
            default: return new Reply(404, "text/plain", ("no such action " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- users ----

    static JSONObject user(JSONObject u) {
        JSONObject r = new JSONObject(true);
        for (String f : new String[]{"id", "nickname", "phone", "email", "avatar"}) {
            r.put(f, u.getString(f));
        }
        r.put("status", "0");
        r.put("score", u.getString("score"));
        return r;
    }

    static JSONObject login(Req q) {
        JSONObject u;
        if ("1".equals(q.get("dzbUser.loginType"))) {
            String platform = q.get("dzbUser.platformFlag") + ":" + q.get("dzbUser.platformUserId");
            u = find("users", "platform", platform);
            if (u == null) {
                u = addUser(q.get("dzbUser.nickname"), "", q.get("dzbUser.email"), null, platform);
            }
        } else {
            u = userByLogin(q.has("dzbUser.phone") ? q.get("dzbUser.phone") : q.get("dzbUser.email"));
            if (u == null || !q.has("dzbUser.passwrod") || !q.get("dzbUser.passwrod").equals(u.getString("passwrod"))) {
                return result(1, "用户名或密码错误");
            }
        }
        return result(0, "").fluentPut("dzbUser", user(u));
    }

    static JSONObject register(Req q) {
        if (!q.has("dzbUser.phone") || !q.has("dzbUser.passwrod")) {
            return result(1, "请填写手机号和密码");
        }
        if (userByLogin(q.get("dzbUser.phone")) != null) {
            return result(1, "该手机号已注册");
        }
        JSONObject u = addUser(q.get("dzbUser.nickname"), q.get("dzbUser.phone"), q.get("dzbUser.email"), q.get("dzbUser.passwrod"), null);
        return result(0, "").fluentPut("dzbUser", user(u));
    }

    static JSONObject editUser(Req q, String field) {
        JSONObject u = find("users", "id", q.get("dzbUser.id"));
        if (u == null) {
            return result(1, "该用户不存在");
        }
        if (!q.has("dzbUser." + field)) {
            return result(1, "内容不能为空");
        }
        u.put(field, q.get("dzbUser." + field));
        return result(0, "").fluentPut("dzbUser", user(u));
    }

    // ---- categories and news ----

    static JSONObject column(String clId) {
        JSONObject c = find("categories", "clId", clId);
        return c != null ? c : new JSONObject();
    }

    static List<JSONObject> children(String clId) {
        return where("categories", c -> c.getString("higherId").equals(clId));
    }

    static JSONArray classifies(List<JSONObject> list) {
        JSONArray r = new JSONArray();
        for (JSONObject c : list) {
            JSONObject o = new JSONObject(true);
            for (String f : CLASSIFY_FIELDS) {
                o.put(f, c.getString(f) != null ? c.getString(f) : "");
            }
            r.add(o);
        }
        return r;
    }

    /** One group per top category with its columns (the books group lists the book types), then the subscriptions group. */
    static JSONObject allClassify() {
        JSONArray groups = new JSONArray();
        for (JSONObject root : where("categories", c -> "0".equals(c.getString("higherId")))) {
            for (JSONObject top : children(root.getString("clId"))) {
                List<JSONObject> cols = children(top.getString("clId"));
                if ("337".equals(top.getString("clId"))) {
                    for (int i = 0; i < list("bookTypes").size(); i++) {
                        cols.add(new JSONObject().fluentPut("clId", list("bookTypes").getJSONObject(i).getString("clId"))
                                .fluentPut("clName", list("bookTypes").getJSONObject(i).getString("clName")).fluentPut("higherId", "337"));
                    }
                }
                groups.add(new JSONObject(true).fluentPut("id", top.getIntValue("clId")).fluentPut("name", top.getString("clName"))
                        .fluentPut("classifyList", classifies(cols)));
            }
        }
        groups.add(new JSONObject(true).fluentPut("id", 0).fluentPut("name", "我的订阅").fluentPut("classifyList", new JSONArray()));
        return result(0, "").fluentPut("tempResultList", groups);
    }

    static JSONObject news(JSONObject n) {
        JSONObject r = (JSONObject) n.clone();
        int comments = where("comments", c -> c.getString("contId").equals(n.getString("contId"))).size();
        r.put("contentId", n.getString("contId"));
        r.put("clName", column(n.getString("colId")).getString("clName"));
        r.put("comCount", comments);
        r.put("contCount", comments);
        r.put("imgUrl", "http://app.reader.example/ReaderService/img/news" + n.getString("contId") + ".png");
        return r;
    }

    static Reply newsPage(Req q, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject n : where("news", test)) {
            found.add(news(n));
        }
        JSONArray page = page(found, q);
        return json(result(0, "").fluentPut("ybPage", Math.max(0, q.getInt("beginPage")) + page.size()).fluentPut("contentList", page));
    }

    // ---- subscriptions, favourites, comments ----

    static JSONObject rssList(String userId) {
        return result(0, "").fluentPut("userRssList", new JSONArray(new ArrayList<Object>(where("rss", r -> r.getString("userId").equals(userId)))));
    }

    static JSONObject subscribe(Req q, String action) {
        String userId = q.get("dzbUserRss.userId");
        String col = q.get("dzbUserRss.rssColumnId");
        List<JSONObject> mine = where("rss", r -> r.getString("userId").equals(userId) && r.getString("rssColumnId").equals(col));
        if (action.endsWith("queryNumRss")) {
            return result(0, "").fluentPut("rssStatus", mine.isEmpty() ? 1 : 0);
        }
        if (find("users", "id", userId) == null || find("categories", "clId", col) == null) {
            return result(1, "请先登录");
        }
        if (action.endsWith("deleteUserRss")) {
            list("rss").removeAll(mine);
        } else if (mine.isEmpty()) {
            JSONObject c = column(col);
            list("rss").add(new JSONObject(true).fluentPut("id", nextId()).fluentPut("rssColumnId", col).fluentPut("userId", userId)
                    .fluentPut("clName", c.getString("clName")).fluentPut("clUrl", c.getString("clUrl"))
                    .fluentPut("rssDate", now()).fluentPut("rssReserve", ""));
        }
        return rssList(userId);
    }

    static JSONObject favourite(Req q, String action) {
        String userId = q.get("dzbUserCol.userId");
        String contId = q.get("dzbUserCol.contId");
        if (action.endsWith("delCol")) {
            List<JSONObject> gone = where("favourites", f -> f.getString("id").equals(q.get("dzbUserCol.id")));
            list("favourites").removeAll(gone);
            return result(0, "").fluentPut("count", gone.size());
        }
        if (action.endsWith("queryAllCol")) {
            List<JSONObject> mine = where("favourites", f -> f.getString("userId").equals(userId));
            Collections.reverse(mine);
            return result(0, "").fluentPut("count", mine.size()).fluentPut("dzbUserColList", new JSONArray(new ArrayList<Object>(mine)));
        }
        List<JSONObject> same = where("favourites", f -> f.getString("userId").equals(userId) && f.getString("contId").equals(contId));
        JSONObject n = find("news", "contId", contId);
        if (action.endsWith("addCol") && same.isEmpty()) {
            if (find("users", "id", userId) == null || n == null) {
                return result(1, "请先登录");
            }
            list("favourites").add(new JSONObject(true).fluentPut("id", nextId()).fluentPut("contId", contId)
                    .fluentPut("contTitle", n.getString("contTitle")).fluentPut("colDate", now()).fluentPut("userId", userId));
            return result(0, "添加成功").fluentPut("count", 1);
        }
        return result(0, "").fluentPut("count", same.size());
    }

    static JSONObject addComment(String listName, String userId, String contId, String text, String upId, JSONObject target) {
        JSONObject u = find("users", "id", userId);
        if (u == null) {
            return result(1, "请先登录");
        }
        if (target == null || text == null || text.trim().isEmpty()) {
            return result(1, "评论内容不能为空");
        }
        list(listName).add(new JSONObject(true).fluentPut("id", nextId()).fluentPut("contId", contId).fluentPut("userId", userId)
                .fluentPut("comCont", text).fluentPut("upId", upId == null ? "" : upId).fluentPut("comDate", now())
                .fluentPut("nickName", u.getString("nickname")).fluentPut("userName", u.getString("nickname")));
        return result(0, "评论成功");
    }

    /** A page of top-level comments, newest first, each with all its replies. */
    static JSONArray comments(List<JSONObject> all, String key, Req q) {
        List<JSONObject> levels = new ArrayList<JSONObject>();
        for (JSONObject c : all) {
            if (c.getString("upId").isEmpty()) {
                JSONArray replies = new JSONArray();
                for (JSONObject r : all) {
                    if (r.getString("upId").equals(c.getString("id"))) {
                        replies.add(r);
                    }
                }
                levels.add(0, new JSONObject(true).fluentPut(key, c).fluentPut("childComment", replies));
            }
        }
        return page(levels, q);
    }

    // ---- books ----

    static JSONObject book(JSONObject b) {
        JSONObject r = (JSONObject) b.clone();
        r.remove("text");
        r.remove("chapters");
        r.remove("recommend");
        r.put("bookImg", "http://app.reader.example/ReaderService/img/book" + b.getString("bookId") + ".png");
        r.put("bookSize", bookBytes(b, false).length);
        return r;
    }

    static List<JSONObject> books(Predicate<JSONObject> test) {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject b : where("books", test)) {
            r.add(book(b));
        }
        return r;
    }

    static JSONObject books(Req q) {
        List<JSONObject> recommend = books(b -> b.getBooleanValue("recommend"));
        List<JSONObject> free = books(b -> b.getFloatValue("charge") == 0);
        List<JSONObject> newest = books(b -> true);
        newest.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        switch (q.getInt("selectid")) {
            case 0: return result(1, "").fluentPut("recomment", recommend).fluentPut("free", free).fluentPut("newest", newest);
            case 1: return result(1, "").fluentPut("bookList", page(recommend, q));
            case 2: return result(1, "").fluentPut("bookList", page(free, q));
            case 3: return result(1, "").fluentPut("bookList", page(newest, q));
            case 4: return result(1, "").fluentPut("bookList", books(b -> b.getString("bookId").equals(q.get("bookId"))));
            default: return result(0, "没有这种书单");
        }
    }

    /** A book's text, or a magazine's chapters as JSON; the trial holds the first chapter only. */
    static byte[] bookBytes(JSONObject b, boolean trial) {
        if (b.containsKey("chapters")) {
            JSONArray chapters = b.getJSONArray("chapters");
            return JSON.toJSONString(trial ? chapters.subList(0, 1) : chapters).getBytes(StandardCharsets.UTF_8);
        }
        String text = b.getString("text");
        int second = text.indexOf("\n第", 1);
        return (trial && second > 0 ? text.substring(0, second + 1) : text).getBytes(StandardCharsets.UTF_8);
    }

    static Reply download(Req q, boolean text) {
        JSONObject b = find("books", "bookId", q.get("bookId"));
        if (b == null || text == b.containsKey("chapters")) {
            return new Reply(404, "text/plain", "没有这本书".getBytes(StandardCharsets.UTF_8));
        }
        boolean trial = "1".equals(q.get("testRead"));
        if (!trial) {
            b.put("userId", String.valueOf(b.getIntValue("userId") + 1));
        }
        return new Reply(200, text ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8", bookBytes(b, trial));
    }

    /** The update's file: not an installable package, so the app's own failure path follows. */
    static Reply apk(String name) {
        JSONObject v = db.getJSONObject("version");
        if (!v.getString("filename").equals(name)) {
            return new Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/vnd.android.package-archive", v.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
