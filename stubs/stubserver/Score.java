// Stands in for the score server (http://www.reader.example:81/score/api/Integral/…), its avatar
// upload (http://www.reader-server.example:81/score/Welcome/upload/{userId}, the file then read from
// http://www.newsapp.example:81/score/upload/…) and RongCloud's token API
// (http://api.cn.ronghub.com/user/getToken.json), part of StubServer.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Score {

    /** add/{userId}/{sig}/{type}, myscore/{userId}/{sig}, recordDownload/{deviceId}/{qrId}[/{phone}], getLiveConfig. */
    static JSONObject call(Req q, String what) throws Exception {
        String[] s = q.seg;
        if ("getLiveConfig".equals(what)) {
            return db.getJSONObject("live");
        }
        if ("recordDownload".equals(what)) {
            return firstTime("qr:" + s[5] + ":" + s[6]) ? reply(0, "签到成功", 0) : reply(1, "已签到", 0);
        }
        JSONObject u = s.length > 6 ? find("users", "id", s[5]) : null;
        if (u == null || !s[6].equals(sig(s[5]))) {
            return reply(1, "签名错误", 0);
        }
        int change = 0;
        if ("add".equals(what) && s.length > 7) {
            // login (0) counts once a day, register (2) once, share (1) every time
            String type = s[7];
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if ("1".equals(type) || firstTime("score:" + type + ":" + s[5] + ("0".equals(type) ? ":" + today : ""))) {
                change = db.getJSONObject("scoreRules").getIntValue(type);
            }
            u.put("score", u.getIntValue("score") + change);
        } else if (!"myscore".equals(what)) {
            return reply(1, "没有这个接口", 0);
        }
        return reply(0, u.getString("score"), change);
    }

    /** IntegralEngine's signature: md5(md5(userId + salt) + hour of the day). */
    static String sig(String userId) throws Exception {
        return hex("MD5", hex("MD5", userId + db.getString("signSalt")) + hour());
    }

    static boolean firstTime(String key) {
        return db.getJSONObject("done").put(key, true) == null;
    }

    static JSONObject reply(int status, String msg, int change) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg).fluentPut("change", change);
    }

    static JSONObject upload(Req q, String userId) {
        JSONObject u = find("users", "id", userId);
        byte[] img = q.files.get("upfile");
        if (u == null || img == null) {
            return new JSONObject().fluentPut("error", "1").fluentPut("msg", "上传失败");
        }
        return new JSONObject().fluentPut("error", "0").fluentPut("img", saveAvatar(u, img));
    }

    /** Keeps the picture, served back at /score/upload/… and /dydz/upload/…, and marks it waiting for review. */
    static String saveAvatar(JSONObject u, byte[] img) {
        String path = "/upload/avatar/" + u.getString("id") + ".jpg";
        files.put(path, img);
        u.put("avatar", path);
        u.put("avatar_state", 1);
        return path;
    }

    /** RongCloud checks the request's signature, sha1(secret + nonce + timestamp), and gives the user a token. */
    static JSONObject rongToken(Req q) throws Exception {
        String secret = db.getString("rongSecret");
        String sig = hex("SHA-1", secret + q.headers.get("rc-nonce") + q.headers.get("rc-timestamp"));
        if (!q.has("userId") || !sig.equalsIgnoreCase(q.headers.get("rc-signature"))) {
            return new JSONObject().fluentPut("code", 401).fluentPut("errorMessage", "signature error");
        }
        return new JSONObject(true).fluentPut("code", 200).fluentPut("userId", q.get("userId"))
                .fluentPut("token", hex("SHA-1", secret + ":" + q.get("userId")));
    }
}
