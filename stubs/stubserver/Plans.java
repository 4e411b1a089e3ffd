/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.StubServer.map;

/**
 * The replacement server's visit plans for the main app (a stand-in for the app's server, for tests and
 * local runs): plans, their photo notes, members and their rights (gro_state 1 may post, 2 view only),
 * invitation codes, and the DIY photo book orders (10 to 18 of the plan's photos; ord_state 1 open,
 * 2 submitted). Only the owner changes a plan; a private plan is seen by its members alone.
 */
class Plans {
    private final StubServer s;
    private final Data data;
    private final Random random = new Random();

    Plans(StubServer server) {
        s = server;
        data = s.data;
        s.api("plan/create", r -> {
            Data.User u = s.auth(r);
            Data.Event e = data.event(r.i("object_id"));
            if (e == null) throw new StubServer.Fail(20, "This event no longer exists.");
            Data.Plan p = new Data.Plan();
            p.pla_id = data.nextId();
            p.uid = u.uid;
            p.eve_id = e.eve_id;
            p.schedule_date = day(e, r.i("schedule_date"));
            p.pla_private = r.i("isprivate");
            p.date = Data.now();
            data.plans.add(p);
            join(p, u);
            if (p.pla_private == 0) data.news(u, p, 1, "Made a plan: " + e.title, e.title, e.image);
            return map("msg", "Your plan has been made.", "pla_id", p.pla_id);
        });
        s.api("plan/getinfo", r -> {
            Data.User u = s.auth(r);
            Data.Plan p = visible(u, r.i("object_id"));
            p.count_pageview++;
            Data.Event e = data.event(p.eve_id);
            Data.Museum m = data.museum(e.mus_id);
            Data.Member me = data.member(p.pla_id, u.uid);
            return map("plan", map("pla_id", p.pla_id, "uid", p.uid, "pla_date", p.date,
                    "pla_count_note", notes(p).size(), "pla_count_user", Data.all(data.members, x -> x.pla_id == p.pla_id).size(),
                    "pla_count_pageview", p.count_pageview, "pla_count_fav", Data.all(data.favs, f -> f.object_type == 1 && f.object_id == p.pla_id).size(),
                    "pla_count_like", p.count_like, "pla_closed", p.pla_closed, "mus_id", m.mus_id, "eve_id", e.eve_id,
                    "start_date", e.start_date, "end_date", e.end_date, "pla_count_comment", 0, "state_join", me == null ? 0 : 1,
                    "state_fav", data.fav(u.uid, 1, p.pla_id) == null ? 0 : 1, "state_like", data.liked(u.uid, 1, p.pla_id) ? 1 : 0,
                    "mus_title", m.title, "mus_address", m.address, "image", e.image, "title", e.title, "brief", e.brief,
                    "eve_type", e.eve_type, "schedule_date", p.schedule_date, "pla_private", p.pla_private),
                    "userlist", users(u, p, 0), "notelist", notes(u, p, 0));
        });
        s.api("plan/update", r -> {
            Data.Plan p = owned(s.auth(r), r.i("object_id"));
            if (r.i("schedule_date") != 0) p.schedule_date = day(data.event(p.eve_id), r.i("schedule_date"));
            p.pla_private = r.i("isprivate");
            p.pla_closed = r.i("isclosed");
            return map("msg", "The plan has been updated.");
        });
        s.api("plan/remove", r -> {
            Data.Plan p = owned(s.auth(r), r.i("object_id"));
            data.plans.remove(p);
            data.members.removeIf(x -> x.pla_id == p.pla_id);
            data.notes.removeIf(x -> x.pla_id == p.pla_id);
            data.favs.removeIf(x -> x.object_type == 1 && x.object_id == p.pla_id);
            data.news.removeIf(x -> x.pla_id == p.pla_id);
            data.orders.removeIf(x -> x.pla_id == p.pla_id);
            data.invcodes.removeIf(x -> x.pla_id == p.pla_id);
            return map("msg", "The plan has been deleted.");
        });
        s.api("plan/addnote", r -> {
            Data.User u = s.auth(r);
            Data.Plan p = visible(u, r.i("object_id"));
            Data.Member me = data.member(p.pla_id, u.uid);
            if (me == null || me.gro_state != 1) throw new StubServer.Fail(20, "You may not post photos to this plan.");
            if (!r.files.containsKey("image")) throw new StubServer.Fail(20, "Please add a photo.");
            Data.Note n = new Data.Note();
            n.not_id = data.nextId();
            n.pla_id = p.pla_id;
            n.uid = u.uid;
            n.text = r.s("text");
            n.image = s.store(r.files.get("image"), ".jpg");
            n.date = Data.now();
            data.notes.add(n);
            if (p.pla_private == 0) data.news(u, p, 2, "Added a photo to " + data.event(p.eve_id).title, n.text, n.image);
            return map("msg", "Your photo has been posted.");
        });
        s.api("plan/getnotelist", r -> {
            Data.User u = s.auth(r);
            return map("notelist", notes(u, visible(u, r.i("object_id")), r.i("last_id")));
        });
        s.api("plan/delnote", r -> {
            Data.User u = s.auth(r);
            Data.Note n = note(r);
            if (n.uid != u.uid && data.plan(n.pla_id).uid != u.uid) throw new StubServer.Fail(20, "You may not delete this photo.");
            data.notes.remove(n);
            return map("msg", "The photo has been deleted.");
        });
        s.api("plan/editnote", r -> {
            Data.User u = s.auth(r);
            Data.Note n = note(r);
            if (n.uid != u.uid) throw new StubServer.Fail(20, "You may not change this photo's text.");
            n.text = r.s("text");
            return map("msg", "Saved.");
        });
        s.api("plan/getuserlist", r -> {
            Data.User u = s.auth(r);
            return map("userlist", users(u, visible(u, r.i("object_id")), r.i("last_id")));
        });
        s.api("plan/edituser", r -> {
            Data.Plan p = owned(s.auth(r), r.i("object_id"));
            Data.Member m = data.member(p.pla_id, r.i("dest_uid"));
            int type = r.i("type");
            if (m == null || m.uid == p.uid || type != 1 && type != 2 && type != 10)
                throw new StubServer.Fail(20, "This member's rights cannot be changed.");
            if (type == 10) data.members.remove(m);
            else m.gro_state = type;
            return map("msg", "Saved.");
        });
        s.api("plan/getinvcode", r -> {
            Data.User u = s.auth(r);
            Data.Plan p = visible(u, r.i("object_id"));
            if (data.member(p.pla_id, u.uid) == null) throw new StubServer.Fail(20, "Only the plan's members may invite.");
            if (p.pla_closed == 1) throw new StubServer.Fail(20, "This plan is closed to new members.");
            Data.InvCode c = Data.find(data.invcodes, x -> x.pla_id == p.pla_id && x.expdate > Data.now());
            if (c == null) {
                c = new Data.InvCode();
                do c.invcode = 100000 + random.nextInt(900000); while (code(c.invcode) != null);
                c.pla_id = p.pla_id;
                c.expdate = Data.now() + 7 * 86400;
                data.invcodes.add(c);
            }
            return map("invcode", c.invcode, "expdate", c.expdate);
        });
        s.api("plan/checkorder", r -> {
            Data.User u = s.auth(r);
            Data.Plan p = visible(u, r.i("object_id"));
            if (data.member(p.pla_id, u.uid) == null) throw new StubServer.Fail(20, "Only the plan's members may make a photo book.");
            Data.Order o = Data.find(data.orders, x -> x.pla_id == p.pla_id && x.uid == u.uid);
            if (o != null) return map("state", o.ord_state, "orderinfo", order(o));
            int photos = notes(p).size();
            if (photos < 10)
                return map("state", 3, "msg", "A photo book needs at least 10 photos; this plan has " + photos + ".");
            return map("state", 0);
        });
        s.api("plan/createorder", r -> {
            Data.User u = s.auth(r);
            Data.Plan p = visible(u, r.i("object_id"));
            if (data.member(p.pla_id, u.uid) == null || notes(p).size() < 10)
                throw new StubServer.Fail(20, "A photo book needs a plan of yours with at least 10 photos.");
            Data.Order o = Data.find(data.orders, x -> x.pla_id == p.pla_id && x.uid == u.uid);
            if (o == null) {
                o = new Data.Order();
                o.ord_id = data.nextId();
                o.ord_number = 10000000 + o.ord_id;
                o.uid = u.uid;
                o.pla_id = p.pla_id;
                o.ord_type = r.i("type");
                o.ord_state = 1;
                o.date = Data.now();
                data.orders.add(o);
            }
            return map("ord_id", o.ord_id, "ord_number", o.ord_number);
        });
        s.api("plan/submitorder", r -> {
            Data.Order o = order(s.auth(r), r.i("object_id"));
            if (o.ord_state != 1) throw new StubServer.Fail(20, "This order has been submitted already.");
            Set<Integer> ids = new LinkedHashSet<>();
            for (String id : r.s("notelist").split(",")) if (!id.trim().isEmpty()) ids.add(StubServer.number(id));
            if (ids.size() < 10 || ids.size() > 18) throw new StubServer.Fail(20, "Please choose 10 to 18 photos.");
            for (int id : ids) {
                Data.Note n = data.note(id);
                if (n == null || n.pla_id != o.pla_id) throw new StubServer.Fail(20, "A chosen photo is not in this plan.");
            }
            o.ord_data = String.join(",", ids.stream().map(String::valueOf).toArray(String[]::new));
            o.ord_count = ids.size();
            o.ord_state = 2;
            data.message(o.uid, "Your photo book order " + o.ord_number + " has been submitted.", 5, o.ord_id, null);
            return map("msg", "Your photo book order has been submitted.", "pla_id", o.pla_id);
        });
        s.api("plan/delorder", r -> {
            data.orders.remove(order(s.auth(r), r.i("object_id")));
            return map("msg", "The order has been deleted.");
        });
        s.api("me/getplanlist", r -> {
            Data.User u = s.auth(r);
            List<Object> out = new ArrayList<>();
            for (Data.Member m : StubServer.page(Data.all(data.members, x -> x.uid == u.uid), x -> x.gro_id, r.i("last_id")))
                out.add(item(data.plan(m.pla_id), m));
            return map("planlist", out, "banner", data.banner);
        });
    }

