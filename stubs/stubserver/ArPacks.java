/* Part of the replacement API server (see StubServer): a stand-in for the app's own server, which cannot be had here. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.map;

/**
 * The replacement server's AR packs (a stand-in for the app's server, for tests and local runs): the AR
 * module's scene list and items, the packs that me/scancode hands the main app, and their zips, built at
 * request time from the data folder ar/TARGET/ beside this class:
 * /ar/TAG/file.zip holds TARGET.jpg (the target image, target.png) for every target and TARGET.mp4 (the
 * stand-in video, video.mp4) for a video target (media 0); /ar/TAG/models.zip holds, for every 3D model
 * target (media 1), TARGET.zip with main.ser (the stand-in model) and TARGET.jpg (its texture, texture.png).
 */
class ArPacks {
    private final StubServer s;
    private final Data data;

    ArPacks(StubServer server) {
        s = server;
        data = s.data;
        s.api("arshare/getlist", r -> {
            List<Object> list = new ArrayList<>();
            for (Data.ArPack p : data.arpacks) {
                int size = zip(p.tag + "/file.zip").length + (models(p) ? zip(p.tag + "/models.zip").length : 0);
                list.add(map("name", p.name, "tag", p.tag, "brief", p.brief, "image", p.image,
                        "url", s.url() + "/arscene/" + p.tag, "ver", p.ver, "size", size));
            }
            return map("list", list);
        });
        s.api("arshare/getitem", r -> {
            Map<String, Object> arlist = arlist(r.s("tag"));
            if (arlist == null) throw new StubServer.Fail(20, "This AR scene no longer exists.");
            return map("arlist", arlist);
        });
    }

    /** The pack with this tag, as the app's Data_ar_list, or null. */
    Map<String, Object> arlist(String tag) {
        Data.ArPack p = pack(tag);
        if (p == null) return null;
        List<Object> targets = new ArrayList<>();
        for (Data.ArTarget t : p.targets)
            targets.add(map("name", t.name, "scale", t.scale, "media", t.media, "autolock", t.autolock,
                    "transparent", t.transparent, "animation", t.animation, "url", t.url, "url_label", t.url_label, "ver", p.ver));
        String base = s.url() + "/ar/" + p.tag;
        return map("name", p.name, "tag", p.tag, "expdate", Data.now() + p.days * 86400L, "ver", p.ver,
                "file", base + "/file.zip", "file_a", models(p) ? base + "/models.zip" : "", "file_i", "", "targets", targets);
    }

    /** TAG/file.zip or TAG/models.zip, or null. */
    byte[] zip(String path) throws IOException {
        String[] part = path.split("/");
        Data.ArPack p = part.length == 2 ? pack(part[0]) : null;
        if (p == null || !part[1].equals("file.zip") && !part[1].equals("models.zip")) return null;
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Data.ArTarget t : p.targets) {
            if (part[1].equals("file.zip")) {
                files.put(t.name + ".jpg", file(t, "target.png"));
                if (t.media == 0) files.put(t.name + ".mp4", file(t, "video.mp4"));
            } else if (t.media == 1) {
                Map<String, byte[]> model = new LinkedHashMap<>();
                model.put("main.ser", file(t, "main.ser"));
                model.put(t.name + ".jpg", file(t, "texture.png"));
                files.put(t.name + ".zip", zip(model));
            }
        }
        return zip(files);
    }

    private Data.ArPack pack(String tag) {
        return Data.find(data.arpacks, x -> x.tag.equals(tag));
    }

    private static boolean models(Data.ArPack p) {
        return Data.find(p.targets, t -> t.media == 1) != null;
    }

    private static byte[] file(Data.ArTarget t, String name) throws IOException {
        byte[] b = StubServer.resource("ar/" + t.name + "/" + name);
        if (b == null) throw new IOException("missing AR data file ar/" + t.name + "/" + name);
        return b;
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
