// Stand-in for the ESL server's point on the store drawing.
package se.tortevio.commons.shapes;

import lombok.Data;

@Data
public class Position {
    private double x;
    private double y;
}
