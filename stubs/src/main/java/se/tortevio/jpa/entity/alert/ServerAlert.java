// Stand-in for the ESL server's alert. Two alerts are the same alert when severity, name,
// removability and text agree.
package se.tortevio.jpa.entity.alert;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import se.tortevio.serverapi.enums.AlertName;
import se.tortevio.serverapi.enums.AlertSeverity;

@Data
@NoArgsConstructor
public class ServerAlert {
    private AlertSeverity severity;
    private AlertName name;
    private boolean removable;
    private AlertDescription alertDescription;
    @EqualsAndHashCode.Exclude
    private Date timeStamp = new Date();

    public ServerAlert(AlertSeverity severity, AlertName name, boolean removable, String messageKey) {
        this.severity = severity;
        this.name = name;
        this.removable = removable;
        this.alertDescription = new AlertDescription(messageKey, null);
    }
}
