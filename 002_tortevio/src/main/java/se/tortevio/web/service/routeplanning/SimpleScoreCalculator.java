/*
 * Scores a candidate route as the negated sum of its edges' scaled straight-line lengths plus the
 * closing hop from the last vertex back to the anchor, so shorter closed tours score higher.
 */
package se.tortevio.web.service.routeplanning;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.optaplanner.core.api.score.Score;
import org.optaplanner.core.api.score.buildin.simplelong.SimpleLongScore;
import org.optaplanner.core.impl.score.director.easy.EasyScoreCalculator;

/**
 * Calculate cost based on path lenght
 * 
 *
 */
public class SimpleScoreCalculator implements EasyScoreCalculator<Path> {

	@Override
	public Score calculateScore(Path path) {
		
		List<Edge> visitList = path.getEdgeList();
		Set<Vertex> lastInPath = new HashSet<>(path.getVertexList());
		
		long score = 0;
		for (Edge visit : visitList) {
			score -= visit.getLength();
			if (visit.getStart() != null) {
				lastInPath.remove(visit.getStart().getEnd());
			}
		}
		
		// The vertex that starts no edge is taken as the tail of the chain for this closing hop.
		score -= new Edge(new StartPoint(lastInPath.iterator().next()),
								path.getStartZone().getEnd())
		.getLength();
		
		
		return SimpleLongScore.valueOf(score);
		
	}
}
