/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static stubserver.StubServer.map;

/**
 * The replacement server's endpoints for the stories screens (a stand-in for the app's server, for tests
 * and local runs): home data (categories, museums, featured stories), news, stories by page, tag or museum,
 * the reader's own stories and favourites, e-mail and WeChat accounts, and publishing a story as a zip
 * (info.json, the cover and the page photos); and the nearby search of the Baidu cloud-search stand-in
 * (/cloud/nearby). Their codes: 1 ok, 20 sign-in needed, 100 no such tag or
 * bad data, 112 wrong login, 113 unknown e-mail. A story's sto_likes counts its favourites.
 */
class Stories {
    private static final int PAGE = 10;
    private final StubServer s;
    private final Data data;

    Stories(StubServer server) {
        s = server;
        data = s.data;
        s.client("shmuseum", r -> {
            List<Object> museums = new ArrayList<>();
            for (Data.Museum m : data.museums) {
                Data.City c = Data.find(data.cities, x -> x.code == m.citycode);
                museums.add(map("tid", m.tid, "tag_id", m.tag_id, "tag_title", m.title, "tag_cover", m.cover,
                        "tag_image", m.image, "tag_brief", m.brief, "tag_addr", m.address, "tag_city", c.city,
                        "tag_hits", m.tag_hits, "tag_update", 0, "tag_state", 1, "ca_id", m.ca_id));
            }
            List<Data.Story> top = stories(x -> x.state == 1, Comparator.comparingInt(x -> -x.hits));
            return map("categories_data", map("ver_a", data.stories_ver, "url_a", data.upgrade_url, "about", data.about,
                    "categories", data.categories, "categoriesItems", museums, "stories", items(top.subList(0, Math.min(5, top.size())))));
        });
        s.client("shmuseum/getnews", r -> {
            List<Object> news = new ArrayList<>();
            for (Data.StoryNews n : data.story_news)
                news.add(map("news_id", n.news_id, "news_title", n.title, "news_photo", n.photo, "news_url", s.url() + "/news/" + n.tag_id,
                        "news_date", String.valueOf(n.date), "news_state", 11, "tag_title", n.tag_title));
            return map("data", map("newsitems", news));
        });
        s.client("shmuseum/getstories", r -> {
            if (!r.s("tag_id").isEmpty()) {
                Data.Story st = data.story(r.s("tag_id"));
                if (st == null || st.state != 1) throw new StubServer.Fail(100, "No story has this tag.");
                return map("data", map("categoriesStories", item(st)));
            }
            String museum = r.s("rel_tid");
            Comparator<Data.Story> order = "top".equals(r.s("type")) ? Comparator.comparingInt((Data.Story x) -> -x.likes)
                    .thenComparingInt(x -> -x.hits) : Comparator.comparingLong(x -> -x.date);
            List<Data.Story> all = stories(x -> x.state == 1 && (museum.isEmpty() || museum.equals(x.rel_tid)), order);
            int from = Math.max(0, r.i("_page") - 1) * PAGE;
            return map("data", map("categoriesStories", items(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())))));
        });
        s.client("shmuseum/getmystories", r -> {
            Data.Reader u = reader(r);
            return map("data", map("categoriesStories", items(stories(x -> x.uid == u.uid, Comparator.comparingLong(x -> -x.date)))));
        });
        s.client("shmuseum/getstorypages", r -> {
            Data.Reader u = reader(r);
            Data.Story st = Data.find(data.stories, x -> x.tid.equals(r.s("tid")) && x.uid == u.uid);
            if (st == null) throw new StubServer.Fail(100, "No story of yours has this id.");
            List<Object> pages = new ArrayList<>();
            for (Data.Page p : st.pages)
                pages.add(map("pag_title", p.title, "pag_brief", p.brief, "pag_photo", p.photo, "pag_photo_small", p.photo,
                        "pag_date", p.date * 1000, "pag_level", p.level));
            return map("data", map("categoriesPages", pages));
        });
        s.client("shmuseum/getfav", r -> {
            Data.Reader u = reader(r);
            return map("data", map("categoriesStories", items(stories(x -> faved(u, x), Comparator.comparingLong(x -> -x.date)))));
        });
        s.client("shmuseum/addfav", r -> {
            Data.Reader u = reader(r);
            Data.Story st = story(r);
            if (!faved(u, st)) {
                Data.StoryFav f = new Data.StoryFav();
                f.uid = u.uid;
                f.tag_id = st.tag_id;
                data.story_favs.add(f);
                st.likes++;
            }
            return null;
        });
        s.client("shmuseum/delfav", r -> {
            Data.Reader u = reader(r);
            Data.Story st = story(r);
            if (data.story_favs.removeIf(f -> f.uid == u.uid && f.tag_id.equals(st.tag_id))) st.likes--;
            return null;
        });
        s.client("shmuseum/delstory", r -> {
            Data.Reader u = reader(r);
            Data.Story st = story(r);
            if (st.uid != u.uid) throw new StubServer.Fail(100, "This story is not yours.");
            data.stories.remove(st);
            data.story_favs.removeIf(f -> f.tag_id.equals(st.tag_id));
            return null;
        });
        s.client("shmuseum/getspotinfo", r -> {
            reader(r);
            Data.Museum m = Data.find(data.museums, x -> x.tag_id.equalsIgnoreCase(r.s("tag_id")));
            if (m == null) throw new StubServer.Fail(100, "No place has this tag.");
            return map("data", map("item", map("title", m.title, "brief", m.brief, "image", m.image)));
        });
        s.client("shmuseum/publish", this::publish);
        s.client("app/auth", r -> {
            Data.Reader u;
            if (r.i("type") == 2) {
                String openid = r.s("user");
                if (!openid.startsWith("open_") || !r.s("pass").equals(Accounts.accessToken(openid)))
                    throw new StubServer.Fail(112, "WeChat sign-in failed.");
                u = Data.find(data.readers, x -> openid.equals(x.openid));
                if (u == null) {
                    u = new Data.Reader();
                    u.uid = data.nextId();
                    u.openid = openid;
                    u.name = "WeChat " + openid.substring(5);
                    u.photo = s.url() + "/img/avatar_wechat.png";
                    u.email = "";
                    data.readers.add(u);
                }
            } else {
                if (r.s("user").isEmpty() || r.s("pass").isEmpty()) throw new StubServer.Fail(20, "Please enter your e-mail and password.");
                u = byEmail(r.s("user"));
                if (u == null || !r.s("pass").equals(u.pass)) throw new StubServer.Fail(112, "The e-mail or the password is wrong.");
            }
            return signedIn(u);
        });
        s.client("shmuseum/register", r -> {
            String email = r.s("user").trim();
            if (!email.contains("@") || r.s("pass").isEmpty()) throw new StubServer.Fail(20, "Please enter an e-mail and a password.");
            if (byEmail(email) != null) throw new StubServer.Fail(112, "This e-mail has an account already.");
            Data.Reader u = new Data.Reader();
            u.uid = data.nextId();
            u.email = email;
            u.pass = r.s("pass");
            u.name = email.substring(0, email.indexOf('@'));
            u.photo = s.url() + "/img/avatar_reader.png";
            data.readers.add(u);
            return signedIn(u);
        });
        s.client("shmuseum/resetpwd", r -> {
            Data.Reader u = byEmail(r.s("email"));
            if (u == null) throw new StubServer.Fail(113, "No account has this e-mail.");
            u.pass = StubServer.token().substring(0, 8);
            s.sendCode(u.email, u.pass, "Your new password is " + u.pass);
            return null;
        });
        s.client("shmuseum/logout", r -> {
            reader(r).token = null;
            return null;
        });
        s.raw("/cloud/nearby", this::nearby);
        s.raw("/api/info/image", r -> {
            Data.Story st = data.story(r.s("tag_id"));
            return st == null ? null : s.fetch(st.image);
        });
    }

    /**
     * The Baidu cloud-search stand-in's nearby search: the museums within radius metres of location
     * ("longitude,latitude"), nearest first, page_size of them from page page_index (from 0), each tagged with
     * its category's name. status 0 ok, 2 a location that is no position.
     */
    private Map<String, Object> nearby(StubServer.Req r) {
        String[] at = r.s("location").split(",");
        double lng, lat;
        try {
            lng = Double.parseDouble(at[0]);
            lat = Double.parseDouble(at[1]);
        } catch (RuntimeException e) {
            return map("status", 2, "message", "The location is no position.");
        }
        Map<Data.Museum, Double> distance = new HashMap<>();
        for (Data.Museum m : data.museums) distance.put(m, metres(lat, lng, m.latitude, m.longitude));
        List<Data.Museum> near = Data.all(data.museums, m -> distance.get(m) <= r.i("radius"));
        near.sort(Comparator.comparingDouble(distance::get));
        int size = r.i("page_size") > 0 ? r.i("page_size") : 10, from = Math.min(near.size(), r.i("page_index") * size);
        List<Object> pois = new ArrayList<>();
        for (Data.Museum m : near.subList(from, Math.min(near.size(), from + size))) {
            Data.Category c = Data.find(data.categories, x -> x.ca_id == m.ca_id);
            pois.add(map("title", m.title, "tags", c == null ? "" : c.ca_name, "latitude", m.latitude, "longitude", m.longitude));
        }
        return map("status", 0, "pois", pois);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private Data.Reader byEmail(String email) {
        return Data.find(data.readers, x -> email.trim().equalsIgnoreCase(x.email));
    }

    private Map<String, Object> signedIn(Data.Reader u) {
        if (u.token == null) u.token = StubServer.token();
        return map("uid", u.uid, "token", u.token, "name", u.name, "email", u.email, "photo_normal", u.photo, "photo_small", u.photo);
    }

    /** The stories screens' sign-in check (uid + token): code 20 when it fails. */
    private Data.Reader reader(StubServer.Req r) {
        Data.Reader u = Data.find(data.readers, x -> x.uid == r.i("uid"));
        if (u == null || u.token == null || !u.token.equals(r.s("token"))) throw new StubServer.Fail(20, "Please sign in again.");
        return u;
    }

    private Data.Story story(StubServer.Req r) {
        Data.Story st = data.story(r.s("tag_id"));
        if (st == null) throw new StubServer.Fail(100, "No story has this tag.");
        return st;
    }

    private boolean faved(Data.Reader u, Data.Story st) {
        return Data.find(data.story_favs, f -> f.uid == u.uid && f.tag_id.equals(st.tag_id)) != null;
    }

    private List<Data.Story> stories(Predicate<Data.Story> p, Comparator<Data.Story> order) {
        List<Data.Story> out = Data.all(data.stories, p);
        out.sort(order);
        return out;
    }

    private static Map<String, Object> item(Data.Story st) {
        return map("tid", st.tid, "tag_id", st.tag_id, "tag_title", st.title, "tag_image", st.image, "tag_date", String.valueOf(st.date),
                "sli_author", st.author, "rel_tid", st.rel_tid, "sto_hits", st.hits, "sto_likes", st.likes);
    }

    private static List<Object> items(List<Data.Story> stories) {
        List<Object> out = new ArrayList<>();
        for (Data.Story st : stories) out.add(item(st));
        return out;
    }

    /**
     * Publishes (or republishes, by its tid) the reader's story from the zip: info.json with the story and
     * its pages (pag_photo naming a file of the zip), the page photos, and the cover (the other image).
     */
    private Map<String, Object> publish(StubServer.Req r) throws IOException {
        Data.Reader u = reader(r);
        Map<String, byte[]> files = new HashMap<>();
        if (r.files.containsKey("file")) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.files.get("file")))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) if (!e.isDirectory()) files.put(base(e.getName()), StubServer.readAll(zip));
            }
        }
        if (!files.containsKey("info.json")) throw new StubServer.Fail(100, "The story's package has no info.json.");
        JsonObject info = StubServer.GSON.fromJson(new String(files.remove("info.json"), StandardCharsets.UTF_8), JsonObject.class);
        String tid = string(info, "tid");
        Data.Story st = Data.find(data.stories, x -> x.tid.equals(tid) && x.uid == u.uid);
        if (st == null) {
            st = new Data.Story();
            int id = data.nextId();
            st.tid = "S" + id;
            st.tag_id = "ST." + id;
            st.uid = u.uid;
            st.date = Data.now();
            data.stories.add(st);
        }
        st.title = string(info, "sto_name");
        st.author = string(info, "sto_author");
        st.rel_tid = string(info, "rel_tid");
        st.state = "0".equals(string(info, "sto_state_switch")) ? 0 : 1;
        st.pages = new ArrayList<>();
        JsonArray pages = info.has("pages") ? info.getAsJsonArray("pages") : new JsonArray();
        for (int i = 0; i < pages.size(); i++) {
            JsonObject j = pages.get(i).getAsJsonObject();
            Data.Page p = new Data.Page();
            p.title = string(j, "pag_title");
            p.brief = string(j, "pag_brief");
            p.level = i + 1;
            p.date = j.has("pag_date") ? j.get("pag_date").getAsLong() : Data.now();
            byte[] photo = files.remove(base(string(j, "pag_photo")));
            p.photo = photo == null ? null : s.store(photo, ".jpg");
            st.pages.add(p);
        }
        if (!files.isEmpty()) st.image = s.store(files.values().iterator().next(), ".jpg");
        else if (st.image == null && !st.pages.isEmpty()) st.image = st.pages.get(0).photo;
        return map("data", map("sto_id", string(info, "sto_id"), "tag_id", st.tag_id, "tid", st.tid));
    }

    private static String string(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    private static String base(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
