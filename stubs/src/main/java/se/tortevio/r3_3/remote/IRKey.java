// Stand-in for the ESL server's IR key: a barcode linked as a key for a link department.
package se.tortevio.r3_3.remote;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IRKey {

    private String barcode;
    private String department;
}
