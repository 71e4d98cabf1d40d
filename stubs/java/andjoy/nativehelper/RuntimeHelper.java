// Stand-in for andjoy.nativehelper.RuntimeHelper (a native helper library): only its nested type is
// named, as the type of an unused field in glnk.rt.MyRuntime.
package andjoy.nativehelper;

public class RuntimeHelper {
    public static class MyChip {
    }
}
