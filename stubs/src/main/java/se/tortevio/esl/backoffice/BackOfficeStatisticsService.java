// Stand-in for the ESL server's back-office statistics: the item updates of the back-office updates in
// backOfficeUpdates.json, summed per day (yyyy-MM-dd).
package se.tortevio.esl.backoffice;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.UpdateStatus;
import se.tortevio.basesupport.util.R3ServerFileUtil;

@Service
public class BackOfficeStatisticsService {

    private final List<UpdateStatus> updates = R3ServerFileUtil.readDataFile("backOfficeUpdates.json", UpdateStatus.class);

    public Map<String, Long> getBackOfficeDailyStatisticsSince(Calendar since) {
        Map<String, Long> days = new TreeMap<>();
        for (UpdateStatus update : updates) {
            if (!update.getStartProcessingDate().before(since.getTime())) {
                days.merge(new SimpleDateFormat("yyyy-MM-dd").format(update.getStartProcessingDate()), update.getNoOfItemUpdates(), Long::sum);
            }
        }
        return days;
    }
}
