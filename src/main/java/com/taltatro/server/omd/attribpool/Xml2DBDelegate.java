/*
 * Gives one shared instance that finds data_ap.xml next to the deployed jar or under a PLM_PLMOMD
 * directory, starting from the class's own resource location.
 */
package com.taltatro.server.omd.attribpool;

public class Xml2DBDelegate {
    private static class InstanceHolder {
        private static Xml2DBDelegate instance = new Xml2DBDelegate();
    }

    public static Xml2DBDelegate getInstance() {
        return InstanceHolder.instance;
    }

    private String getPath() {
        String path = Xml2DBDelegate.class.getResource("").getPath();
        String filePath = "";
        String subPath = "";
        if (path.contains("file:")) {
            // The offset 6 skips "file:" and the slash after it, so
            // "file:/opt/app/plm-omd-server.jar!/..." gives "opt/app/" and then
            // "opt/app/properties/data_ap.xml".
            subPath = path.substring(path.indexOf("file:") + 6, path.indexOf("plm-omd-server.jar"));
            filePath = subPath + "properties/data_ap.xml";
        } else {
            subPath = path.substring(1, path.indexOf("PLM_PLMOMD"));
            filePath = subPath + "PLM_PLMOMD/properties/data_ap.xml";
        }
        return handlerOS(filePath);
    }

    private String handlerOS(String filePath) {
        // Non-Windows paths get their leading slash back, which turns that example into
        // "/opt/app/properties/data_ap.xml".
        if (!System.getProperty("os.name").startsWith("Win")) {
            filePath = "/" + filePath.replace("\\", "/");
        }
        return filePath;
    }
}
