// Stand-in for the ESL server's log settings.
package se.tortevio.server;

import lombok.Data;

@Data
public class LogSettings {
    private String level = "info";
    private String bsLevel = "info";
    private boolean splitLogging;
}
