// Stand-in for the ESL server's store information: one record in memory, empty until one is saved.
package se.tortevio.storeinformation;

import org.springframework.stereotype.Service;

import se.tortevio.jpa.entity.storeinformation.StoreInformation;

@Service
public class StoreInformationService {

    private StoreInformation storeInformation = new StoreInformation();

    public synchronized StoreInformation getStoreInformation() {
        return storeInformation;
    }

    public synchronized void saveStoreInformation(StoreInformation storeInformation) {
        this.storeInformation = storeInformation;
    }
}
