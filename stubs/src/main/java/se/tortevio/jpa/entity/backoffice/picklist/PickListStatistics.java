// Stand-in for the ESL server's pick list statistics: the number of orders per weekday of
// pick-up, keyed by the weekday's ordinal.
package se.tortevio.jpa.entity.backoffice.picklist;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PickListStatistics {

    public enum weekdays {
        monday, tuesday, wednesday, thursday, friday, saturday, sunday
    }

    private Map<Integer, Long> orderDistribution;

    public boolean hasStatisticValues() {
        return orderDistribution.values().stream().anyMatch(count -> count > 0);
    }
}
