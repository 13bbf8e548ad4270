/*
 * Runs Main.run end to end against a sample Workbench project and the CubeMX install under
 * target/cubemx, checking exit codes, console output and the lines of .ioc files written into a
 * temporary folder.
 */
package com.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    /**
     * A fresh folder per test, so motor.ioc and extras.wb_def start absent.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Supplies the six required options with fixed paths; appended arguments can override them,
     * since Main keeps the last value.
     */
    private static int run(final String mxVersion, final String... more) {
        final List<String> args = new ArrayList<>(Arrays.asList("-wb", "src/test/resources/project.xml",
                "-mx", "target/cubemx/STM32CubeMX", "-mxVersion", mxVersion, "-mxDb", "DB.5.0.40",
                "-pack", "/opt/mcsdk", "-packVersion", "5.4.4"));
        args.addAll(Arrays.asList(more));
        return Main.run(args.toArray(new String[0]));
    }

    /**
     * Writes tmp/motor.ioc through -o, requires exit 0 and returns the file's lines.
     */
    private List<String> generate(final String mxVersion, final String... more) throws IOException {
        final File ioc = new File(tmp.getRoot(), "motor.ioc");
        final List<String> args = new ArrayList<>(Arrays.asList("-o", ioc.getPath()));
        args.addAll(Arrays.asList(more));
        assertEquals(0, run(mxVersion, args.toArray(new String[0])));
        return Files.readAllLines(ioc.toPath());
    }

    /**
     * Swaps System.out or System.err for an autoflushing buffer and restores it in finally, even
     * when an assertion inside job fails.
     */
    private static String capture(final boolean err, final Runnable job) {
        final PrintStream old = err ? System.err : System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (err) System.setErr(new PrintStream(buffer, true)); else System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            if (err) System.setErr(old); else System.setOut(old);
        }
        return buffer.toString();
    }

    @Test
    public void generatesNewIocFromProject() throws IOException {
        // -dev shows up as MCPack.mode=dev; the pack root and version come from run's defaults.
        final List<String> lines = generate("5.4.0", "-toolchain", "STM32CubeIDE", "-driver", "HAL", "-fw", "FW_F4", "-dev");
        assertTrue(lines.containsAll(Arrays.asList("Mcu.UserName=STM32F446RETx", "ProjectManager.ProjectName=motor",
                "ProjectManager.TargetToolchain=STM32CubeIDE", "ProjectManager.FirmwarePackage=FW_F4",
                "MxCube.Version=5.4.0", "MxDb.Version=DB.5.0.40", "ADC1.ScanConvMode=ENABLE", "ExtraMW=MotorControl",
                "VP_MotorControl_MC_ENABLED.Mode=MC_ENABLED", "MotorControl.MCPack.mode=dev",
                "MotorControl.MCPack.root=/opt/mcsdk", "MotorControl.MCPack.firmware_version=5.4.4",
                "MotorControl.TargetDriver=HAL", "MotorControl.MOTOR_NAME=Bull-Running BR2804")));
        assertFalse(lines.stream().anyMatch(line -> line.contains("UID")));
    }

    @Test
    public void updateKeepsForeignLinesAndReplacesMotorControl() throws IOException {
        // An existing file with foreign, escaped and outdated MotorControl lines, to be updated in
        // place with -u.
        Files.write(new File(tmp.getRoot(), "motor.ioc").toPath(), Arrays.asList("Mcu.Family=STM32F4",
                "ProjectManager.ProjectName=kept", "Project\\ Name=a b", "ExtraMW=MotorControl", "ExtraMW.MotorControl=1",
                "VP_MotorControl_MC_ENABLED.Mode=OLD", "MotorControl.OLD_DEFINE=1"));
        final List<String> lines = generate("5.4.0", "-u");
        // Foreign lines survive, the escaped key's value comes back as a\ b, old MotorControl and
        // ExtraMW. lines go, and ExtraMW=MotorControl appears once.
        assertTrue(lines.containsAll(Arrays.asList("Mcu.Family=STM32F4", "ProjectManager.ProjectName=kept",
                "Project\\ Name=a\\ b", "VP_MotorControl_MC_ENABLED.Mode=MC_ENABLED", "MotorControl.POLE_PAIR_NUM=7")));
        assertFalse(lines.stream().anyMatch(line -> line.contains("OLD") || line.startsWith("ExtraMW.") || line.startsWith("Mcu.UserName")));
        assertEquals(1, lines.stream().filter("ExtraMW=MotorControl"::equals).count());

        final File ioc = new File(tmp.getRoot(), "motor.ioc");
        // A failing update exits 1 and leaves the file as the previous run wrote it.
        assertEquals(1, run("5.4.0", "-o", ioc.getPath(), "-u", "-t", "templates/missing.ftl"));
        assertEquals(lines, Files.readAllLines(ioc.toPath()));
    }

    @Test
    public void extrasOverrideProjectAndStandardOutputWithoutFile() throws IOException {
        // An extras.wb_def beside the output file overrides the project's MOTOR_NAME.
        Files.write(new File(tmp.getRoot(), "extras.wb_def").toPath(),
                Arrays.asList("<extras><define name=\"MOTOR_NAME\">Other</define></extras>"));
        assertTrue(generate("5.4.0").contains("MotorControl.MOTOR_NAME=Other"));

        // With -test and no -o, the content goes to standard output with ProjectName dummy, the
        // project's own MOTOR_NAME and TESTENV=true.
        final String out = capture(false, () -> assertEquals(0, run("5.4.0", "-test")));
        assertTrue(out.contains("ProjectManager.ProjectName=dummy\n"));
        assertTrue(out.contains("MotorControl.MOTOR_NAME=Bull-Running BR2804\n"));
        assertTrue(out.contains("MotorControl.TESTENV=true\n"));
    }

    @Test
    public void scanConversionModeNamesFollowFamilyAndCubeMxVersion() throws IOException {
        // Each case is MCU type, CubeMX version and expected ScanConvMode. F4 and F7 use
        // ADC_SCAN_ENABLE from 4.26.1-a0 and ENABLE again from 5.2.0-a0. F7 returns to
        // ADC_SCAN_ENABLE at 5.3.0-RC1, which comes after 5.3.0-a0 since a < rc. G4 uses it
        // already at 4.26.0.
        final String[][] cases = {
            {"STM32F446RETx", "4.26.0", "ENABLE"}, {"STM32F446RETx", "4.26.1-a0", "ADC_SCAN_ENABLE"},
            {"STM32F446RETx", "5.1.0", "ADC_SCAN_ENABLE"}, {"STM32F446RETx", "5.2.0-a0", "ENABLE"},
            {"STM32F746ZGTx", "4.26.0", "ENABLE"}, {"STM32F746ZGTx", "4.26.1-a0", "ADC_SCAN_ENABLE"},
            {"STM32F746ZGTx", "5.2.0-a0", "ENABLE"}, {"STM32F746ZGTx", "5.3.0-a0", "ENABLE"},
            {"STM32F746ZGTx", "5.3.0-RC1", "ADC_SCAN_ENABLE"}, {"STM32G431RBTx", "4.26.0", "ADC_SCAN_ENABLE"},
        };
        for (final String[] c : cases) {
            // Each case rewrites extras.wb_def to set MCU_TYPE, and the case is the failure
            // message.
            Files.write(new File(tmp.getRoot(), "extras.wb_def").toPath(),
                    Arrays.asList("<extras><define name=\"MCU_TYPE\">" + c[0] + "</define></extras>"));
            assertTrue(Arrays.toString(c), generate(c[1]).contains("ADC1.ScanConvMode=" + c[2]));
        }
    }

    @Test
    public void failuresGiveExitCodes() {
        // With only -mx given, usage goes to stderr and the code is 2.
        assertTrue(capture(true, () -> assertEquals(2, Main.run(new String[] {"-mx", "x"}))).startsWith("usage:"));
        // A missing template makes generation fail, giving 1.
        assertEquals(1, run("5.4.0", "-t", "templates/missing.ftl"));
        // A missing executable makes the updater fail, giving 1.
        assertEquals(1, Main.run(new String[] {"-wb", "src/test/resources/project.xml", "-mx", "missing/STM32CubeMX",
                "-mxVersion", "5.4.0", "-mxDb", "DB", "-pack", "p", "-packVersion", "1"}));
        // -v alone prints the version and returns 0 without the required options.
        assertTrue(capture(false, () -> assertEquals(0, Main.run(new String[] {"-v"}))).contains("WB_to_Mx version \"1.0.0\""));
    }
}
