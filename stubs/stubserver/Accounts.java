/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.map;

/**
 * The replacement server's main app accounts (a stand-in for the app's server, for tests and local runs):
 * SMS codes, register, login, WeChat login, password and profile; and the WeChat sign-in stand-in.
 * An account's state follows what was done: 0 = no password yet, 1 = profile to complete, 11 = ready.
 *
 * The WeChat stand-in derives everything from the code the WeChat client hands the app: for code C,
 * /sns/oauth2/access_token gives access_token "access_C", openid "open_C", unionid "union_C", and
 * /sns/userinfo (for that token and openid) gives nickname "WeChat C", sex 1 and a headimgurl on this server.
 */
class Accounts {
    private final StubServer s;
    private final Data data;
    private final Random random = new Random();
    /** The last SMS code sent to each phone for registering. */
    private final Map<String, String> codes = new HashMap<>();
    /** Name and photo of a WeChat user with no account yet, by unionid, for register to take. */
    private final Map<String, String[]> wechat = new HashMap<>();

    Accounts(StubServer server) {
        s = server;
        data = s.data;
        s.api("me/sendsms", this::sendsms);
        s.api("me/register", this::register);
        s.api("me/login", this::login);
        s.api("me/welogin", this::welogin);
        s.api("me/changepwd", r -> {
            Data.User u = s.auth(r);
            if (r.s("password").isEmpty()) throw new StubServer.Fail(20, "Please enter a password.");
            u.password = r.s("password");
            u.token = StubServer.token();
            return map("msg", "Your password has been saved.", "token", u.token);
        });
        s.api("me/editinfo", r -> {
            Data.User u = s.auth(r);
            if (r.s("name").trim().isEmpty()) throw new StubServer.Fail(20, "Please enter your name.");
            u.name = r.s("name").trim();
            if (r.i("citycode") != 0) u.citycode = r.i("citycode");
            if (r.i("gender") != 0) u.gender = r.i("gender");
            if (r.p.containsKey("slogan")) u.slogan = r.s("slogan");
            if (r.files.containsKey("avatar")) u.avatar = s.store(r.files.get("avatar"), ".jpg");
            return map("msg", "Your profile has been saved.");
        });
        s.raw("/sns/oauth2/access_token", r -> {
            String code = r.s("code");
            if (code.isEmpty()) return map("errcode", 40029, "errmsg", "invalid code");
            return map("access_token", "access_" + code, "expires_in", 7200, "refresh_token", "refresh_" + code,
                    "openid", "open_" + code, "scope", "snsapi_userinfo", "unionid", "union_" + code);
        });
        s.raw("/sns/userinfo", r -> {
            String openid = r.s("openid");
            if (!openid.startsWith("open_") || !r.s("access_token").equals(accessToken(openid)))
                return map("errcode", 40001, "errmsg", "invalid credential");
            String code = openid.substring(5);
            return map("openid", openid, "nickname", "WeChat " + code, "sex", 1, "province", "Shanghai",
                    "city", "Shanghai", "country", "CN", "headimgurl", s.url() + "/img/avatar_wechat.png", "unionid", "union_" + code);
        });
    }

    /** The access token the WeChat stand-in gives with this openid. */
    static String accessToken(String openid) {
        return "access_" + openid.substring(openid.indexOf('_') + 1);
    }

    static int state(Data.User u) {
        if (u.password == null && u.unionid == null) return 0;
        return u.name == null || u.name.isEmpty() || u.avatar == null ? 1 : 11;
    }

    private Data.User byPhone(String phone) {
        return Data.find(data.users, u -> phone.equals(u.phone));
    }

    /** type 1: a code to register with (21 if the phone has an account); type 2: a new password by SMS. */
    private Map<String, Object> sendsms(StubServer.Req r) throws Exception {
        if (!r.s("key").equals(md5("YOUR_SMS_SIGN_SALT" + r.s("mobilephone")))) throw new StubServer.Fail(20, "Invalid request.");
        String phone = r.s("mobilephone").trim();
        if (phone.length() < 5) throw new StubServer.Fail(20, "Please enter a valid phone number.");
        Data.User u = byPhone(phone);
        String code = String.valueOf(100000 + random.nextInt(900000));
        if (r.i("type") == 2) {
            if (u == null) throw new StubServer.Fail(20, "No account uses this phone number.");
            u.password = code;
            s.sendCode(phone, code, "Your new password is " + code);
            return map("msg", "A new password has been sent to " + phone + " by SMS.");
        }
        if (u != null) throw new StubServer.Fail(21, "This phone number is already registered. Please sign in.");
        codes.put(phone, code);
        s.sendCode(phone, code, "Your verification code is " + code);
        return map("msg", "The verification code has been sent to " + phone + ".");
    }

    private Map<String, Object> register(StubServer.Req r) {
        String phone = r.s("mobilephone").trim();
        if (byPhone(phone) != null) throw new StubServer.Fail(21, "This phone number is already registered. Please sign in.");
        if (!r.s("authcode").trim().equals(codes.get(phone))) throw new StubServer.Fail(20, "The verification code is wrong.");
        codes.remove(phone);
        Data.User u = new Data.User();
        u.uid = data.nextId();
        u.phone = phone;
        u.date = Data.now();
        if (!r.s("unionid").isEmpty()) {
            u.unionid = r.s("unionid");
            String[] w = wechat.remove(u.unionid);
            if (w != null) {
                u.name = w[0];
                u.avatar = w[1];
            }
        }
        data.users.add(u);
        return signedIn(u);
    }

    private Map<String, Object> login(StubServer.Req r) {
        Data.User u = byPhone(r.s("username").trim());
        if (u == null || u.password == null || !u.password.equals(r.s("password")))
            throw new StubServer.Fail(20, "The phone number or the password is wrong.");
        if (!r.s("unionid").isEmpty()) u.unionid = r.s("unionid");
        return signedIn(u);
    }

    /** uid 0 (and the WeChat name and photo kept for register) when no account has this unionid. */
    private Map<String, Object> welogin(StubServer.Req r) {
        String unionid = r.s("unionid");
        if (unionid.isEmpty()) throw new StubServer.Fail(20, "WeChat sign-in failed.");
        Data.User u = Data.find(data.users, x -> unionid.equals(x.unionid));
        if (u != null) return signedIn(u);
        wechat.put(unionid, new String[]{r.s("name"), r.s("photo")});
        return map("uid", 0, "state", 0, "token", "", "citycode", 21, "citylist", data.cities);
    }

    /** A signed-in answer; the account keeps its token until the password changes. */
    private Map<String, Object> signedIn(Data.User u) {
        if (u.token == null) u.token = StubServer.token();
        return map("token", u.token, "uid", u.uid, "state", state(u), "citycode", u.citycode, "citylist", data.cities,
                "count_newmsg", data.unread(u.uid));
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
