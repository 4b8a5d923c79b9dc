// Stand-in for the ESL server's status: the back-office updates read from backOfficeUpdates.json in
// the data folder, ten to a page, newest first.
package se.tortevio.esl.server;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.general.BackofficeStatus;
import se.tortevio.basesupport.pojo.general.UpdateStatus;
import se.tortevio.basesupport.util.R3ServerFileUtil;

@Service
public class ServerStatusService {

    private static final int PAGE_SIZE = 10;

    private final List<UpdateStatus> updates = R3ServerFileUtil.readDataFile("backOfficeUpdates.json", UpdateStatus.class);

    public BackofficeStatus getBackOfficeStatus(int pageNo) {
        List<UpdateStatus> page = updates.stream()
                .sorted(Comparator.comparing(UpdateStatus::getStartProcessingDate).reversed())
                .skip((long) pageNo * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList());
        return new BackofficeStatus(pageNo, (updates.size() + PAGE_SIZE - 1) / PAGE_SIZE, page);
    }
}
