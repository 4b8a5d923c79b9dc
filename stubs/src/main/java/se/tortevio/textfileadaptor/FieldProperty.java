// Stand-in for the ESL server's text file adapter: one field of an imported text file, read into an
// item property.
package se.tortevio.textfileadaptor;

import lombok.Data;

@Data
public class FieldProperty {
    private String fieldExpression;
    private String itemProperty;
    private boolean numeric;
    private boolean ignoreDotComma;
    private String sicSeparator;
}
