// Stand-in for the ESL server's ESL security: registering the server with the remote security
// service, which is out of reach, so every registration fails.
package se.tortevio.esl.security;

import org.springframework.stereotype.Service;

import se.tortevio.commons.enums.RegistrationStatus;

@Service
public class EslSecurityService {

    public RegistrationStatus registerServer(String uuid, String storeName, String user, String password, int level, String storeInfo) {
        return RegistrationStatus.CONNECTION_FAILED;
    }
}
