// Stand-in for the ESL server's information view of an ESL model: the label register it is shown in.
package se.tortevio.eslconfig.configpojo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ESLView {

    private int configRegister;
}
