// Stand-in for the ESL server's cloud connection. The cloud is out of reach, so every request fails.
package se.tortevio.esl.cloud;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.error.PricerCloudCommunicationException;

@Service
public class CloudApiService {

    public String requestStoreLicense() throws PricerCloudCommunicationException {
        throw new PricerCloudCommunicationException("The cloud is out of reach.");
    }

    public ServerRegistrationResponse registerServer(String username, String password) throws PricerCloudCommunicationException {
        throw new PricerCloudCommunicationException("The cloud is out of reach.");
    }

    public String pingServer() throws PricerCloudCommunicationException {
        throw new PricerCloudCommunicationException("The cloud is out of reach.");
    }

    public boolean isCloudRegistrationCompleted() {
        return false;
    }
}
