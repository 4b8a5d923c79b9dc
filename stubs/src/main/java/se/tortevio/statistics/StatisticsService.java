// Stand-in for the ESL server's usage statistics: records the browsers that logged in; sending
// the statistics needs the cloud, which is out of reach.
package se.tortevio.statistics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

@Service
public class StatisticsService {

    private final List<String> browsers = new CopyOnWriteArrayList<>();

    public void logBrowserInfo(String userAgent) {
        browsers.add(userAgent);
    }

    public void sendStatistics() {
        throw new IllegalStateException("The cloud is out of reach.");
    }
}
