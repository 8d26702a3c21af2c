/*
 * Makes sure a PSS-Logs folder with a Commands.log file exists and creates each one only if it is
 * missing. Errors are printed, not thrown.
 */
package me.cylanor.proserversecurity.utils;

import java.io.File;
import java.io.IOException;

public class LogUtils {

    public void createLogFile(){
        try{
            // The relative path resolves against the server process's working directory, not the
            // plugin's data folder.
            if(!new File("PSS-Logs").exists()){
                new File("PSS-Logs").mkdirs();
            }
            if(!new File("PSS-Logs" + File.separator + "Commands.log").exists()){
                new File("PSS-Logs" + File.separator + "Commands.log").createNewFile();
            }
        }
        catch(SecurityException | IOException e){
            e.printStackTrace();
        }
    }
}