    /** The plans the user is a member of. */
    List<Data.Plan> mine(Data.User u) {
        return Data.all(data.plans, p -> data.member(p.pla_id, u.uid) != null);
    }

    /** The user's plans for a day (yyyyMMdd), as the app's Plan. */
    List<Object> ofDay(Data.User u, int day) {
        List<Object> out = new ArrayList<>();
        for (Data.Plan p : mine(u)) if (p.schedule_date == day) out.add(item(p, data.member(p.pla_id, u.uid)));
        return out;
    }

    /** Joins the plan of an invitation code that has not expired, unless it is closed; null if none. */
    Data.Plan join(Data.User u, int invcode) {
        Data.InvCode c = code(invcode);
        Data.Plan p = c == null || c.expdate < Data.now() ? null : data.plan(c.pla_id);
        if (p == null || p.pla_closed == 1) return null;
        if (data.member(p.pla_id, u.uid) == null) {
            join(p, u);
            data.message(p.uid, u.name + " has joined your plan for " + data.event(p.eve_id).title + ".", 1, p.pla_id, u.avatar);
        }
        return p;
    }

    private Data.InvCode code(int invcode) {
        return Data.find(data.invcodes, x -> x.invcode == invcode);
    }

    private void join(Data.Plan p, Data.User u) {
        Data.Member m = new Data.Member();
        m.gro_id = data.nextId();
        m.pla_id = p.pla_id;
        m.uid = u.uid;
        m.gro_state = 1;
        m.date = Data.now();
        data.members.add(m);
    }

