// Stand-in for the ESL server's service wrapper: a restart is recorded with its time in the log; the
// server and the web application keep running.
package se.tortevio.esl.server;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ServiceWrapperService {

    private static final Logger log = LogManager.getLogger(ServiceWrapperService.class);

    private final List<Date> restarts = new CopyOnWriteArrayList<>();

    public void restartService() {
        restarts.add(new Date());
        log.info("Restart of the server requested ({} since start)", restarts.size());
    }
}
