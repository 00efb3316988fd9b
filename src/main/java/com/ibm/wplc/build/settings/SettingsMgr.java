package com.ibm.wplc.build.settings;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.utils.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Project;

/**
 * Responsible for loading and providing access to Mantis settings.
 */
public class SettingsMgr {
    /**
     * Settings are held in static fields, so every instance and caller share one property set.
     */
    private static SettingsMgr _smInstance;

    private static Properties _mantisProps;

    private static boolean _suppressOutputMsgs = false;

    private static File _mantisPropFile;

    public static final String MANTIS_PROPS = "mantis.properties";

    public static final String COMP_CONTAINERS_ALLOWED = "component.containers.allowed";

    public static final String COMP_CONTAINER_DEPTH = "component.container.depth";

    public static final String FE_BASE_DIR = "fe.base.dir";

    public static final String FE_CODE_DIR = "fe.code.dir";

    public static final String FE_LOG_DIR = "fe.log.dir";

    public static final String FE_DATA_DIR = "fe.data.dir";

    public static final String BUILD_DIR_NAME = "build.dir.name";

    public static final String ROOT_BUILD_DIR = "root.build.dir";

    public static final String PREREQ_COMP_PREFIX = "prereq.comp.prefix";

    public static final String CURR_BLDLBL_IND = "current.buildlabel.indicator";

    public static final String DEP_VERSION_MATCH = "dependency.version.match";

    public static final String SAVE_TEMP_BUILDFILE = "save.temp.buildfile";

    public static final String LOG_TASK_TIME = "log.task.time";

    public static final String BLDLBL_DATE_FORMAT = "buildlabel.dateformat";

    public static final String USE_COMP_PREF_INSTALL_LOC_4DEP = "use.comp.pref.install.loc.4dep";

    public static final String COMP_LOC_PREF = "component.location.preference";

    public static final String BLDLBL_FILE_PREFIX = "build.label.file.prefix";

    public static final String BLDLBL_FILE_EXT = "build.label.file.ext";

    public static final String IGNORABLE_SRC_ARTIFACTS = "ignorable.src.artifacts";

    public static final String COMMON_COMP_LOG_DIR = "common.comp.log.dir";

    public static final String ALT_FE_STRUCTURE_COUNT = "alt.fe.structure.count";

    public static final String ALT_FE_BASE_DIR = "alt.fe.base.dir.";

    public static final String ALT_FE_CODE_DIR = "alt.fe.code.dir.";

    /**
     * Avoid directly instantiating, use "getInstance" method to obtain singleton.
     */
    private SettingsMgr() {
        initMantisProperties();
    }

    /**
     * Initialize the mantis properties.
     */
    private void initMantisProperties() {
        // Load order sets precedence. Built-in defaults come first, then the Mantis properties
        // file, then mantis.properties in the user home directory, with each later source
        // overriding earlier keys.
        try {
            _mantisProps = new Properties();
            initDefaultProps(_mantisProps);
            // A file set through setMantisPropertiesFile before the first getInstance wins over
            // the system property and the default name.
            if (null == _mantisPropFile) {
                String mantisPropsFile = System
                        .getProperty("mantis.properties.filename");

                if (null == mantisPropsFile || "".equals(mantisPropsFile)) {
                    // If the property to be customized is not specified use the
                    // default name.
                    mantisPropsFile = MANTIS_PROPS;
                }

                // Throws when WSBLDTOOLS is unset. The catch below then keeps the defaults and
                // leaves _mantisPropFile null.
                _mantisPropFile = getFile(mantisPropsFile);
            }

            // Load default mantis.properties
            loadProperties(_mantisProps, _mantisPropFile);

            String userHome = System.getProperty("user.home");
            // Both slash kinds are changed to the platform separator so the user-home path builds
            // correctly on any OS.
            userHome = userHome.replace('/', File.separatorChar);
            userHome = userHome.replace('\\', File.separatorChar);

            File userMantisProps = new File(userHome + File.separator + MANTIS_PROPS);
            boolean loadedUserProps = false;
            if (userMantisProps.exists()) {
                loadProperties(_mantisProps, userMantisProps);
                loadedUserProps = true;
            }

            // Call suppressOutputMsgs before the first getInstance to silence this banner. After
            // that the instance already exists and this code does not run again.
            if (false == _suppressOutputMsgs) {
                System.out.println();
                printVersionInfo();
                System.out.println();

                System.out
                        .println("//////////////////////////////////////////////////////////////////////////////////");
                echo("SettingsMgr successfully loaded [ "
                        + _mantisPropFile.getAbsolutePath() + " ].");

                if (loadedUserProps) {
                    echo("");
                    echo(" *Notice* Overriding default props with [ "
                            + userMantisProps.getAbsolutePath() + " ].");
                    echo("");
                }

                printProperties();

                System.out
                        .println("//////////////////////////////////////////////////////////////////////////////////");

                System.out.println();
            }
        } catch (Throwable e) {
            // If an error occurred while initializing the mantis properties, set
            // them back to the default values.
            initDefaultProps(_mantisProps);

            if (null != _mantisPropFile) {
                System.out.println("Error loading [" + _mantisPropFile.getAbsolutePath()
                        + "]. Default mantis properties will be used.");
            } else {
                System.out
                        .println("No mantis.properties file was found. Default mantis properties will be used.");
            }

            e.printStackTrace();
        }
    }

