// Stand-in for the ESL server's UI configuration store: keeps the saved entries in memory.
package se.tortevio.webserver;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.r3_3.remote.web.RemoteUiConfig;

@Service
public class UiConfigurationService {

    private List<UiConfiguration> saved = new ArrayList<>();

    public synchronized List<UiConfiguration> getUiConfiguration() throws RemoteException {
        List<UiConfiguration> copy = new ArrayList<>();
        for (UiConfiguration configuration : saved) {
            copy.add(new RemoteUiConfig(configuration));
        }
        return copy;
    }

    public synchronized void saveUiConfiguration(List<UiConfiguration> configuration) {
        saved = new ArrayList<>(configuration);
    }
}
