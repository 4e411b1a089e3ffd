/*
 * Builds the form parameter sets the app sends to its servers, one static builder per call, and
 * does no sending itself. Nearly every builder starts from one of two base methods: PrepareParams
 * adds a fixed app id and the device locale, and PrepareParamsWithToken adds the stored uid and
 * token on top. The builders then add their own fields. The two builders at the end of the WeChat
 * section start from an empty RequestParams instead. The only shared state is what Preference
 * holds, which is read each time a builder runs. Each call returns a new object that the caller
 * owns.
 */
package com.landevia.shmuseum.helper.network;

import android.content.Context;

import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Locale;

/**
 * All possible requests
 */

public class Requests {

    /**
     * Each call returns a new object, so a caller can add or overwrite fields without affecting
     * any other request.
     */
    public static RequestParams PrepareParams() {
        RequestParams params = new RequestParams();
        // This fixed app id goes unchanged on every call built from PrepareParams, directly or
        // through PrepareParamsWithToken.
        params.put("app_id", "170301");
        // Locale.toString joins language and country with an underscore, so a US English device
        // sends "en_US" and a language-only locale sends just "en". The value follows the device
        // setting at the moment the builder runs.
        params.put("lang", Locale.getDefault().toString());
        return params;
    }

    /**
     * The stored identity is read on every call rather than cached, so a request built right after
     * login or logout already carries the new uid and token.
     */
    public static RequestParams PrepareParamsWithToken(Context c) {
        RequestParams params = PrepareParams();
        // The defaults passed are 0 and an empty string, so with nothing stored the request
        // carries uid "0" and an empty token.
        Integer uid = Preference.getPref(c, Constants.PREF_UID, 0);
        String token = Preference.getPref(c, Constants.PREF_TOKEN, "");
        // The uid is sent as decimal text, so a stored 1024 becomes "1024".
        params.put("uid", String.valueOf(uid));
        params.put("token", token);
        return params;
    }
    
    // Me APIs
    public static RequestParams params_me_sendsms(Context c, String mobilephone, String type) {
        // This builder starts from PrepareParams, not the token variant, so no uid or token is
        // sent. The register, login and welogin builders do the same.
        RequestParams params = PrepareParams();
        params.put("type", type);
        params.put("mobilephone", mobilephone);

        // Request signature: MD5 of the salt followed by the phone number
        String sign = Common.MD5("YOUR_SMS_SIGN_SALT" + mobilephone);
        // Only the phone number goes into the signature, so two requests for the same number with
        // different type values carry the same key.
        params.put("key", sign);

        return params;
    }

    /**
     * The auth code, phone number and unionid are passed through as given, with no checks here.
     */
    public static RequestParams params_me_register(Context c, String authcode, String mobilephone, String unionid) {
        RequestParams params = PrepareParams();
        params.put("authcode", authcode);
        params.put("mobilephone", mobilephone);
        params.put("unionid", unionid);
        return params;
    }

    /**
     * The username, password and unionid are added exactly as the caller supplies them.
     */
    public static RequestParams params_me_login(Context c, String username, String password, String unionid) {
        RequestParams params = PrepareParams();
        params.put("username", username);
        params.put("password", password);
        params.put("unionid", unionid);
        return params;
    }

    /**
     * The argument order (unionid, openid, name, photo) differs from the order the fields are put.
     * The form is keyed by name, so only the caller's argument order matters.
     */
    public static RequestParams params_me_welogin(Context c, String unionid, String openid, String name, String photo) {
        RequestParams params = PrepareParams();
        params.put("openid", openid);
        params.put("name", name);
        params.put("unionid", unionid);
        params.put("photo", photo);
        return params;
    }

