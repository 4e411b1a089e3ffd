/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.map;

/**
 * The replacement server's social side of the main app (a stand-in for the app's server, for tests and
 * local runs): users, follows, the news feeds, favourites, likes, messages and their unread count, reports,
 * and the scanned codes. Object types: 1 plan, 2 museum, 3 event, 4 user, 5 information only, 7 note.
 *
 * me/scancode maps the scanned text to what the app opens ("type" 1 = the object object_type/object_id,
 * 2 = the web page "url", 3 = the AR pack "arlist" to download):
 * a profile code ".../i/USER.UID" opens that user; an invitation ".../plan/invcode/CODE" joins its plan
 * and opens it; a shared plan ".../plan/EVE_ID-PLA_ID" opens the plan; an AR code
 * "http://www.arscan.example/i/TAG" gives the AR pack TAG; any other http(s) address is opened as a page;
 * other text is refused (code 20).
 */
class Social {
    private final StubServer s;
    private final Data data;

    Social(StubServer server) {
        s = server;
        data = s.data;
        s.api("user/getinfo", r -> {
            Data.User me = s.auth(r);
            Data.User u = user(r.i("dest_uid"));
            return map("user", map("uid", u.uid, "count_follower", Data.all(data.follows, f -> f.dest_uid == u.uid).size(),
                    "count_following", Data.all(data.follows, f -> f.uid == u.uid).size(),
                    "count_plan", s.plans.mine(u).size(), "follower", data.following(u.uid, me.uid) ? 1 : 0,
                    "following", data.following(me.uid, u.uid) ? 1 : 0, "gender", u.gender, "star", u.star,
                    "name", u.name, "avatar", u.avatar, "slogan", u.slogan, "citycode", u.citycode));
        });
        s.api("user/getlist", r -> {
            Data.User me = s.auth(r);
            List<Object> out = new ArrayList<>();
            if (r.i("type") == 3) {
                for (Data.User u : StubServer.page(suggested(me, r.i("citycode")), x -> x.uid, r.i("last_id")))
                    out.add(data.userItem(me.uid, u, u.uid));
            } else {
                boolean following = r.i("type") == 1;
                for (Data.Follow f : StubServer.page(Data.all(data.follows, x -> (following ? x.uid : x.dest_uid) == me.uid),
                        x -> x.rel_id, r.i("last_id")))
                    out.add(data.userItem(me.uid, data.user(following ? f.dest_uid : f.uid), f.rel_id));
            }
            return map("userlist", out);
        });
        s.api("me/follow", r -> {
            Data.User me = s.auth(r);
            for (String id : r.s("dest_uids").split(",")) {
                Data.User u = data.user(StubServer.number(id));
                if (u == null || u.uid == me.uid || data.following(me.uid, u.uid)) continue;
                Data.Follow f = new Data.Follow();
                f.rel_id = data.nextId();
                f.uid = me.uid;
                f.dest_uid = u.uid;
                f.date = Data.now();
                data.follows.add(f);
                data.message(u.uid, me.name + " is following you.", 4, me.uid, me.avatar);
            }
            return map("msg", "Followed.");
        });
        s.api("me/unfollow", r -> {
            Data.User me = s.auth(r);
            for (String id : r.s("dest_uids").split(","))
                data.follows.removeIf(f -> f.uid == me.uid && f.dest_uid == StubServer.number(id));
            return map("msg", "Unfollowed.");
        });
        s.api("user/getnewslist", r -> {
            s.auth(r);
            int uid = user(r.i("dest_uid")).uid;
            return map("newslist", news(Data.all(data.news, n -> n.uid == uid), r.i("last_id"), this::newsItem));
        });
        s.api("user/newsfeed", r -> {
            Data.User me = s.auth(r);
            List<Object> feed = news(Data.all(data.news, n -> n.uid == me.uid || data.following(me.uid, n.uid)), r.i("last_id"), this::newsItem);
            List<Object> users = new ArrayList<>();
            if (r.i("last_id") == 0) for (Data.User u : suggested(me, r.i("citycode"))) users.add(data.userItem(me.uid, u, u.uid));
            return map("last_id", feed.isEmpty() ? r.i("last_id") : ((Map<?, ?>) feed.get(feed.size() - 1)).get("news_id"),
                    "userlist", users, "newsfeed", feed);
        });
        s.api("event/newsfeed", r -> {
            s.auth(r);
            int eve_id = r.i("object_id");
            return map("newsfeed", news(Data.all(data.news, n -> n.eve_id == eve_id), r.i("last_id"), n -> {
                Map<String, Object> m = head(n);
                m.put("new_type", n.new_type);
                m.put("pla_id", n.pla_id);
                return m;
            }));
        });
        s.api("me/fav", r -> {
            Data.User me = s.auth(r);
            int type = r.i("object_type"), id = r.i("object_id");
            if (type < 1 || type > 3 || object(type, id) == null) throw new StubServer.Fail(20, "This item no longer exists.");
            if (r.i("method") == 2) data.favs.removeIf(f -> f.uid == me.uid && f.object_type == type && f.object_id == id);
            else fav(me, type, id);
            return map("msg", r.i("method") == 2 ? "Removed from your favourites." : "Added to your favourites.");
        });
        s.api("me/fav2", r -> {
            Data.User me = s.auth(r);
            for (String id : r.s("ids").split(",")) if (data.event(StubServer.number(id)) != null) fav(me, 3, StubServer.number(id));
            return map("msg", "Added to your favourites.");
        });
        s.api("me/getfavlist", r -> {
            Data.User me = s.auth(r);
            List<Object> out = new ArrayList<>();
            for (Data.Fav f : StubServer.page(Data.all(data.favs, x -> x.uid == me.uid), x -> x.fav_id, r.i("last_id"))) {
                String[] o = object(f.object_type, f.object_id);
                out.add(map("fav_id", f.fav_id, "uid", f.uid, "object_id", f.object_id, "object_type", f.object_type,
                        "date", f.date, "title", o[0], "image", o[1]));
            }
            return map("favlist", out);
        });
        s.api("me/like", r -> {
            Data.User me = s.auth(r);
            int type = r.i("object_type"), id = r.i("object_id");
            if (object(type, id) == null || type == 4) throw new StubServer.Fail(20, "This item no longer exists.");
            String key = me.uid + ":" + type + ":" + id;
            int change = r.i("method") == 2 ? (data.likes.remove(key) ? -1 : 0) : (data.likes.add(key) ? 1 : 0);
            Data.Plan p = type == 1 ? data.plan(id) : null;
            Data.Note n = type == 7 ? data.note(id) : null;
            if (type == 2) data.museum(id).count_like += change;
            if (type == 3) data.event(id).count_like += change;
            if (p != null) p.count_like += change;
            if (n != null) n.count_like += change;
            int owner = p != null ? p.uid : n != null ? n.uid : me.uid;
            if (change == 1 && owner != me.uid)
                data.message(owner, me.name + " likes your " + (p != null ? "plan." : "photo."), 1, p != null ? p.pla_id : n.pla_id, me.avatar);
            return map("msg", change < 0 ? "Unliked." : "Liked.");
        });
        s.api("me/getmsglist", r -> {
            Data.User me = s.auth(r);
            List<Object> out = new ArrayList<>();
            for (Data.Message m : StubServer.page(Data.all(data.messages, x -> x.uid == me.uid), x -> x.mes_id, r.i("last_id")))
                out.add(map("mes_id", m.mes_id, "title", m.title, "object_id", m.object_id, "object_type", m.object_type,
                        "image", m.image, "date", m.date));
            return map("msglist", out);
        });
        s.api("me/clearmsg", r -> {
            Data.User me = s.auth(r);
            for (Data.Message m : data.messages) if (m.uid == me.uid) m.read = true;
            return null;
        });
        s.api("me/spamreport", r -> {
            Data.User me = s.auth(r);
            if (r.i("object_type") < 1 || r.i("object_type") > 4 || object(r.i("object_type"), r.i("object_id")) == null)
                throw new StubServer.Fail(20, "This item no longer exists.");
            Data.Report rep = new Data.Report();
            rep.uid = me.uid;
            rep.object_id = r.i("object_id");
            rep.object_type = r.i("object_type");
            rep.type = r.i("type");
            rep.text = r.s("text");
            rep.date = Data.now();
            data.reports.add(rep);
            StubServer.log("report from " + me.uid + " on " + rep.object_type + "/" + rep.object_id + ": " + rep.type + " " + rep.text);
            return map("msg", "Thank you, your report has been sent.");
        });
        s.api("me/scancode", r -> {
            Data.User me = s.auth(r);
            String text = r.s("result").trim();
            Matcher m;
            if ((m = Pattern.compile("/i/USER\\.(\\d+)$").matcher(text)).find())
                return map("type", 1, "object_type", 4, "object_id", user(StubServer.number(m.group(1))).uid);
            if ((m = Pattern.compile("/plan/invcode/(\\d+)$").matcher(text)).find()) {
                Data.Plan p = s.plans.join(me, StubServer.number(m.group(1)));
                if (p == null) throw new StubServer.Fail(20, "This invitation is no longer valid.");
                return map("msg", "You have joined the plan.", "type", 1, "object_type", 1, "object_id", p.pla_id);
            }
            if ((m = Pattern.compile("/plan/\\d+-(\\d+)$").matcher(text)).find() && data.plan(StubServer.number(m.group(1))) != null)
                return map("type", 1, "object_type", 1, "object_id", StubServer.number(m.group(1)));
            if (text.startsWith("http://www.arscan.example/i/")) {
                Map<String, Object> pack = s.arPacks.arlist(text.substring(text.lastIndexOf('/') + 1));
                if (pack == null) throw new StubServer.Fail(20, "This AR code is not known.");
                return map("type", 3, "arlist", pack);
            }
            if (text.matches("https?://\\S+")) return map("type", 2, "url", text);
            throw new StubServer.Fail(20, "This code is not recognised.");
        });
    }

