// Stand-in for the ESL server's link department: a group of base stations (named by base station)
// that ESLs linked in that department are sent through. One saved on the infrastructure page holds
// its transceivers and whether it is the back office; its base station is the id without the digits.
package se.tortevio.basesupport.pojo.infrastructure;

import java.util.Set;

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
    private Set<TrxProperties> trxSet;
    private boolean backoffice;

    public LinkDepartment(String id, String alias, Set<TrxProperties> trxSet, boolean backoffice) {
        this(id, alias, id.replaceAll("\\d+$", ""), trxSet, backoffice);
    }
}