    /**
     * The name and citycode fields are always put. Gender and slogan are put only when non-null
     * and non-empty, so an empty string leaves the field out of the request instead of sending a
     * blank.
     */
    public static RequestParams params_me_editinfo(Context c, String name, String gender, String slogan, String citycode, File file) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("name", name);
        params.put("citycode", citycode);
        if (gender != null && gender.length() > 0) params.put("gender", gender);
        if (slogan != null && slogan.length() > 0) params.put("slogan", slogan);
        // The avatar is attached only for a non-null file. In the loopj library, putting a File
        // throws FileNotFoundException when the file cannot be found. That exception is caught
        // here, and the request then goes out without the avatar.
        if (file != null) try {
            params.put("avatar", file);
        } catch (Exception e) {

        }
        return params;
    }

    /**
     * The password and type are sent together, so the caller chooses the type that matches the
     * password being set.
     */
    public static RequestParams params_me_changepwd(Context c, String password, String type) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("password", password);
        params.put("type", type);
        return params;
    }

    /**
     * The fav, plan and msg list builders here build identical parameter sets. Each sends last_id
     * as the caller passes it, so the caller decides which page is requested.
     */
    public static RequestParams params_me_getfavlist(Context c, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("last_id", last_id);
        return params;
    }
    public static RequestParams params_me_getplanlist(Context c, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("last_id", last_id);
        return params;
    }
    public static RequestParams params_me_getmsglist(Context c, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("last_id", last_id);
        return params;
    }

    /**
     * The contact list travels as one string, and the caller chooses how it is joined.
     */
    public static RequestParams params_me_getcontactlist(Context c, String contactlist) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("contactlist", contactlist);
        return params;
    }

    /**
     * This is the widest set the class builds: identity plus city, a fixed "android" os value, the
     * app's version code and the stored push id.
     */
    public static RequestParams params_me_entry(Context c) {
        RequestParams params = PrepareParamsWithToken(c);
        // The city code falls back to 21 when none is stored. The same expression is repeated in
        // the user, event, museum and clue list builders, so a change to this default has to be
        // made in each of them.
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        params.put("os", "android");
        // The version code from Common.getVersionCode is sent as text.
        params.put("ver", String.valueOf(Common.getVersionCode(c)));
        // The push id defaults to an empty string, so a device without a stored id sends an empty
        // pushid field rather than omitting it.
        params.put("pushid", Preference.getPref(c, Constants.PREF_PUSH_ID, ""));
        return params;
    }
    
    /**
     * Only identity fields are sent; params_me_yzlogin builds the same set.
     */
    public static RequestParams params_me_clearmsg(Context c) {
        return PrepareParamsWithToken(c);
    }

    // User APIs
    public static RequestParams params_user_getinfo(Context c, String dest_uid) {
        // The dest_uid field names the user being viewed, while uid from the base stays the
        // caller's own id.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("dest_uid", dest_uid);
        return params;
    }

    /**
     * Paging works through last_id as in the other list builders, scoped here to dest_uid.
     */
    public static RequestParams params_user_getnewslist(Context c, String dest_uid, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("dest_uid", dest_uid);
        params.put("last_id", last_id);
        return params;
    }

    /**
     * This builder and params_user_newsfeed produce the same fields; only the server call they are
     * paired with differs.
     */
    public static RequestParams params_user_getlist(Context c, String type, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("type", type);
        params.put("last_id", last_id);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        return params;
    }

    public static RequestParams params_user_newsfeed(Context c, String type, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("type", type);
        params.put("last_id", last_id);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        return params;
    }

    // Event APIs
    public static RequestParams params_event_getlist(Context c, String type, String day, String object_id) {
        // The type, day and object_id fields are put even when null or empty, so the caller passes
        // whichever filters apply.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("type", type);
        params.put("day", day);
        params.put("object_id", object_id);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        return params;
    }

    /**
     * The coordinates are sent as the caller's strings, unformatted, and the stored city code goes
     * with them.
     */
    public static RequestParams params_event_getlistbylocation(Context c, String latitude, String longitude) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        return params;
    }

    /**
     * The keyword is sent as typed, together with the stored city code.
     */
    public static RequestParams params_event_search(Context c, String keyword) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        params.put("keyword", keyword);
        return params;
    }

    /**
     * Only object_id is added; the museum and plan info builders below have the same shape.
     */
    public static RequestParams params_event_getinfo(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    // Museum APIs
    public static RequestParams params_museum_getlist(Context c) {
        // The stored city code is the only field beyond identity.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        return params;
    }

    public static RequestParams params_museum_getinfo(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    // Connection APIs
    public static RequestParams params_me_follow(Context c, String mobilephone, String dest_uids) {
        // Follow sends both a phone number and dest_uids, while unfollow sends dest_uids only. A
        // follow by phone number or by user ids shares this one builder.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("mobilephone", mobilephone);
        params.put("dest_uids", dest_uids);
        return params;
    }

    public static RequestParams params_me_unfollow(Context c, String dest_uids) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("dest_uids", dest_uids);
        return params;
    }

    // Interaction APIs
    public static RequestParams params_me_like(Context c, String object_id, String object_type, String method) {
        // The like and fav builders produce the same three fields; method carries the caller's
        // choice of action on the object.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("object_type", object_type);
        params.put("method", method);
        return params;
    }

    public static RequestParams params_me_fav(Context c, String object_id, String object_type, String method) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("object_type", object_type);
        params.put("method", method);
        return params;
    }

    /**
     * Unlike params_me_fav, this variant takes an ids string and no object_type, so one request
     * can cover several entries.
     */
    public static RequestParams params_me_fav2(Context c, String ids, String method) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("ids", ids);
        params.put("method", method);
        return params;
    }

    /**
     * The comment text is sent as given, with no length or emptiness check here.
     */
    public static RequestParams params_me_postcomment(Context c, String object_id, String text) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("text", text);
        return params;
    }

    public static RequestParams params_me_delcomment(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    /**
     * Comment paging uses last_id, scoped to the object_id.
     */
    public static RequestParams params_me_getcommentlist(Context c, String object_id, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("last_id", last_id);
        return params;
    }

    // Plan APIs
    public static RequestParams params_plan_create(Context c, String object_id, String schedule_date, String isPrivate) {
        // The Java argument isPrivate is sent under the lowercase key "isprivate". The server
        // reads that key, not the argument name.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("schedule_date", schedule_date);
        params.put("isprivate", isPrivate);
        return params;
    }

    /**
     * This builder sends the same fields as create plus "isclosed", and all of them are always
     * present, so the caller must pass the current values for fields it does not mean to change.
     */
    public static RequestParams params_plan_update(Context c, String object_id, String schedule_date, String isPrivate, String isClosed) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("schedule_date", schedule_date);
        params.put("isprivate", isPrivate);
        params.put("isclosed", isClosed);
        return params;
    }

    public static RequestParams params_plan_remove(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    public static RequestParams params_plan_getinvcode(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    /**
     * The invitation code is the only field beyond identity; no object_id is sent.
     */
    public static RequestParams params_plan_checkinvcode(Context c, String invcode) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("invcode", invcode);
        return params;
    }

    public static RequestParams params_plan_getlist(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    /**
     * The image is attached the same way as the avatar in params_me_editinfo: only for a non-null
     * file, and dropped silently if put throws.
     */
    public static RequestParams params_plan_addnote(Context c, String object_id, String text, File file) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("text", text);
        if (file != null) try {
            params.put("image", file);
        } catch (Exception e) {

        }
        return params;
    }

    /**
     * pla_id comes first in the arguments but object_id is put first. Callers must keep the
     * argument order (pla_id, object_id), since both are plain strings and a swap would not be
     * caught.
     */
    public static RequestParams params_plan_delnote(Context c, String pla_id, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("pla_id", pla_id);
        return params;
    }

    /**
     * This builder takes the same argument order as params_plan_delnote, with the new text added.
     */
    public static RequestParams params_plan_editnote(Context c, String pla_id, String object_id, String text) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("pla_id", pla_id);
        params.put("text", text);
        return params;
    }

    public static RequestParams params_plan_getinfo(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    /**
     * The user and note list builders share one shape: object_id plus last_id for paging.
     */
    public static RequestParams params_plan_getuserlist(Context c, String object_id, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("last_id", last_id);
        return params;
    }

    public static RequestParams params_plan_getnotelist(Context c, String object_id, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("last_id", last_id);
        return params;
    }

    /**
     * The type field tells the server what change to make for dest_uid within the plan.
     */
    public static RequestParams params_plan_edituser(Context c, String object_id, String dest_uid, String type) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("dest_uid", dest_uid);
        params.put("type", type);
        return params;
    }

    // Clue APIs
    public static RequestParams params_clue_getlist(Context c) {
        // The stored city code is the only field beyond identity.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        return params;
    }

    // Report APIs
    public static RequestParams params_me_spamreport(Context c, String object_id, String object_type, String type, String text) {
        // Four caller-supplied fields are sent as given, with object_type naming the kind of
        // object reported.
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("object_type", object_type);
        params.put("type", type);
        params.put("text", text);
        return params;
    }
    
    // WeChat APIs
    public static RequestParams params_wechat_login(Context c, String code) {
        // This builder starts from an empty RequestParams, so no app id, lang, uid or token is
        // sent. The keys follow the OAuth 2.0 authorization-code exchange, with the code from the
        // caller.
        RequestParams params = new RequestParams();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        return params;
    }

    public static RequestParams params_wechat_getuserinfo(Context c, String access_token, String openid) {
        // This builder also starts empty; it carries only the access token and openid returned by
        // the exchange above.
        RequestParams params = new RequestParams();
        params.put("access_token", access_token);
        params.put("openid", openid);
        return params;
    }

    public static RequestParams params_me_scancode(Context c, String data) {
        RequestParams params = PrepareParamsWithToken(c);
        // The scanned data goes under the key "result", not under the argument's name.
        params.put("result", data);
        return params;
    }

    /**
     * The feed for one object pages with last_id like the other list builders.
     */
    public static RequestParams params_event_newsfeed(Context c, String object_id, String last_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("last_id", last_id);
        return params;
    }

    /**
     * Check and delete send the same fields; only the paired server call differs.
     */
    public static RequestParams params_plan_checkorder(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    public static RequestParams params_plan_delorder(Context c, String object_id) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        return params;
    }

    /**
     * The type field picks the kind of order created for the object.
     */
    public static RequestParams params_plan_createorder(Context c, String object_id, String type) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("type", type);
        return params;
    }

    /**
     * The note list travels as one string built by the caller.
     */
    public static RequestParams params_plan_submitorder(Context c, String object_id, String notelist) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("object_id", object_id);
        params.put("notelist", notelist);
        return params;
    }

    /**
     * Only identity fields are sent, the same set as params_me_clearmsg.
     */
    public static RequestParams params_me_yzlogin(Context c) {
        return PrepareParamsWithToken(c);
    }

    /**
     * Two text tags are sent with the optional file, which goes under the key "arp_video".
     */
    public static RequestParams params_arphoto_make(Context c, String arp_tag, String not_id, File file) {
        RequestParams params = PrepareParamsWithToken(c);
        params.put("arp_tag", arp_tag);
        params.put("not_id", not_id);
        // The file is attached only when non-null, and if put throws, the request is built without
        // arp_video, as in the other file builders.
        if (file != null) try {
            params.put("arp_video", file);
        } catch (Exception e) {

        }
        return params;
    }
}
