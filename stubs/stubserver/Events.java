/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import static stubserver.StubServer.map;

/**
 * The replacement server's events and museums for the main app (a stand-in for the app's server, for tests
 * and local runs): the home entry, events by day and city, search, the clue cards, event and museum pages.
 * An event runs from start_date to end_date (yyyyMMdd); its label ("type") follows today's date.
 */
class Events {
    private final StubServer s;
    private final Data data;

    Events(StubServer server) {
        s = server;
        data = s.data;
        s.api("me/entry", r -> {
            Data.User u = s.auth(r);
            u.pushid = r.s("pushid");
            TreeSet<Integer> days = new TreeSet<>();
            for (Data.Plan p : s.plans.mine(u)) if (p.schedule_date != 0) days.add(p.schedule_date);
            List<Object> planlist = new ArrayList<>();
            for (int d : days) planlist.add(map("schedule_date", d));
            return map("eventlist", list(r.i("citycode"), e -> e.start_date <= Data.day(0) && e.end_date >= Data.day(0)),
                    "citylist", data.cities, "planlist", planlist, "todaylist", s.plans.ofDay(u, Data.day(0)),
                    "client_id", data.client_id, "store_url", data.store_url, "order_url", data.order_url,
                    "upgrade_url", r.i("ver") < data.app_ver ? data.upgrade_url : "");
        });
        s.api("event/getlist", r -> {
            Data.User u = s.auth(r);
            int day = r.i("day");
            return map("eventlist", list(r.i("citycode"), e -> e.start_date <= day && e.end_date >= day),
                    "todaylist", s.plans.ofDay(u, day));
        });
        s.api("event/search", r -> {
            s.auth(r);
            String k = r.s("keyword").trim().toLowerCase();
            if (k.isEmpty()) throw new StubServer.Fail(20, "Please enter a keyword.");
            return map("eventlist", list(r.i("citycode"), e -> e.end_date >= Data.day(0) && (e.title + " " + e.brief + " "
                    + data.museum(e.mus_id).title).toLowerCase().contains(k)));
        });
        s.api("clue/getlist", r -> {
            Data.User u = s.auth(r);
            List<Map<String, Object>> l = list(r.i("citycode"), e -> e.end_date >= Data.day(0) && data.fav(u.uid, 3, e.eve_id) == null);
            return map("eventlist", l.subList(0, Math.min(l.size(), StubServer.PAGE)));
        });
        s.api("event/getinfo", r -> {
            Data.User u = s.auth(r);
            Data.Event e = data.event(r.i("object_id"));
            if (e == null) throw new StubServer.Fail(20, "This event no longer exists.");
            e.count_pageview++;
            Data.Museum m = data.museum(e.mus_id);
            return map("event", map("url", s.url() + "/event/" + e.eve_id, "start_date", e.start_date, "end_date", e.end_date,
                    "image", e.image, "title", e.title, "brief", e.brief, "eve_type", e.eve_type,
                    "count_pageview", e.count_pageview, "count_like", e.count_like, "count_fav", favs(3, e.eve_id),
                    "count_plan", plans(e), "state_like", data.liked(u.uid, 3, e.eve_id) ? 1 : 0,
                    "state_fav", data.fav(u.uid, 3, e.eve_id) != null ? 1 : 0),
                    "museum", map("mus_id", m.mus_id, "title", m.title, "brief", m.brief, "address", m.address,
                    "image", m.image, "citycode", m.citycode));
        });
        s.api("museum/getinfo", r -> {
            Data.User u = s.auth(r);
            Data.Museum m = data.museum(r.i("object_id"));
            if (m == null) throw new StubServer.Fail(20, "This museum no longer exists.");
            m.count_pageview++;
            int count = 0;
            for (Data.Event e : data.events) if (e.mus_id == m.mus_id) count += plans(e);
            return map("museum", map("url", s.url() + "/museum/" + m.mus_id, "title", m.title, "image", m.image,
                    "address", m.address, "brief", m.brief, "count_plan", count, "count_pageview", m.count_pageview,
                    "count_fav", favs(2, m.mus_id), "count_like", m.count_like,
                    "state_fav", data.fav(u.uid, 2, m.mus_id) != null ? 1 : 0,
                    "state_like", data.liked(u.uid, 2, m.mus_id) ? 1 : 0, "citycode", m.citycode, "cover", m.cover),
                    "eventlist", list(0, e -> e.mus_id == m.mus_id && e.end_date >= Data.day(0)));
        });
    }

    /** The events that pass, in the given city (0 = any), as the app's Event. */
    private List<Map<String, Object>> list(int citycode, Predicate<Data.Event> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Event e : data.events) {
            Data.Museum m = data.museum(e.mus_id);
            if ((citycode == 0 || m.citycode == citycode) && p.test(e)) {
                out.add(map("eve_id", e.eve_id, "eve_type", e.eve_type, "mus_id", e.mus_id, "title", e.title,
                        "eve_brief", e.brief, "image", e.image, "latitude", m.latitude, "longitude", m.longitude,
                        "distance", 0, "mus_title", m.title, "mus_address", m.address, "start_date", e.start_date,
                        "end_date", e.end_date, "count_like", e.count_like, "count_plan", plans(e),
                        "count_pageview", e.count_pageview, "type", label(e)));
            }
        }
        return out;
    }

    /** 8 starting within a week, 7 ending within three days, 9 started within a week, 10 recommended. */
    private static Integer label(Data.Event e) {
        if (e.start_date > Data.day(0)) return e.start_date <= Data.day(7) ? 8 : null;
        if (e.eve_type != 1 && e.end_date <= Data.day(3)) return 7;
        if (e.start_date >= Data.day(-7)) return 9;
        return e.recommended ? 10 : null;
    }

    private int plans(Data.Event e) {
        return Data.all(data.plans, p -> p.eve_id == e.eve_id).size();
    }

    private int favs(int object_type, int object_id) {
        return Data.all(data.favs, f -> f.object_type == object_type && f.object_id == object_id).size();
    }
}
