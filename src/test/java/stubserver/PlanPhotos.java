package stubserver;

/** Test access to the replacement server's plan photos and members (package-private data). */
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

    /** Adds the user to the plan as a member who may add photos. */
    public static void join(StubServer s, int pla_id, int uid) {
        Data.Member m = new Data.Member();
        m.gro_id = s.data.nextId();
        m.pla_id = pla_id;
        m.uid = uid;
        m.gro_state = 1;
        m.date = Data.now();
        s.data.members.add(m);
    }
}
