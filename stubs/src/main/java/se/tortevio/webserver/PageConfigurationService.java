// Stand-in for the ESL server's store of web page configurations: the entries saved per page,
// kept in memory.
package se.tortevio.webserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.r3_3.remote.web.RemotePageConfig;

@Service("serverPageConfigurationService")
public class PageConfigurationService {

    private final Map<String, List<PageConfiguration>> pages = new HashMap<>();

    public synchronized List<? extends PageConfiguration> getPageConfiguration(String pageName) {
        return pages.getOrDefault(pageName, new ArrayList<>()).stream().map(RemotePageConfig::new).collect(Collectors.toList());
    }

    public synchronized void savePageConfiguration(String pageName, List<PageConfiguration> configuration) {
        pages.put(pageName, new ArrayList<>(configuration));
    }
}
