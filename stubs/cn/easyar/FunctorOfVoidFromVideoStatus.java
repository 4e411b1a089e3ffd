/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

/** Called with -1 (error), 0 (ready) or 1 (completed). */
public interface FunctorOfVoidFromVideoStatus {
    void invoke(int status);
}
