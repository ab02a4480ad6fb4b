/*
 * Build task wrapper that collects an optional source directory and classpath and passes only the
 * values actually set to a new ServiceDocletPackagerPlugin.
 */
package ca.pelvirex.service;

import ca.pelvirex.pkg.jar.PackagerPlugin;
import ca.pelvirex.pkg.jar.PackagerTaskPlugin;

import java.io.File;
import java.io.IOException;

public class ServiceDocletPackagerPluginTask extends PackagerTaskPlugin {

    private File srcDir;
    private String classpath;

    /**
     * Leaves unset values to the plugin's own defaults, which guess the directories.
     */
    public PackagerPlugin createPlugin() throws IOException {
        ServiceDocletPackagerPlugin plug = new ServiceDocletPackagerPlugin();
        if (srcDir != null) {
            plug.setSourceDirectory(srcDir);
        }
        if (classpath != null) {
            plug.setClassPath(classpath);
        }
        return plug;
    }

    public void setSrcDir(File srcDir) {
        this.srcDir = srcDir;
    }

    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }

}