    /** A day to visit the event: 0 (none) or from today, while the event runs. */
    private static int day(Data.Event e, int day) {
        if (day != 0 && (day < Data.day(0) || day < e.start_date || day > e.end_date))
            throw new StubServer.Fail(20, "Please choose a day from today on, while the exhibition is open.");
        return day;
    }

    private Map<String, Object> item(Data.Plan p, Data.Member m) {
        Data.Event e = data.event(p.eve_id);
        return map("pla_id", p.pla_id, "title", e.title, "count_user", Data.all(data.members, x -> x.pla_id == p.pla_id).size(),
                "gro_id", m.gro_id, "pla_date", p.date, "schedule_date", p.schedule_date,
                "mus_title", data.museum(e.mus_id).title, "image", e.image);
    }

    private Data.Plan visible(Data.User u, int pla_id) {
        Data.Plan p = data.plan(pla_id);
        if (p == null) throw new StubServer.Fail(20, "This plan no longer exists.");
        if (p.pla_private == 1 && data.member(pla_id, u.uid) == null) throw new StubServer.Fail(20, "This plan is private.");
        return p;
    }

    private Data.Plan owned(Data.User u, int pla_id) {
        Data.Plan p = visible(u, pla_id);
        if (p.uid != u.uid) throw new StubServer.Fail(20, "Only the plan's owner may change it.");
        return p;
    }

