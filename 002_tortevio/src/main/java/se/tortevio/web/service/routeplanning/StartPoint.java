package se.tortevio.web.service.routeplanning;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The anchor of the chain: the vertex the route starts from.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StartPoint implements PathPoint {
	/**
	 * Null after the no-argument constructor until a vertex is set.
	 */
	private Vertex end;
}
