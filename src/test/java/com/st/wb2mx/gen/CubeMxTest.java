/*
 * Checks the order CubeMxVer gives, and that MxUpdaterFactory succeeds only for the complete
 * CubeMX install under target/cubemx.
 */
package com.st.wb2mx.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.mxUpdater.MxUpdaterFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CubeMxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionsOrderByNumbersThenQualifier() {
        // The list is sorted ascending and every pair is compared both ways: qualified before
        // plain, letters in case-insensitive order, numbers as ints (RC2 < rc10, 5.3.1 < 5.10.0).
        final String[] ascending = {"4.26.1-a0", "4.27.0-a0", "5.3.0-A1", "5.3.0-b0", "5.3.0-RC2", "5.3.0-rc10", "5.3.0", "5.3.1", "5.10.0"};
        for (int i = 0; i < ascending.length; i++) {
            for (int j = 0; j < ascending.length; j++) {
                final CubeMxVer a = CubeMxVer.from(ascending[i]);
                final CubeMxVer b = CubeMxVer.from(ascending[j]);
                assertEquals(ascending[i] + " < " + ascending[j], i < j, a.isLessThan(b));
                assertEquals(i <= j, a.isLessOrEqualThan(b));
                assertEquals(i >= j, a.isGreaterOrEqualThan(b));
            }
        }
        // Qualifiers differing only in case compare equal.
        assertTrue(CubeMxVer.from("5.3.0-rc2").isGreaterOrEqualThan(CubeMxVer.from("5.3.0-RC2")));
        assertEquals("5.3.0", CubeMxVer.from("5.3.0-RC2").shortVersion());
        assertEquals("5.3.0-RC2", CubeMxVer.from("5.3.0-RC2").fullVersion());
    }

    /**
     * True when the factory's Try succeeds for this executable and version.
     */
    private static boolean bringsUp(final File exe, final String version) {
        return MxUpdaterFactory.create(new CubeMxCtx(exe.getPath(), CubeMxVer.from(version), "DB")).isSuccess();
    }

    @Test
    public void updaterComesUpOnlyFromACompleteInstall() throws IOException {
        final File exe = new File("target/cubemx/STM32CubeMX");
        // The full install comes up for both a 5.x and a 4.x version.
        assertTrue(bringsUp(exe, "5.4.0"));
        assertTrue(bringsUp(exe, "4.26.0"));

        // A copied executable alone fails, and still fails once plugins/updater.jar is added next
        // to it.
        final File bare = tmp.newFolder("bare");
        final File bareExe = new File(bare, "STM32CubeMX");
        Files.copy(exe.toPath(), bareExe.toPath());
        assertFalse(bringsUp(bareExe, "5.4.0"));

        assertTrue(new File(bare, "plugins").mkdir());
        Files.copy(new File("target/cubemx/plugins/updater.jar").toPath(), new File(bare, "plugins/updater.jar").toPath());
        assertFalse(bringsUp(bareExe, "5.4.0"));
    }
}
