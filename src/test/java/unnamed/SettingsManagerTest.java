/*
 * Checks that SettingsManager, once TestAppModule.install() has run, starts with setting 154 as
 * the default 200 and lacks an unknown id. It then sets both ids, closes the database and reopens
 * it from setting_db.sqlite in the config folder, and reads the new values back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestAppModule;

/** SettingsManager: defaults on the first start, a value kept across reopening its database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsManagerTest {

    @Test
    public void valueSurvivesReopening() {
        TestAppModule.install();
        SettingsManager settings = SettingsManager.getInstance();
        assertTrue(settings.hasSetting(154)); // a default written on the first start
        assertEquals(200, settings.getInt(154, -1));
        assertFalse(settings.hasSetting(99999));
        // An absent id gives back the caller's fallback, here -1.
        assertEquals(-1, settings.getLong(99999, -1));

        settings.setLong(154, 321, false);
        settings.setString(99999, new OTString("kept"), false);
        // Closing first makes the reads below come from the reopened file rather than the
        // connection that wrote them.
        settings.database.close();

        assertTrue(settings.open(AppFolders.getConfigFolder().createFile("setting_db.sqlite")));
        // 154 was written with setLong and is read with getIntSetting, so both accessors must use
        // the same stored value.
        assertEquals(321, settings.getIntSetting(154, -1));
        assertEquals("kept", settings.getString(99999, null).value);
    }
}
