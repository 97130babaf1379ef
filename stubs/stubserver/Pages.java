// Stands in for the web pages the app shows: the hybrid tabs (https://newsreader.example/dydz/h5/…
// and pad/…), the native article page (…/content/queryInfoContent.action), the live page and the
// native score page, part of StubServer. Each page is written from the stored news, books and users.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pages {

    /** /dydz/{h5|pad}/Home[/origin|/dynamic|/article/{contId}], /dydz/{h5|pad}/Book, /dydz/{h5|pad}/My. */
    static Reply page(Req q) {
        String[] s = q.seg;
        String what = s.length > 3 ? s[3] : "";
        StringBuilder body = new StringBuilder("<ul>");
        if ("Home".equals(what) && s.length > 5 && "article".equals(s[4])) {
            JSONObject n = find("news", "contId", s[5]);
            return n == null ? text("text/plain", "文章不存在") : article(ReaderService.news(n), true);
        } else if ("Home".equals(what)) {
            for (Object n : list("news")) {
                String id = ((JSONObject) n).getString("contId");
                body.append("<li><a href=\"/dydz/").append(s[2]).append("/Home/article/").append(id).append("\">")
                        .append(((JSONObject) n).getString("contTitle")).append("</a></li>");
            }
        } else if ("Book".equals(what)) {
            for (Object o : list("books")) {
                JSONObject b = (JSONObject) o;
                body.append("<li>").append(b.getString("bookName")).append(" ").append(b.getString("author")).append(" ")
                        .append(b.getFloatValue("charge") > 0 ? "￥" + b.getString("charge") : "免费").append("</li>");
            }
        } else if ("My".equals(what)) {
            Matcher m = Pattern.compile("token=([^;]+)").matcher(String.valueOf(q.headers.get("cookie")));
            JSONObject u = m.find() ? find("users", "id", db.getJSONObject("tokens").getString(m.group(1))) : null;
            body.append(u == null ? "<li>未登录</li>" : "<li>" + u.getString("nickname") + "</li><li>积分 " + u.getIntValue("score") + "</li>");
        } else {
            return new Reply(404, "text/plain", new byte[0]);
        }
        return html(String.join("/", Arrays.copyOfRange(s, 3, s.length)), body.append("</ul>").toString());
    }

    /** The article page: defines edit_font_size(n); its column link calls AndroidObj.clickOnAndroid(). */
    static Reply article(JSONObject n, boolean showPic) {
        StringBuilder body = new StringBuilder("<h3>").append(n.getString("contTitle")).append("</h3><p>")
                .append("<a href=\"javascript:AndroidObj.clickOnAndroid()\">").append(n.getString("clName")).append("</a> 点击 ")
                .append(n.getIntValue("hits")).append("</p>");
        if (showPic) {
            body.append("<img src=\"").append(n.getString("imgUrl")).append("\"/>");
        }
        for (String para : n.getString("contContent").split("\n")) {
            body.append("<p>").append(para).append("</p>");
        }
        return html(n.getString("contTitle"), body.toString());
    }

    /** The native score page, /score/Welcome/myscore/{userId}/{sig}: the user's nickname and score. */
    static Reply score(String userId, String sig) throws Exception {
        JSONObject u = find("users", "id", userId);
        if (u == null || !sig.equals(Score.sig(userId))) {
            return html("我的积分", "<p>签名错误</p>");
        }
        return html("我的积分", "<p>" + u.getString("nickname") + "</p><p>积分 " + u.getIntValue("score") + "</p>");
    }

    static Reply live(String room) {
        JSONObject live = db.getJSONObject("live");
        return html(live.getString("name"), "<p>" + live.getString("name") + " 房间 " + room + "</p>");
    }

    static Reply html(String title, String body) {
        return text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function edit_font_size(n){document.body.style.fontSize=(12+2*n)+'px';}</script></head><body>"
                + body + "</body></html>");
    }
}
