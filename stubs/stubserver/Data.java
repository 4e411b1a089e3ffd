/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The records of the replacement server (a stand-in for the app's server, for tests and local runs), kept
 * in memory. They are loaded from seed.json, where "{url}" stands for the server's own address, every
 * "date" is a day offset from the moment the server starts (-2 = two days ago) and an event's "start" and
 * "end" are day offsets from today. Ids made at run time count on from 1000, so new records come first
 * in the lists that page by descending id.
 */
class Data {
    static class Dated { long date; }

    // main app
    static class City { String city; int code, state; }
    static class Museum {
        int mus_id, ca_id, citycode, count_like, count_pageview, tag_hits;
        String tid, tag_id, title, brief, address, image, cover;
        double latitude, longitude;
    }
    static class Event {
        int eve_id, eve_type, mus_id, start, end, start_date, end_date, count_like, count_pageview;
        boolean recommended;
        String title, brief, image;
    }
    static class User extends Dated {
        int uid, gender, citycode = 21, star;
        String phone, password, name, avatar, slogan, unionid, token, pushid;
    }
    static class Follow extends Dated { int rel_id, uid, dest_uid; }
    static class Plan extends Dated {
        int pla_id, uid, eve_id, schedule_date, pla_private, pla_closed, count_like, count_pageview;
        Integer schedule;
    }
    static class Member extends Dated { int gro_id, pla_id, uid, gro_state; }
    static class Note extends Dated { int not_id, pla_id, uid, count_like, count_pageview; String text, image; }
    static class Item { int object_id, object_type; String image, brief; }
    static class News extends Dated {
        int news_id, uid, object_id, object_type, style, eve_id, pla_id, new_type;
        String title, brief, image;
        List<Item> itemlist = new ArrayList<>();
    }
    static class Fav extends Dated { int fav_id, uid, object_id, object_type; }
    static class Message extends Dated { int mes_id, uid, object_id, object_type; boolean read; String title, image; }
    static class Order extends Dated {
        int ord_id, uid, pla_id, ord_type, ord_state, ord_number, ord_count;
        String ord_data = "";
    }
    static class InvCode { int invcode, pla_id; long expdate; }
    static class Report extends Dated { int uid, object_id, object_type, type; String text; }
    static class Banner { String image, url; }

    // stories screens
    static class Category { int ca_id; String ca_name, ca_image; }
    static class Reader { int uid; String email, pass, name, photo, openid, token; }
    static class Page extends Dated { int level; String title, brief, photo; }
    static class Story extends Dated {
        int uid, state, hits, likes;
        String tid, tag_id, rel_tid, title, image, author;
        List<Page> pages = new ArrayList<>();
    }
    static class StoryFav { int uid; String tag_id; }
    static class StoryNews extends Dated { int news_id; String tag_id, title, photo, tag_title; }
    static class WebPage { String tag_id, title, text; }

    // AR content
    static class ArTarget { String name, url, url_label; int media, autolock, transparent, animation; float scale = 1; }
    static class ArPack { String tag, name, brief, image; int ver, days; List<ArTarget> targets; }

    int app_ver, stories_ver;
    String client_id, store_url, order_url, upgrade_url, about;
    Banner banner;
    List<City> cities;
    List<Museum> museums;
    List<Event> events;
    List<User> users;
    List<Follow> follows;
    List<Plan> plans;
    List<Member> members;
    List<Note> notes;
    List<News> news;
    List<Fav> favs;
    List<Message> messages;
    Set<String> likes = new HashSet<>();
    List<Order> orders = new ArrayList<>();
    List<InvCode> invcodes = new ArrayList<>();
    List<Report> reports = new ArrayList<>();
    List<Category> categories;
    List<Reader> readers;
    List<Story> stories;
    List<StoryFav> story_favs;
    List<StoryNews> story_news;
    List<WebPage> pages;
    List<ArPack> arpacks;
    private int seq = 1000;

    static Data load(String url) throws IOException {
        String text = new String(StubServer.resource("seed.json"), StandardCharsets.UTF_8).replace("{url}", url);
        Data d = StubServer.GSON.fromJson(text, Data.class);
        long now = now();
        for (List<? extends Dated> list : Arrays.asList(d.users, d.follows, d.plans, d.members, d.notes, d.news,
                d.favs, d.messages, d.stories, d.story_news)) {
            for (Dated x : list) x.date = now + x.date * 86400;
        }
        for (Story s : d.stories) for (Page p : s.pages) p.date = now + p.date * 86400;
        for (Event e : d.events) {
            e.start_date = day(e.start);
            e.end_date = day(e.end);
        }
        for (Plan p : d.plans) p.schedule_date = p.schedule == null ? 0 : day(p.schedule);
        return d;
    }

    /** Epoch seconds (read from the JDK clock, not the one Robolectric runs for the app). */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    /** yyyyMMdd of today plus the given days. */
    static int day(int offset) {
        return Integer.parseInt(LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    int nextId() {
        return ++seq;
    }

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> all(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    User user(int uid) { return find(users, u -> u.uid == uid); }
    Museum museum(int id) { return find(museums, m -> m.mus_id == id); }
    Event event(int id) { return find(events, e -> e.eve_id == id); }
    Plan plan(int id) { return find(plans, p -> p.pla_id == id); }
    Note note(int id) { return find(notes, n -> n.not_id == id); }
    Member member(int pla_id, int uid) { return find(members, m -> m.pla_id == pla_id && m.uid == uid); }
    Story story(String tag_id) { return find(stories, s -> s.tag_id.equalsIgnoreCase(tag_id)); }

    boolean following(int uid, int dest_uid) {
        return find(follows, f -> f.uid == uid && f.dest_uid == dest_uid) != null;
    }

    Fav fav(int uid, int object_type, int object_id) {
        return find(favs, f -> f.uid == uid && f.object_type == object_type && f.object_id == object_id);
    }

    boolean liked(int uid, int object_type, int object_id) {
        return likes.contains(uid + ":" + object_type + ":" + object_id);
    }

    /** A user as the app's lists show one, seen by the viewer. */
    Map<String, Object> userItem(int viewer, User u, int rel_id) {
        return StubServer.map("uid", u.uid, "name", u.name, "slogan", u.slogan, "avatar", u.avatar, "date", u.date,
                "following", following(viewer, u.uid) ? 1 : 0, "rel_id", rel_id);
    }

    int unread(int uid) {
        return all(messages, m -> m.uid == uid && !m.read).size();
    }

    void message(int uid, String title, int object_type, int object_id, String image) {
        Message m = new Message();
        m.mes_id = nextId();
        m.uid = uid;
        m.title = title;
        m.object_type = object_type;
        m.object_id = object_id;
        m.image = image;
        m.date = now();
        messages.add(m);
    }

    /** A news feed entry of style 1 (one item) about a plan: made when a plan is created or a note added. */
    void news(User u, Plan p, int new_type, String title, String brief, String image) {
        News n = new News();
        n.news_id = nextId();
        n.uid = u.uid;
        n.object_type = 1;
        n.object_id = p.pla_id;
        n.pla_id = p.pla_id;
        n.eve_id = p.eve_id;
        n.style = 1;
        n.new_type = new_type;
        n.title = title;
        n.brief = brief;
        n.image = image;
        n.date = now();
        Item i = new Item();
        i.object_type = 1;
        i.object_id = p.pla_id;
        i.image = image;
        i.brief = brief;
        n.itemlist.add(i);
        news.add(n);
    }
}
