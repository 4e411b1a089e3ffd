/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import java.util.ArrayList;

/** One camera frame: the targets tracked in it and the QR text read from it (null if none). */
public class Frame {
    private final int index;
    private final ArrayList<TargetInstance> targetInstances;
    private final String text;

    Frame(int index, ArrayList<TargetInstance> targetInstances, String text) {
        this.index = index;
        this.targetInstances = targetInstances;
        this.text = text;
    }

    public ArrayList<TargetInstance> targetInstances() {
        return targetInstances;
    }

    public int index() {
        return index;
    }

    public String text() {
        return text;
    }

    public void dispose() {
    }
}
