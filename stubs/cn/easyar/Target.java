/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public class Target {
    private static int lastRuntimeID = 0;
    private final String name;
    private final int runtimeID;

    Target(String name) {
        this.name = name;
        // 0 means "no target" to the callers, so ids start at 1.
        synchronized (Target.class) {
            runtimeID = ++lastRuntimeID;
        }
    }

    public String name() {
        return name;
    }

    public int runtimeID() {
        return runtimeID;
    }
}
