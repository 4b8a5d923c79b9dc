// Stand-in for the ESL server's global parameter: a key and its value, used by label and poster
// templates.
package se.tortevio.basesupport.pojo.general;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GlobalParameter {
    private String key;
    private String value;
}
