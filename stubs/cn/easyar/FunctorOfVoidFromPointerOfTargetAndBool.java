/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

public interface FunctorOfVoidFromPointerOfTargetAndBool {
    void invoke(Target target, boolean status);
}
