/*
 * Generates a CubeMX .ioc file by rendering a FreeMarker template against a data model. process
 * loads that model from the workbench project XML using XPath define definitions, then merges in
 * an optional extras.wb_def file from the output folder. It adds tool versions, motor-control pack
 * and CubeMX details, target options, and a version-dependent map for scan conversion mode naming.
 * In update mode, properties from the existing .ioc file that do not belong to motor control are
 * carried over. Output goes to standard output when no output path is given; otherwise it is
 * rendered in memory and then written to the file.
 */
package com.st.wb2mx.ioc_gen;

import com.st.utils.DataSetUpdater;
import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IDEVPack;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;
import com.st.wb2mx.gen.mxEnvInfo.IMxEnvInfo;
import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.gen.mxEnvInfo.TargetToolchain;
import com.st.wb2mx.mcu.McuFamily;
import com.st.wb2mx.utils.Version;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import io.vavr.Lazy;
import io.vavr.Tuple3;
import io.vavr.control.Option;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class IocGenerator {

    private final static Logger LOGGER = LogManager.getFormatterLogger(IocGenerator.class);

    private static void createOutput(Map<String, Object> data_model, File template_file) throws IOException, TemplateException {
        createOutput(data_model, template_file, System.out);
    }
    private static void createOutput(Map<String, Object> data_model, File template_file, File out_file) throws IOException, TemplateException {
        // Rendered in memory first, so a failing template leaves the existing file untouched.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        createOutput(data_model, template_file, buffer);
        // Opening the FileOutputStream truncates the file, which is why this only happens after
        // rendering has succeeded.
        try (FileOutputStream outStream = new FileOutputStream(out_file)) {
            buffer.writeTo(outStream);
        }
    }

    /**
     * The template's own directory becomes the loading root, so templates it includes resolve
     * relative to it. The writer is flushed but not closed, leaving the stream open; the file
     * overload closes its own stream, and System.out is never closed.
     */
    private static void createOutput(Map<String, Object> data_model, File template_file, OutputStream outStream) throws IOException, TemplateException {
        LOGGER.debug("Generating file from template %s", template_file);
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_26);
        cfg.setDirectoryForTemplateLoading(template_file.getParentFile());
        Template template = cfg.getTemplate(template_file.getName());

        // No charset is given, so the platform default encoding applies.
        Writer out = new OutputStreamWriter(outStream);
        template.process(data_model, out);
        out.flush();
    }
    private static Map<String, Object> loadDataModel(String file_xml_WB_PRJ, String file_xpath) throws XPathExpressionException, ParserConfigurationException, IOException, SAXException {
        // From xml to data model
        Define_Path_and_Definition define_definition = Define_Path_and_Definition.fromFile(file_xpath);
        DefineExtractor defineExtractor = new DefineExtractor(define_definition);
        Map<String, Object> data_model = DataModelGenerator.fromXML(file_xml_WB_PRJ, defineExtractor);

        // These two keys are removed so they never reach the template, whatever the XML defines
        // for them.
        data_model.remove("UID");
        data_model.remove("UID2");

        // Null keys and null values are only logged; they stay in the model.
        for(Map.Entry<String, Object> entry : data_model.entrySet()) {
            if (entry.getKey() == null) {
                LOGGER.debug("Found 1 null key");
                continue;
            }
            if (entry.getValue() == null)
                LOGGER.debug("Found null value for key " + entry.getKey());

        }
        return data_model;
    }
    /**
     * The family comes from the first element of McuFamily's tuple, or "" if none is found. Lazy
     * defers each version comparison until a branch needs it. F4 yields true below 4.26.1-a0 or
     * from 5.2.0-a0 up. F7 yields true below 4.26.1-a0 or within 5.2.0-a0 to 5.3.0-a0 inclusive.
     * For example, F7 on 5.4.0 gives buggy2 true and buggy3 false, so the result is false; F4 on
     * 5.4.0 gives true. Any other family always yields false.
     */
    private static Map<String, Object> values_for_ScanConvMode(final String mcuType, final ICubeMxVer mxVer) {
        String family = McuFamily.mcuFamily(mcuType).map(Tuple3::_1).getOrElse("");


        Lazy<Boolean> buggyMx  = Lazy.of( () -> mxVer.isLessThan(CubeMxVer.from("4.26.1-a0") ));
        Lazy<Boolean> buggy2Mx = Lazy.of( () -> mxVer.isGreaterOrEqualThan(CubeMxVer.from("5.2.0-a0") ));
        Lazy<Boolean> buggy3Mx = Lazy.of( () -> mxVer.isLessOrEqualThan(CubeMxVer.from("5.3.0-a0") ));

        boolean bret = false;

        if (family.equalsIgnoreCase("F4")) {
            if (buggyMx.get() || buggy2Mx.get())
                bret = true;
        }
        if (family.equalsIgnoreCase("F7")) {
            if (buggyMx.get() || (buggy2Mx.get() && buggy3Mx.get()))
                bret = true;
        }
        return ScanConvMode_value(bret);
    }
    /**
     * True maps to the bare ENABLE and DISABLE names; false maps to names with the ADC_SCAN_
     * prefix.
     */
    private static Map<String, Object> ScanConvMode_value(boolean value) {

    Map<String, Object> m = new HashMap<>();

    if(value) {
        m.put("ENABLE", "ENABLE");
        m.put("DISABLE", "DISABLE");
    } else {
        m.put("ENABLE", "ADC_SCAN_ENABLE");
        m.put("DISABLE", "ADC_SCAN_DISABLE");
    }
    return m;
}

    /**
     * Returns the written .ioc file, or new File("") when file_Output is empty and the result was
     * printed to standard output.
     */
    public static  File process(final String file_ioc_template, final String file_xml_WB_PRJ, final String file_xpath, final String file_Output, final boolean updateMode, final boolean isTestEnv, final IMxEnvInfo mxEnv)
            throws IOException, // Generation of file
            TemplateException, // Generation of file
            XPathExpressionException, SAXException, ParserConfigurationException // DefineExtractor
    {

        Map<String, Object> data_model = loadDataModel(file_xml_WB_PRJ, file_xpath);

        // complete with the extra WB definitions
        if (!file_Output.isEmpty()) {
            // extras.wb_def is looked for in the output file's directory; it is loaded with the
            // same XPath definitions, and its entries overwrite keys already in the model.
            File extra_wb_def_file = Paths.get(file_Output).toAbsolutePath().getParent().resolve("extras.wb_def").toFile();
            if (extra_wb_def_file.isFile()) {
                String extra_wb_def_filename = extra_wb_def_file.getAbsolutePath();
                Map<String, Object> extra_data_model = loadDataModel(extra_wb_def_filename, file_xpath);

                for (Map.Entry<String, Object> entry : extra_data_model.entrySet()) {
                    data_model.put(entry.getKey(), entry.getValue());
                }
            }
        }

        if (isTestEnv)
            data_model.put("TESTENV", "true");

        // Add tools version
        data_model.put("WB_to_Mx_version", Version.getAppVersion());
        data_model.put("WB_to_Mx_template_version", Version.getTemplateVersion());
        // DataSetUpdater receives the model as it stands here, including extras, TESTENV and the
        // version keys, but not the entries added below it.
        data_model.put("updatedSet", DataSetUpdater.update(data_model));

        // motor control pack informations
        data_model.put("MCPack", packInfoHash(mxEnv.getPackInfo()));
        data_model.put("MxInfo", mxInfoHash(mxEnv.getMxInfo()));
        data_model.put("TARGET_TOOLCHAIN", mxEnv.targetToolchain());
        data_model.put("TARGET_DRIVER", mxEnv.targetDriver());
        data_model.put("TARGET_STM32FW", mxEnv.targetFw());

        logModulesVersionInfo(data_model, mxEnv);


        // workaround for STM32F4 and STM32F7 scan conversion mode naming
        data_model.put("ScanConvMode_V", values_for_ScanConvMode(data_model.getOrDefault("MCU_TYPE", "").toString(), mxEnv.getMxInfo().getVersion()));

        final File template = Paths.get(file_ioc_template).toFile();
        // Without an output path, a fixed project name is used and nothing is written to disk.
        if (file_Output.isEmpty()) {

            data_model.put("projectName", "dummy");
            createOutput(data_model, template);
            return new File("");
        }
        LOGGER.debug("%s ioc file: %s", updateMode ? "Updating" : "Generating", file_Output);

        final File iocFile = Paths.get(file_Output).toFile();

        // Every ".ioc" occurrence in the file name is removed, so "motor.ioc" becomes "motor".
        data_model.put("projectName", iocFile.getName().replace(".ioc",""));
        if (updateMode) {
            // The existing file is read here, before createOutput overwrites it; swapping this
            // order would lose the properties being carried over.
            data_model.put("ioc_parameters", notMotorControlMiddlewareProperties(iocFile));
        }

        createOutput(data_model, template, iocFile);
        LOGGER.debug("%s ioc file %s", updateMode ? "Updated" : "Generated", iocFile.getAbsolutePath());
        return iocFile;
    }


    private static void logModulesVersionInfo(final Map<String, Object> dm, final IMxEnvInfo mxEnv) {

        // Each option falls back to its raw value when no label is known for it.
        String toolchain = TargetToolchain.getLabelOrElse(mxEnv.targetToolchain(), mxEnv.targetToolchain());
        String driver = TargetDriver.getLabelOrElse(mxEnv.targetDriver(), mxEnv.targetDriver());


        LOGGER.info("Version info: ");
        LOGGER.info("  MC Workbench       : %s", dm.getOrDefault("MC_WORKBENCH_VERSION", "unknown"));
        LOGGER.info("  WB_to_Mx           : %s.template-%s", Version.getAppVersion(), Version.getTemplateVersion());
        LOGGER.info("  STM32CubeMX        : %s", mxEnv.getMxInfo().getVersion().shortVersion());
        // The development-version warning is appended only when the pack is an IDEVPack.
        LOGGER.info("  MC Firmware Library: %s%s",
                      mxEnv.getPackInfo().getVersion(),
                      Option.when(mxEnv.getPackInfo() instanceof IDEVPack, " /!\\ Development version").getOrElse("")

        );
        LOGGER.info("Generation options: ");
        LOGGER.info("  Target Toolchain   : %s", toolchain);
        LOGGER.info("  Target Driver      : %s", driver);
        LOGGER.info("  Target STM32 FW    : %s\n", mxEnv.targetFw());
    }
    /**
     * The template reads these values as MCPack.mode, MCPack.root and MCPack.firmware_version.
     */
    private static Map<String, Object> packInfoHash(final IPackInfo packInfo) {
        Map<String, Object> motorControlPack_params = new HashMap<>();
        motorControlPack_params.put("mode", packInfo.getPackMode());
        motorControlPack_params.put("root", packInfo.getPackRoot());
        motorControlPack_params.put("firmware_version" , packInfo.getVersion());


        return motorControlPack_params;
    }
    private static Map<String, Object> mxInfoHash(final ICubeMxCtx mxInfo) {
        Map<String, Object> mxInfo_params = new HashMap<>();


        // The template reads these values as MxInfo.version and MxInfo.DB_version.
        mxInfo_params.put("version" , mxInfo.getVersion().shortVersion());
        mxInfo_params.put("DB_version" , mxInfo.getDb_version());
        return mxInfo_params;
    }
    /**
     * Properties.load removes escapes, so spaces and "#" are escaped again before the keys and
     * values go back into the template. For example, a key read as "A B" is emitted as "A\ B".
     * Entries belonging to motor control are dropped; the rest are returned as an escaped
     * key-to-value map.
     */
    private static Map<String, Object> notMotorControlMiddlewareProperties(final File iocFile) throws IOException {
        Properties prop        = new Properties();
        try (FileReader reader = new FileReader(iocFile)) {
            prop.load(reader);
        }
        // escape characters that are special in .ioc property files
        Function<String, String> makeItSafe = str -> str.replace(" ", "\\ ")
                                                        .replace("#", "\\#");

        Function<Map.Entry<Object, Object>, String> strKey   = kv -> makeItSafe.apply(kv.getKey().toString());
        Function<Map.Entry<Object, Object>, String> strValue = kv -> makeItSafe.apply(kv.getValue().toString());

        Predicate<Map.Entry<Object, Object>> isNotMotorControl = kv -> {
            String key = strKey.apply(kv);
            // Drops keys under MotorControl., ExtraMW.MotorControl and
            // VP_MotorControl_MC_ENABLED., plus an ExtraMW entry whose value is MotorControl. None
            // of these prefixes contain spaces or "#", so checking the escaped key matches
            // checking the raw key.
            return !(key.startsWith("MotorControl.") || (key.startsWith("ExtraMW.MotorControl")) || (key.startsWith("VP_MotorControl_MC_ENABLED.")) || (key.equals("ExtraMW") && strValue.apply(kv).equals("MotorControl")));
        };

        return prop.entrySet()
                   .stream()
                   .filter(isNotMotorControl)
                   .collect(Collectors.toMap(strKey,
                                           strValue)
                   );
    }
    /**
     * Takes a path string and reads the same file as the File overload.
     */
    private static Map<String, Object> notMotorControlMiddlewareProperties(final String file_Output) throws IOException {

        return notMotorControlMiddlewareProperties(new File(file_Output));
    }

}
