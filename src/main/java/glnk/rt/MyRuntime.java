/*
 * Holds a private static support flag, preset to true, and a chip field.
 */
package glnk.rt;

import andjoy.nativehelper.RuntimeHelper;

public class MyRuntime
{
    private static boolean bSpported = true;
    private static RuntimeHelper.MyChip myChip;
}
