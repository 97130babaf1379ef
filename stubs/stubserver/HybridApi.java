// Stands in for the hybrid generation's API (https://newsreader.example/dydz/api/client/v1/App/…),
// part of StubServer. Replies are {code, msg, results}; code 200 is success.
package stubserver;

import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class HybridApi {

    static JSONObject call(Req q, String what) {
        String[] s = q.seg;
        JSONObject u;
        switch (what) {
            case "splashInfo":
                return ok(db.getJSONObject("splash"));
            case "login":
                u = find("users", "phone", q.get("phone"));
                if (u == null || !q.has("pwd") || !q.get("pwd").equals(u.getString("passwrod"))) {
                    return code(400, "手机号或密码错误");
                }
                return ok(session(u));
            case "thirdLogin": {
                if (!q.has("openid")) {
                    return code(400, "登录失败");
                }
                String platform = "h5:" + q.get("type") + ":" + q.get("openid");
                u = find("users", "platform", platform);
                return ok(session(u != null ? u : addUser(q.get("nickname"), "", "", null, platform)));
            }
            case "sendValicode":
                sendCode(s[7]);
                return ok(true);
            case "registry":
            case "resetPwd": {
                String phone = q.get("phone");
                if (!q.has("valicode") || !q.get("valicode").equals(db.getJSONObject("sms").getString(phone))) {
                    return code(400, "验证码错误");
                }
                if (!q.has("pwd")) {
                    return code(400, "请输入密码");
                }
                u = find("users", "phone", phone);
                if ("registry".equals(what)) {
                    if (u != null) {
                        return code(400, "该手机号已注册");
                    }
                    u = addUser(q.get("nickname"), phone, "", q.get("pwd"), null);
                } else if (u == null) {
                    return code(400, "该手机号未注册");
                } else {
                    u.put("passwrod", q.get("pwd"));
                }
                db.getJSONObject("sms").remove(phone);
                return ok(avatar(u));
            }
            case "avatarInfo":
            case "upavatar":
                u = find("users", "id", db.getJSONObject("tokens").getString(s[7]));
                if (u == null) {
                    return code(401, "请先登录");
                }
                if ("avatarInfo".equals(what)) {
                    return ok(avatar(u));
                }
                if (q.files.get("userfile") == null) {
                    return code(400, "上传失败");
                }
                Score.saveAvatar(u, q.files.get("userfile"));
                return ok(true);
            default:
                return code(404, "没有这个接口");
        }
    }

    static JSONObject avatar(JSONObject u) {
        String avatar = u.getString("avatar");
        return new JSONObject(true).fluentPut("avatar", avatar == null ? "" : "https://newsreader.example/dydz" + avatar)
                .fluentPut("avatar_state", u.getIntValue("avatar_state"));
    }

    static JSONObject session(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        db.getJSONObject("tokens").put(token, u.getString("id"));
        return avatar(u).fluentPut("token", token);
    }

    static JSONObject ok(Object results) {
        return code(200, "ok").fluentPut("results", results);
    }

    static JSONObject code(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }
}
