// Stand-in for the ESL server's basic status: figures of the running process, the base stations and
// transceivers, and the current alerts.
package se.tortevio.esl.server;

import java.lang.management.ManagementFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.BasicServerStatus;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.serverapi.enums.AlertSeverity;

@Service
public class BasicServerStatusService {

    @Autowired
    private InfrastructureService infrastructureService;
    @Autowired
    private ServerAlertService alertService;

    public BasicServerStatus getBasicServerStatus() {
        Runtime runtime = Runtime.getRuntime();
        long transceivers = 0;
        for (BasestationInfo bs : infrastructureService.getAllBasestationInfos()) {
            transceivers += infrastructureService.getTransceivers(bs.getName()).size();
        }
        return new BasicServerStatus(ManagementFactory.getRuntimeMXBean().getUptime() / 1000,
                (runtime.totalMemory() - runtime.freeMemory()) >> 20, runtime.maxMemory() >> 20,
                Thread.activeCount(), runtime.availableProcessors(), infrastructureService.getAllBasestationInfos().size(),
                transceivers, alertService.getServerAlerts().size(),
                alertService.getServerAlerts().stream().filter(a -> a.getSeverity() == AlertSeverity.ERROR).count());
    }
}
