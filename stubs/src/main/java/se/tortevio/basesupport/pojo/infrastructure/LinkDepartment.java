// Stand-in for the ESL server's link department: a group of base stations (named by base station)
// that ESLs linked in that department are sent through.
package se.tortevio.basesupport.pojo.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LinkDepartment {

    private String id;
    private String alias;
    private String bSName;
}
