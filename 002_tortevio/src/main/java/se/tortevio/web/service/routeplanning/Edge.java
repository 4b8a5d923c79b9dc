/*
 * Models one hop of a chained route: the planner assigns start, which is another Edge or the
 * single StartPoint, and end is the vertex reached, so following start links back walks the chain
 * to its anchor.
 */
package se.tortevio.web.service.routeplanning;

import java.beans.ConstructorProperties;

import org.optaplanner.core.api.domain.entity.PlanningEntity;
import org.optaplanner.core.api.domain.variable.PlanningVariable;
import org.optaplanner.core.api.domain.variable.PlanningVariableGraphType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@PlanningEntity
@Data
@EqualsAndHashCode(of = "end")
@NoArgsConstructor
public class Edge implements PathPoint {
	
	private PathPoint start;
	private Vertex end;
	
	@PlanningVariable(valueRangeProviderRefs = { "edgeRange", "startRange" },
										graphType = PlanningVariableGraphType.CHAINED)
	public PathPoint getStart() {
		return start;
	}
	
	/**
	 * Returns 0 while start is unassigned; otherwise looks up a cached distance in either vertex's
	 * map under the other's id, and on a miss stores the straight-line distance times 100,
	 * truncated, so vertices 3 and 4 apart give 500.
	 */
	int getLength() {
		if (start == null) {
			return 0;
		}
		Integer distance = end.getDistances().get(start.getEnd().getId());
		
		if (distance == null) {
			distance = start.getEnd().getDistances().get(end.getId());
			end.getDistances().put(start.getEnd().getId(), distance);
		}
		
		if (distance == null) {
			int x = Math.abs(start.getEnd().getX() - end.getX());
			int y = Math.abs(start.getEnd().getY() - end.getY());
			distance = (int) (Math.sqrt(x * x + y * y) * 100);
			end.getDistances().put(start.getEnd().getId(), distance);
		}
		
		return distance;
	}
	
	@ConstructorProperties({"start", "end"})
	public Edge(PathPoint start, Vertex end) {
		this.start = start;
		this.end = end;
	}

}