    private Data.User user(int uid) {
        Data.User u = data.user(uid);
        if (u == null) throw new StubServer.Fail(20, "This user no longer exists.");
        return u;
    }

    /** Users of the city (0 = any) with a profile whom the user does not follow yet. */
    private List<Data.User> suggested(Data.User me, int citycode) {
        return Data.all(data.users, u -> u.uid != me.uid && u.name != null && !data.following(me.uid, u.uid)
                && (citycode == 0 || u.citycode == citycode));
    }

    private void fav(Data.User me, int type, int id) {
        if (data.fav(me.uid, type, id) != null) return;
        Data.Fav f = new Data.Fav();
        f.fav_id = data.nextId();
        f.uid = me.uid;
        f.object_type = type;
        f.object_id = id;
        f.date = Data.now();
        data.favs.add(f);
    }

    /** Title and image of an object, or null if there is none. */
    private String[] object(int type, int id) {
        switch (type) {
            case 1:
                Data.Plan p = data.plan(id);
                return p == null ? null : new String[]{data.event(p.eve_id).title, data.event(p.eve_id).image};
            case 2:
                Data.Museum m = data.museum(id);
                return m == null ? null : new String[]{m.title, m.image};
            case 3:
                Data.Event e = data.event(id);
                return e == null ? null : new String[]{e.title, e.image};
            case 4:
                Data.User u = data.user(id);
                return u == null ? null : new String[]{u.name, u.avatar};
            case 7:
                Data.Note n = data.note(id);
                return n == null ? null : new String[]{n.text, n.image};
        }
        return null;
    }

    private List<Object> news(List<Data.News> items, int last_id, Function<Data.News, Map<String, Object>> shape) {
        List<Object> out = new ArrayList<>();
        for (Data.News n : StubServer.page(items, x -> x.news_id, last_id)) out.add(shape.apply(n));
        return out;
    }

    private Map<String, Object> head(Data.News n) {
        Data.User u = data.user(n.uid);
        return map("news_id", n.news_id, "object_id", n.object_id, "object_type", n.object_type, "date", n.date,
                "title", n.title, "uid", n.uid, "brief", n.brief, "image", n.image, "name", u.name, "avatar", u.avatar);
    }

    private Map<String, Object> newsItem(Data.News n) {
        Map<String, Object> m = head(n);
        m.put("style", n.style);
        List<Object> items = new ArrayList<>();
        for (Data.Item i : n.itemlist)
            items.add(map("news_id", n.news_id, "object_id", i.object_id, "object_type", i.object_type, "image", i.image, "brief", i.brief));
        m.put("itemlist", items);
        return m;
    }
}
