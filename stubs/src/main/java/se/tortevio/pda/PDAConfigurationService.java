// Stand-in for the ESL server's store of the handheld app configuration: one configuration in
// memory, at its defaults until one is saved; the handheld apps are not simulated.
package se.tortevio.pda;

import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemotePDAConfig;

@Service
public class PDAConfigurationService {

    private RemotePDAConfig config = new RemotePDAConfig();

    public synchronized RemotePDAConfig getPDAConfig() {
        return config;
    }

    public synchronized void updatePDAConfig(RemotePDAConfig config) {
        this.config = config;
    }
}
