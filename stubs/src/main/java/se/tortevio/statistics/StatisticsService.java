// Stand-in for the ESL server's usage statistics: records the browsers that logged in.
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
}
