// Stand-in for the ESL server's transmission group of a link: the link department whose base
// stations send to the ESL, or undefined.
package se.tortevio.serverapi;

import lombok.Data;

@Data
public class LinkTrxGroup {

    private final String specifiedLinkDepartment;

    public static LinkTrxGroup undefined() {
        return new LinkTrxGroup(null);
    }
}
