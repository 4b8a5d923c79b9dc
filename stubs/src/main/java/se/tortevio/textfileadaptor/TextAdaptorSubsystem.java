// Stand-in for the ESL server's text file adapter subsystem: the adapter configurations, kept in
// memory. No folder or FTP server is scanned.
package se.tortevio.textfileadaptor;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

@Service
public class TextAdaptorSubsystem implements TextAdaptorSubsystemInternal {

    private final Map<Integer, ConfigData> configurations = new TreeMap<>();
    private int nextId = 1;

    public synchronized Integer createConfiguration() {
        ConfigData config = new ConfigData();
        config.setTabId(nextId++);
        configurations.put(config.getTabId(), config);
        return config.getTabId();
    }

    public synchronized void deleteConfiguration(int tabId) {
        configurations.remove(tabId);
    }

    public synchronized ConfigData getConfiguration(int tabId) {
        return configurations.get(tabId);
    }

    public synchronized String updateConfiguration(ConfigData config) {
        configurations.put(config.getTabId(), config);
        return config.getTabAlias() + " saved with " + config.getFieldProperties().size() + " fields";
    }

    @Override
    public synchronized Map<Integer, String> getAllTextAdapters() {
        Map<Integer, String> tabs = new TreeMap<>();
        configurations.forEach((id, config) -> tabs.put(id, config.getTabAlias()));
        return tabs;
    }
}
