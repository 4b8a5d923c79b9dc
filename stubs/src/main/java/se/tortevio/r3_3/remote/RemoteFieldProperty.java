// Stand-in for the ESL server's remote form of a text file adapter field.
package se.tortevio.r3_3.remote;

import lombok.Data;

@Data
public class RemoteFieldProperty {
    private String fieldExpression;
    private String itemProperty;
    private boolean numeric;
    private boolean ignoreDotComma;
    private String sicSeparator;
}
