// Stand-in for the ESL server's log settings store: keeps the settings in memory.
package se.tortevio.log;

import se.tortevio.server.LogSettings;

public class LogService {

    private static final LogService SINGLETON = new LogService();

    private LogSettings logSettings = new LogSettings();

    public static LogService getSingleton() {
        return SINGLETON;
    }

    public synchronized LogSettings getLogSettings() {
        LogSettings copy = new LogSettings();
        copy.setLevel(logSettings.getLevel());
        copy.setBsLevel(logSettings.getBsLevel());
        copy.setSplitLogging(logSettings.isSplitLogging());
        return copy;
    }

    public synchronized boolean setLogSettings(LogSettings logSettings) {
        this.logSettings = logSettings;
        return true;
    }
}
