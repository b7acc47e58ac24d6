package architectury_inject_deepin_common_b4a50b8112944411ba6c82d220cd11cc_8166a9f83ba8a6628d5d10652abe0796037389cb6e161d9cb8a3c09655b762ffdeepincommon31112111devjar;

/**
 * Utilities to return the current platform
 */
public final class PlatformMethods {

    /**
     * Get the current target platform.
     */
    public static String getCurrentTarget() {
        // This build always reports the Forge target; the method returns the same fixed string on
        // every call.
        return  "forge";
    }
}
