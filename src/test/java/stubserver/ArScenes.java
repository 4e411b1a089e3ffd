package stubserver;

/** Test access to the replacement server's AR scenes (package-private data). */
public class ArScenes {
    /** Takes every scene off the server's list. */
    public static void clear(StubServer s) {
        s.data.arpacks.clear();
    }

    /** Adds to the scene a 3D model target whose data files the server lacks, so its packs fail. */
    public static void breakPack(StubServer s, String tag) {
        Data.ArTarget t = new Data.ArTarget();
        t.name = "lost_model";
        t.media = 1;
        Data.find(s.data.arpacks, p -> p.tag.equals(tag)).targets.add(t);
    }

    /** Makes the scene's pack expire before it is handed out. */
    public static void expire(StubServer s, String tag) {
        Data.find(s.data.arpacks, p -> p.tag.equals(tag)).days = -1;
    }
}
