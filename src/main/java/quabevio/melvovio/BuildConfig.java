package quabevio.melvovio;

import java.net.URL;
import java.util.Date;

/**
 * Build facts, in place of the class an Android build generates: buildTime is when this class was
 * compiled (the class file's time stamp).
 */
public final class BuildConfig {
    public static final Date buildTime = compiledAt();

    private BuildConfig() {
    }

    private static Date compiledAt() {
        try {
            URL url = BuildConfig.class.getResource("BuildConfig.class");
            if (url != null) {
                return new Date(url.openConnection().getLastModified());
            }
        } catch (Exception ignored) {
        }
        return new Date(0L);
    }
}
