package stubserver;

/** Test access to the replacement server's plan photos (package-private data). */
public class PlanPhotos {
    /** Adds this many photos by the plan's owner to the plan. */
    public static void add(StubServer s, int pla_id, int count) {
        Data.Plan p = s.data.plan(pla_id);
        for (int i = 0; i < count; i++) {
            Data.Note n = new Data.Note();
            n.not_id = s.data.nextId();
            n.pla_id = pla_id;
            n.uid = p.uid;
            n.text = "Photo " + n.not_id;
            n.image = s.url() + "/img/photo1.png";
            n.date = Data.now();
            s.data.notes.add(n);
        }
    }
}
