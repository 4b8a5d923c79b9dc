// Stand-in for the ESL server's transmission requests: a full roaming is recorded with its time and
// stays pending, as no label answers.
package se.tortevio.plframetransmission;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class TransmissionRequestService {

    private static final Logger log = LogManager.getLogger(TransmissionRequestService.class);

    private final List<Date> fullRoamings = new CopyOnWriteArrayList<>();

    public void executeFullRoaming() {
        fullRoamings.add(new Date());
        log.info("Full roaming requested; {} pending", fullRoamings.size());
    }

    public boolean hasPendingRequests() {
        return !fullRoamings.isEmpty();
    }
}
