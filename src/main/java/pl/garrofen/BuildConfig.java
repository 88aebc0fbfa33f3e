package pl.garrofen;

/**
 * Stands in for the BuildConfig that the Android Gradle plugin generates (this build has none):
 * the default flavour's values of the fields the code reads.
 */
public final class BuildConfig {
    /** One app for many caterings: the user picks a catering at login and its endpoint is used. */
    public static final boolean MULTIPLE_CATERINGS = true;
    /** Comma-separated tenant ids the catering list is limited to; null shows every catering. */
    public static final String AVAILABLE_CATERINGS = null;

    private BuildConfig() {
    }
}
