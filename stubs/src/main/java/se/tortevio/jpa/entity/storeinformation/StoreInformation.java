// Stand-in for the ESL server's store information record: the store's name, address and business hours.
package se.tortevio.jpa.entity.storeinformation;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class StoreInformation {
    private String storeName;
    private String zipCode;
    private String city;
    private String country;
    private boolean statisticsEnabled;
    private List<StoreBusinessHours> businessHours = new ArrayList<>();
}