    private Data.Note note(StubServer.Req r) {
        Data.Note n = data.note(r.i("object_id"));
        if (n == null || n.pla_id != r.i("pla_id")) throw new StubServer.Fail(20, "This photo no longer exists.");
        return n;
    }

    private Data.Order order(Data.User u, int ord_id) {
        Data.Order o = Data.find(data.orders, x -> x.ord_id == ord_id && x.uid == u.uid);
        if (o == null) throw new StubServer.Fail(20, "This order no longer exists.");
        return o;
    }

    private static Map<String, Object> order(Data.Order o) {
        return map("ord_id", o.ord_id, "uid", o.uid, "pla_id", o.pla_id, "ord_data", o.ord_data, "ord_type", o.ord_type,
                "ord_date", o.date, "ord_state", o.ord_state, "ord_number", o.ord_number, "ord_count", o.ord_count, "ord_filename", "");
    }

    private List<Data.Note> notes(Data.Plan p) {
        return Data.all(data.notes, n -> n.pla_id == p.pla_id);
    }

    private List<Object> notes(Data.User viewer, Data.Plan p, int last_id) {
        List<Object> out = new ArrayList<>();
        for (Data.Note n : StubServer.page(notes(p), x -> x.not_id, last_id)) {
            Data.User a = data.user(n.uid);
            out.add(map("not_id", n.not_id, "uid", n.uid, "count_pageview", n.count_pageview, "count_like", n.count_like,
                    "state_like", data.liked(viewer.uid, 7, n.not_id) ? 1 : 0, "text", n.text, "date", n.date,
                    "image_s", n.image, "image", n.image, "name", a.name, "avatar", a.avatar));
        }
        return out;
    }

    private List<Object> users(Data.User viewer, Data.Plan p, int last_id) {
        List<Object> out = new ArrayList<>();
        for (Data.Member m : StubServer.page(Data.all(data.members, x -> x.pla_id == p.pla_id), x -> x.gro_id, last_id)) {
            Map<String, Object> u = data.userItem(viewer.uid, data.user(m.uid), m.gro_id);
            u.put("gro_state", m.gro_state);
            out.add(u);
        }
        return out;
    }
}
