// Stand-in for the ESL server's shape on the store drawing: its corners.
package se.tortevio.commons.shapes;

import java.util.List;

import lombok.Data;

@Data
public class Polygon {
    private List<Position> points;
}
