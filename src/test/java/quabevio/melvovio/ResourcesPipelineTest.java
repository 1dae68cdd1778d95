package quabevio.melvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aapt-built resources APK and R reach Robolectric (SDK 35). */
// QuabeVioApplication (named in the manifest) is not written yet: a plain Application stands in.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesPipelineTest {

    @Test
    public void appNameComesFromTheResourcesApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("quabevio.melvovio", context.getPackageName());
        assertEquals("QuabeVio Bible", context.getString(R.string.app_name));
    }

    @Test
    public void libraryPackagesShareTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        // --extra-packages: the R classes the code imports carry the same ids.
        assertEquals(R.string.app_name, com.melvovio.core.R.string.app_name);
        assertEquals(R.string.app_name, niv.biblereader.olivetree.R.string.app_name);
        // AAR resources (appcompat) are merged into the same APK.
        int id = context.getResources().getIdentifier("abc_action_bar_home_description", "string", "quabevio.melvovio");
        assertNotEquals(0, id);
        assertEquals(androidx.appcompat.R.string.abc_action_bar_home_description, id);
    }
}
