/*
 * Builds an IMxUpdater by loading the CubeMX updater engine class through reflection from
 * plugins/updater.jar, which sits beside the CubeMX executable. create uses the CubeMX version to
 * choose which of two constructor signatures to try first: the 7-argument one for versions below
 * 4.27.0-a0, the 8-argument one otherwise. If the first attempt fails, it tries the other
 * signature. Each attempt calls constructUpdater, which gets a fresh class loader from
 * getUpdaterClass and builds arguments matching the chosen signature. A constructed updater is
 * then awaited through wait_bk_initialization.
 */
package com.st.wb2mx.gen.mxUpdater;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;

import io.vavr.CheckedFunction0;
import io.vavr.CheckedFunction1;
import io.vavr.CheckedFunction3;
import io.vavr.collection.List;
import io.vavr.control.Try;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.function.Function;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MxUpdaterFactory {

    private final static Logger LOGGER = LogManager.getFormatterLogger(MxUpdaterFactory.class);
    public static Try<IMxUpdater> create(final ICubeMxCtx cubeMx) {

        String cubeMxVersion = cubeMx.getVersion().fullVersion();

        // Drops everything from the first "-RC" onward, so "5.0.0-RC3" becomes "5.0.0"; a version
        // without "-RC" is returned unchanged.
        final Function<String, String> getVersionForUpdater = (mx_version) -> {
            int n = mx_version.indexOf("-RC");
            return n > -1 ? mx_version.substring(0, n) : mx_version;
        };

        final File exe = Paths.get(cubeMx.getExePath()).toFile();
        // True for versions below 4.27.0-a0; it makes the 7-argument signature the first attempt.
        final boolean up26 = cubeMx.getVersion().isLessThan(CubeMxVer.from("4.27.0-a0"));

        final Class<?>[] constructorParameterTypes_26 = new Class<?>[] {
               Frame.class, int.class, String.class, String.class, String.class, boolean.class,
               Image.class
        };
        final Class<?>[] constructorParameterTypes_27 = new Class<?>[] {
               Frame.class, int.class, String.class, String.class, String.class, boolean.class,
               Image.class,
               String.class
        };
      
        final String version = "MX."+getVersionForUpdater.apply(cubeMxVersion);
        // The second array is always the other one, so the fallback never retries the signature
        // that just failed.
        final Class<?>[] constructorParameterTypes_1 = up26 ? constructorParameterTypes_26 : constructorParameterTypes_27;
        final Class<?>[] constructorParameterTypes_2 = !up26 ? constructorParameterTypes_26 : constructorParameterTypes_27;

        // Partial application binds exe and version, leaving only the parameter types to vary
        // between the two attempts.
        CheckedFunction1<Class<?>[], IMxUpdater> try_to_instantiate = CheckedFunction3.of(MxUpdaterFactory::constructUpdater).apply(exe, version);

        final CheckedFunction0<IMxUpdater> try1 = () -> try_to_instantiate.apply(constructorParameterTypes_1);
        final CheckedFunction0<IMxUpdater> try2 = () -> try_to_instantiate.apply(constructorParameterTypes_2);

        // If try1 fails, try2 runs; if both fail, the Try holds only the second failure. A failure
        // from wait_bk_initialization also ends up in the returned Try.
        return Try.of(try1)
                .<IMxUpdater>recoverWith(err -> {
                    // The logged number identifies the signature that failed: 26 for the
                    // 7-argument form, 27 for the 8-argument form.
                    LOGGER.debug("failed first attempt to instantiate MxUpdater (v_%d)", up26 ? 26 : 27);
                    return Try.of(try2)
                              .onFailure(err2 -> LOGGER.debug("failed second attempt to instantiate MxUpdater (v_%d)", (!up26) ? 26 : 27));
                })
                .onSuccess(updater -> LOGGER.debug("Updater instantiated"))

                .flatMap(IMxUpdater::wait_bk_initialization)
                .onSuccess(updater -> LOGGER.debug("Updater initialization complete"))
        ;
    }
    private static IMxUpdater constructUpdater(final File exe, final String version, final Class<?>[] constructorParameterTypes) throws Exception {

        final Class<?> updaterClass = getUpdaterClass(exe);
        final Constructor<?> mainUpdaterConstructor;

        try {
            // Each call gets a new class loader, so a failed lookup leaves a loader that nothing
            // else references.
            mainUpdaterConstructor = updaterClass.getConstructor(constructorParameterTypes);
        } catch (NoSuchMethodException e) {
            // the discarded attempt releases the jars its loader holds open
            ((URLClassLoader) updaterClass.getClassLoader()).close();
            throw e;
        }


        final ImageIcon icon = new ImageIcon(MxUpdaterFactory.class.getClassLoader().getResource("MicroXplorer16x16.png"));
        final File cubeMxSetupFolder = exe.getParentFile();

        // Positional arguments in constructor order: a null Frame, 0, the "MX." version, the setup
        // folder, its "db" subfolder, false, and the icon image.
        List<Object> args = List.of(
                null, 0, version,
                cubeMxSetupFolder.getAbsolutePath(),
                Paths.get(cubeMxSetupFolder.getAbsolutePath(), "db").toString(),
                false,
                icon.getImage()
        );
        // An 8-argument signature receives an empty string as its trailing String.
        if (constructorParameterTypes.length != 7) {
            // new constructor with an extra string param
            args = args.append("");
        }


        // Reflective exceptions thrown here propagate to the caller, where create's Try captures
        // them and triggers the fallback.
        final Object updaterInstance = mainUpdaterConstructor.newInstance(args.toJavaArray());
        return new MxUpdater(updaterClass, updaterInstance);
    }


    private static Class<?> getUpdaterClass(File cubeMxExe) throws Exception {
        // The jar is looked up in "plugins" under the directory containing the executable.
        final File updaterJar = Paths.get(cubeMxExe.getParentFile().getAbsolutePath(), "plugins", "updater.jar").toFile();
        if (!updaterJar.exists())
            throw new Exception("Update jar not found: " + updaterJar.getPath());

        // Classes are searched in updater.jar first, then in the executable itself opened as a
        // jar; the loader stays open because the returned class depends on it.
        URLClassLoader loader = URLClassLoader.newInstance(
                new URL[] {
                        new URL("jar:file:"+updaterJar.getAbsolutePath() + "!/" ),
                        new URL("jar:file:"+cubeMxExe.getAbsolutePath() + "!/")
                }
        );

        return loader.loadClass("com.st.microxplorer.plugins.updater.engine.MainUpdater");
    }
}
