// Stand-in for the ESL server's alerts: the alerts raised by outside systems are read from
// alerts.json in the data folder; a removed alert leaves the current list and stays in the history.
package se.tortevio.esl.server;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.jpa.entity.alert.ServerAlert;

@Service
public class ServerAlertService {

    private final List<ServerAlert> alerts = R3ServerFileUtil.readDataFile("alerts.json", ServerAlert.class);
    private final List<ServerAlert> history = new ArrayList<>(alerts);

    public synchronized List<ServerAlert> getServerAlerts() {
        return new ArrayList<>(alerts);
    }

    public synchronized void removeAlert(ServerAlert alert) {
        alerts.remove(alert);
    }

    public synchronized List<ServerAlert> getAlertHistory() {
        return new ArrayList<>(history);
    }
}
