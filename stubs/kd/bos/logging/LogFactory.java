/*
 * Stand-in for the host platform's logger factory; hands on to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    /**
     * @return a logger named after the class
     */
    public static Log getLog(Class<?> clazz) {
        return Logger.getLogger(clazz.getName())::info;
    }
}
