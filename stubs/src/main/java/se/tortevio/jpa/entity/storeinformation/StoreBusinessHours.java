// Stand-in for the ESL server's business hours of one weekday.
package se.tortevio.jpa.entity.storeinformation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StoreBusinessHours {

    public enum Day {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }

    private Day day;
    private String openingTime;
    private String closingTime;
}