    /**
     * Return the file representing the specified file name using the default Mantis
     * directory as the base directory.
     * 
     * @param filename The filename for which to return the representing file.
     * @return The file representing the specified file name. This file may or may not
     *         exist.
     */
    public static File getFile(String filename) {
        // File names resolve against the WSBLDTOOLS directory. For example, WSBLDTOOLS=/tools with
        // mantis.properties gives /tools/mantis.properties.
        String toolsPath = SysUtil.getEnvVar("WSBLDTOOLS");
        if (null != toolsPath && !"".equals(toolsPath)) {
            File propFile = new File(toolsPath + File.separator + filename);
            return propFile;
        } else {
            String msg = "Error: WSBLDTOOLS environment variable must be defined!";
            throw new RuntimeException(msg);
        }
    }

    /**
     * Return the Mantis home directory taken from the WSBLDTOOLS environment
     * variable.
     * 
     * @return MantisHome directory as a String.
     */
    public static String getMantisHome() {
        String mantisHome = SysUtil.getEnvVar("WSBLDTOOLS");
        return mantisHome;
    }

    /**
     * Load properties into a Properties object from the specified properties file;
     * assumption is made that the properties file does exist and is readable.
     * 
     * @param propFile File object representing the properties file.
     * @return The Properties object of the loaded values.
     * @throws IOException If an error occurs reading the file.
     */
    public static Properties loadProperties(File propFile) throws IOException {
        Properties props = new Properties();
        loadProperties(props, propFile);
        return props;
    }

    /**
     * Load properties into the specified Properties object from the specified
     * properties file; assumption is made that the properties file does exist and is
     * readable.
     * 
     * @param props The properties object to load into.
     * @param propFile File object representing the properties file.
     * @throws IOException If an error occurs reading the file.
     */
    public static void loadProperties(Properties props, File propFile) throws IOException {
        // The stream is closed even when load fails. A missing file throws FileNotFoundException
        // to the caller.
        FileInputStream in = new FileInputStream(propFile);
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Print out version information from version.txt.
     * @throws IOException
     */
    void printVersionInfo() throws IOException {
        Properties props = new Properties();

        // When the resource is absent, nothing is printed and no error is raised.
        InputStream in = SettingsMgr.class.getResourceAsStream("/com/ibm/ws/build/version.txt");

        if (null != in) {
            props.load(in);
            in.close();

            StringBuffer msg = new StringBuffer(40);
            msg.append("Mantis [ ");
            msg.append(props.getProperty("DATE"));
            msg.append(" ] ");
            String version = msg.toString();
            System.out.println(version);
        }
    }

    /**
     * Print out current set of mantis properties.
     */
    void printProperties() {
        // Keys are sorted so the printed settings appear in a stable order.
        List sortedKeys = new ArrayList(_mantisProps.size());
        Enumeration e = _mantisProps.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            sortedKeys.add(key);
        }

        Collections.sort(sortedKeys);
        Iterator kys = sortedKeys.iterator();
        while (kys.hasNext()) {
            String key = (String) kys.next();
            String val = _mantisProps.getProperty(key);
            echo(" mantis property [ " + key + " ] value [ " + val + " ] ");
        }
    }

