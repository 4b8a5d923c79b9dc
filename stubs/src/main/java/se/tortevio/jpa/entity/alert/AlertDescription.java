// Stand-in for the ESL server's alert text: a message key and its arguments.
package se.tortevio.jpa.entity.alert;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlertDescription {
    private String key;
    private Object[] values;
}
