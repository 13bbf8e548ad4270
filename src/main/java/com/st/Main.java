/*
 * Parses the command line into an option map, then either prints the version or builds a CubeMX
 * context, brings up its updater and calls IocGenerator.process inside one vavr Try chain, so the
 * first exception stops the later steps. main exits the JVM only on a non-zero code from run,
 * which lets tests call run directly.
 */
package com.st;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.DevPackInfo;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.PackInfo;
import com.st.wb2mx.gen.mxEnvInfo.MxEnvInfo;
import com.st.wb2mx.gen.mxUpdater.MxUpdaterFactory;
import com.st.wb2mx.ioc_gen.IocGenerator;
import com.st.wb2mx.utils.Version;

import io.vavr.collection.List;
import io.vavr.control.Try;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Prints the version, or brings up the updater of a CubeMX install and generates an .ioc file
 * from a Workbench project.
 */
public class Main {

    private final static Logger LOGGER = LogManager.getFormatterLogger(Main.class);

    private static final String USAGE = "usage: wb2mx -v | -wb PROJECT.xml -mx CUBEMX_EXE -mxVersion VERSION -mxDb DB_VERSION"
            + " -pack PACK_ROOT -packVersion VERSION [-dev] [-toolchain ID] [-driver ID] [-fw NAME] [-o OUT.ioc [-u]] [-test]"
            + " [-t TEMPLATE] [-x XPATH_FILE]";
    /**
     * Flags take no value; they are stored with "" and only their presence is checked.
     */
    private static final List<String> FLAGS = List.of("-v", "-dev", "-u", "-test");
    /**
     * All six must be present, else exit 2; this is checked after -v, so "-v" alone succeeds.
     */
    private static final List<String> REQUIRED = List.of("-wb", "-mx", "-mxVersion", "-mxDb", "-pack", "-packVersion");

    public static void main(final String[] args) {
        final int code = run(args);
        if (code != 0)
            System.exit(code);
    }

    /**
     * Returns the exit code: 0 on success, 1 when the updater or the generation fails, 2 for a
     * wrong command line.
     */
    public static int run(final String[] args) {
        // A repeated option keeps its last value.
        final Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (FLAGS.contains(args[i])) {
                options.put(args[i], "");
            } else if (args[i].startsWith("-") && i + 1 < args.length) {
                // Takes the next token as the value even if it starts with "-", so "-o -u" sets -o
                // to "-u"; unknown options are accepted as well.
                options.put(args[i], args[++i]);
            } else {
                // A bare token, or an option with no token after it, is a usage error; e.g. {"-o"}
                // returns 2.
                System.err.println(USAGE);
                return 2;
            }
        }
        if (options.containsKey("-v")) {
            System.out.println(Version.getVerboseAppVersion());
            return 0;
        }
        if (!REQUIRED.forAll(options::containsKey)) {
            System.err.println(USAGE);
            return 2;
        }
        final String packRoot = options.get("-pack");
        final String packVersion = options.get("-packVersion");

        // A bad -mxVersion throws inside Try.of and so exits 1, not 2. The updater is only brought
        // up and then dropped, with ctx carried on. -dev picks DevPackInfo (mode "dev") over
        // PackInfo ("pack"). Any failure is logged by its message and mapped to 1.
        return Try.of(() -> new CubeMxCtx(options.get("-mx"), CubeMxVer.from(options.get("-mxVersion")), options.get("-mxDb")))
                  .flatMap(ctx -> MxUpdaterFactory.create(ctx).map(updater -> ctx))
                  .mapTry(ctx -> IocGenerator.process(
                          options.getOrDefault("-t", "templates/wb_ioc_mc-middleware.ftl"),
                          options.get("-wb"),
                          options.getOrDefault("-x", "templates/wb_defines.xpath"),
                          options.getOrDefault("-o", ""),
                          options.containsKey("-u"),
                          options.containsKey("-test"),
                          new MxEnvInfo(ctx,
                                        options.containsKey("-dev") ? new DevPackInfo(packRoot, packVersion) : new PackInfo(packRoot, packVersion),
                                        options.getOrDefault("-toolchain", ""),
                                        options.getOrDefault("-driver", ""),
                                        options.getOrDefault("-fw", ""))))
                  .onFailure(err -> LOGGER.error("%s", err.getMessage()))
                  .map(ioc -> 0)
                  .getOrElse(1);
    }
}
