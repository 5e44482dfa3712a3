package telleFen.Mbiz.Egypt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