    /**
     * Output the message.
     * @param s object to echo
     */
    void echo(Object s) {
        System.out.println("// " + s);
    }

    /**
     * Access the singleton instance of this class.
     * 
     * @return The singleton instance of this class.
     */
    public static synchronized SettingsMgr getInstance() {
        if (null == _smInstance) {
            _smInstance = new SettingsMgr();
        }

        return _smInstance;
    }

    /**
     * Set _mantisProps object with default settings.
     * 
     * @param props The properties object to set with default settings.
     */
    private final void initDefaultProps(Properties props) {
        props.setProperty(FE_BASE_DIR, "");
        props.setProperty(FE_CODE_DIR, "");
        props.setProperty(COMP_CONTAINERS_ALLOWED, "false");
        props.setProperty(PREREQ_COMP_PREFIX, "prereq.");
        props.setProperty(FE_LOG_DIR, "logs");
        props.setProperty(DEP_VERSION_MATCH, "greaterOrEqual");
        props.setProperty(COMP_LOC_PREF, "source");
        props.setProperty(COMMON_COMP_LOG_DIR, "true");
    }

    /**
     * Return the mantis property string value for the specified key.
     * 
     * @param key The key of the mantis property to return.
     * @return The mantis property string value.
     */
    public String getProperty(String key) {
        String val = _mantisProps.getProperty(key);
        return val;
    }

    public void setProperty(String key, String value) {
        _mantisProps.setProperty(key, value);
    }

    /**
     * Return the mantis property boolean value for the specified key.
     * 
     * @param key The key of the mantis property to return.
     * @return The mantis property boolean value.
     */
    public boolean getPropertyAsBoolean(String key) {
        boolean val = false;
        String propVal = _mantisProps.getProperty(key);
        // True only for "true" in any case. A missing or other value gives false.
        val = Boolean.valueOf(propVal).booleanValue();
        return val;
    }

    /**
     * Return the mantis property integer value for the specified key.
     * 
     * @param key The key of the mantis property to return.
     * @return The mantis property integer value.
     */
    public int getPropertyAsInt(String key) {
        // -1 is returned when the key is missing or not an integer, since parseInt(null) also
        // throws NumberFormatException.
        int val = -1;
        try {
            String propVal = _mantisProps.getProperty(key);
            val = Integer.parseInt(propVal);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Return all the Mantis settings.
     * 
     * @return The Mantis properties.
     */
    public Properties getProperties() {
        // Returns the live shared Properties, so changes made by callers affect every user.
        return _mantisProps;
    }

    public static void suppressOutputMsgs() {
        _suppressOutputMsgs = true;
    }

    /**
     * Return distributed FE root based on environment DIST_FE_ROOT.
     * 
     * @param project currently executing project.
     * @return String containing the distributed FE root, or "" if unset; a root
     *         ending in ":" gets the file separator appended.
     */
    public String getDistributedFeRoot(Project project) {
        String distFeRoot = project.getProperty("env." + BuildConstants.DIST_FE_ROOT);

        if (null == distFeRoot) {
            distFeRoot = "";
        }

        // A bare drive root gets a separator so paths can be appended. For example, "D:" becomes
        // "D:\" on Windows.
        if (distFeRoot.endsWith(":")) {
            distFeRoot += File.separator;
        }

        return distFeRoot;
    }

    public static String getCurrentBuildStream(Project project) {
        // Returns null when the environment property is not exposed to the project.
        String val = project.getProperty("env." + BuildConstants.CMVC_RELEASE);
        return val;
    }

    public static void setMantisPropertiesFile(File mantisPropFile) {
        _mantisPropFile = mantisPropFile;
    }
}
