package stubserver;

/** Test access to the replacement server's slogans, follows, news, favourites, messages and reports (package-private data). */
public class SocialRecords {
    public static boolean following(StubServer s, int uid, int dest_uid) {
        return s.data.following(uid, dest_uid);
    }

    /** Takes the user's follow of dest_uid off the server. */
    public static void unfollow(StubServer s, int uid, int dest_uid) {
        s.data.follows.removeIf(f -> f.uid == uid && f.dest_uid == dest_uid);
    }

    /** Takes the user's slogan off the server. */
    public static void clearSlogan(StubServer s, int uid) {
        s.data.user(uid).slogan = "";
    }

    /** Adds a message with no picture for the user. */
    public static void message(StubServer s, int uid, String title) {
        s.data.message(uid, title, 5, 0, null);
    }

    /** Takes every follow off the server. */
    public static void clearFollows(StubServer s) {
        s.data.follows.clear();
    }

    /** Adds this many follows of dest_uid by the user (newer than the seed's). */
    public static void addFollows(StubServer s, int uid, int dest_uid, int count) {
        for (int i = 0; i < count; i++) {
            Data.Follow f = new Data.Follow();
            f.rel_id = s.data.nextId();
            f.uid = uid;
            f.dest_uid = dest_uid;
            f.date = Data.now();
            s.data.follows.add(f);
        }
    }

    /** Adds this many posts by the user about plan 1 (newer than the seed's). */
    public static void addNews(StubServer s, int uid, int count) {
        for (int i = 0; i < count; i++)
            s.data.news(s.data.user(uid), s.data.plan(1), 2, "Photo " + i, "A photo", s.url() + "/img/photo2.png");
    }

    /** Whether the user has this object (type 1 plan, 2 museum, 3 event) among the favourites. */
    public static boolean favourite(StubServer s, int uid, int object_type, int object_id) {
        return s.data.fav(uid, object_type, object_id) != null;
    }

    public static int favourites(StubServer s, int uid) {
        return Data.all(s.data.favs, f -> f.uid == uid).size();
    }

    public static int unread(StubServer s, int uid) {
        return s.data.unread(uid);
    }

    /** The last report: "object_type/object_id reason memo", or null. */
    public static String lastReport(StubServer s) {
        if (s.data.reports.isEmpty()) return null;
        Data.Report r = s.data.reports.get(s.data.reports.size() - 1);
        return r.object_type + "/" + r.object_id + " " + r.type + " " + r.text;
    }
}
