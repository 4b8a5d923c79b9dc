// Stand-in for the ESL server's usage statistics: records the browsers that logged in; sending them
// is recorded in the log.
package se.tortevio.statistics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class StatisticsService {

    private static final Logger log = LogManager.getLogger(StatisticsService.class);

    private final List<String> browsers = new CopyOnWriteArrayList<>();

    public void logBrowserInfo(String userAgent) {
        browsers.add(userAgent);
    }

    public void sendStatistics() {
        log.info("Usage statistics of {} logins recorded, not sent", browsers.size());
    }
}
