package r7;

/**
 * Authority of this app's ModuleInfoProvider (declared with the same value in the manifest).
 */
public class ModuleAuthorities {
    /**
     * Must equal the authority in the manifest, or the provider cannot be resolved.
     */
    public static final String authority = "com.lanvivel.speedtest.areainfomodule.moduleinfo";
}
