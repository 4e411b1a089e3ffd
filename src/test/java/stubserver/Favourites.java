package stubserver;

/** Test access to the replacement server's favourites (package-private data). */
public class Favourites {
    /** Whether the user has this object (type 1 plan, 2 museum, 3 event) among the favourites. */
    public static boolean has(StubServer s, int uid, int object_type, int object_id) {
        return s.data.fav(uid, object_type, object_id) != null;
    }
}
