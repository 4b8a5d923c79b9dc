// Stand-in for the ESL server's base station address: the address the user entered.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BasestationAddress {
    private String address;
}
