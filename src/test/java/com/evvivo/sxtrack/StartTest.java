/*
 * Checks that the launcher entry resolves to NellyDefault, that launching shows the main screen's
 * partners button, and that a first start creates Lisa.db holding two partners and three
 * categories.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvivo.sxtrack.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherBringsUpMainScreenOnAFreshDatabase() {
        assertEquals("com.evvivo.sxtrack.NellyDefault", app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
        MainActivity main = launch();
        assertTrue(main.findViewById(R.id.start_btnParters).isShown());

        assertTrue(app().getDatabasePath("Lisa.db").exists());
        assertEquals("Myself and Partner 1", 2, count("select count(*) from tblPartner"));
        assertEquals(3, count("select count(*) from tblCategory"));
    }
}
