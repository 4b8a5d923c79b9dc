package se.tortevio.web.service.routeplanning;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.optaplanner.core.api.score.Score;
import org.optaplanner.core.api.score.buildin.simplelong.SimpleLongScore;
import org.optaplanner.core.impl.score.director.easy.EasyScoreCalculator;

import se.tortevio.basesupport.pojo.geo.routing.Zone;

/**
 * Calculate cost based on path lenght
 * 
 *
 */
public class AStarScoreCalculator implements EasyScoreCalculator<Path> {

	/**
	 * Scores a chained path as the negated total distance, so a shorter route gives a higher
	 * score. Each edge's start is the previous point in the chain, and the vertex no edge starts
	 * from is the tail of the chain.
	 */
	@Override
	public Score calculateScore(Path path) {
		
		List<Edge> visitList = path.getEdgeList();
		// Every vertex that some edge starts from is removed below, so what remains is the tail of
		// the chain; with a complete chain exactly one vertex is left.
		Set<Vertex> lastInPath = new HashSet<>(path.getVertexList());
		
		long score = 0;
		for (Edge visit : visitList) {
			score -= getDistance(path, visit);
			if (visit.getStart() != null) {
				lastInPath.remove(visit.getStart().getEnd());
			}
		}
		
		// A circular route closes the loop from the tail back to the first vertex. Otherwise the
		// cost adds tail to exit plus entrance to first vertex.
		if (path.isCircular()) {
			score -= getDistance(path,
									new Edge(new StartPoint(lastInPath.iterator().next()),
											path.getStartZone().getEnd()));
		}
		else {
			score -= getDistance(path, lastInPath.iterator().next(), path.getEndPoint());
			score -= getDistance(path, path.getStartZone().getEnd(), path.getStartPoint());
		}
		
		return SimpleLongScore.valueOf(score);
		
	}
	
	
	/**
	 * Fetch distance between vertices. Getting previousily calculated distances if possible. If not, calculate distance.
	 * @param e Edge connecting two vertices
	 * @return distance between the vertices of the Edge
	 */
	private int getDistance(Path path, Edge e) {
		// An edge that is not yet connected to the chain costs nothing, so a partial solution is
		// not penalised for its missing links.
		if (e.getStart() == null) {
			return 0;
		}
		Vertex start = e.getStart().getEnd();
		Vertex end = e.getEnd();
		
		return getDistance(path, start, end);
	}
	
	/**
	 * The cache is keyed on the end vertex by start id and is read in both directions, since
	 * distance is symmetric. A miss in one direction copies the other direction's value, which may
	 * be null, and then runs A*.
	 */
	private int getDistance(Path path, Vertex start, Vertex end) {
		Integer distance = end.getDistances().get(start.getId());
		if (distance == null) {
			distance = start.getDistances().get(end.getId());
			end.getDistances().put(start.getId(), distance);
		}
		
		if (distance == null) {
			distance = aStar(path, start, end);
			end.getDistances().put(start.getId(), distance);
		}
		
		return distance;
	}
	
	
	
	/**
	 * Runs A* over the zone adjacency graph with straight-line distance as the heuristic. It
	 * returns the length of the path found, re-summed with integer truncation per hop.
	 */
	private int aStar(Path path, Vertex start, Vertex goal) {
		Set<Vertex> closedSet = new HashSet<>();    // The set of nodes already evaluated.
		Set<Vertex> openSet = new HashSet<>();    // The set of tentative nodes to be evaluated.
		openSet.add(start);    // Initially, only the start node is known.
		
		Map<Vertex, Vertex> cameFrom = new HashMap<>();    // The map of navigated nodes.
		
		Map<Vertex, Double> gScore = new HashMap<>();   // Distance from start along optimal path.
		Map<Vertex, Double> fScore = new HashMap<>();   // Estimated distance from start to goal passing through y.
		
		// The queue orders by fScore, which is read when a vertex is inserted, so a vertex whose
		// fScore drops is taken out and queued again.
		Queue<Vertex> queue = new PriorityQueue<>((n1, n2) -> new CompareToBuilder().append(fScore.get(n1), fScore.get(n2)).toComparison());
		
		gScore.put(start, 0.0);    // Cost from start along best known path.
		fScore.put(start, gScore.get(start) + distance(start, goal)); // Estimated total cost from start to goal through y.
		queue.add(start);

		while (!queue.isEmpty()) {
			Vertex current = queue.remove();
			if (current.equals(goal)) {
				// The path starts with the start vertex, so the first hop adds distance(start,
				// start) = 0.
				LinkedList<Vertex> reconstructedPath = reconstructPath(cameFrom, goal);
				int score = 0;
				Vertex c = reconstructedPath.getFirst();
				for (Vertex v : reconstructedPath) {
					score += distance(c, v);
					c = v;
				}
				return score;
			}
			else {
				openSet.remove(current);
				closedSet.add(current);
			}

			for (Vertex neighbour : getNeighbours(path, current)) {
				if (closedSet.contains(neighbour)) {
					continue;    // Ignore the neighbour which is already evaluated.
				}
				
				double tentativeGScore = gScore.get(current) + distance(current, neighbour); // Distance from start to a neighbour.
				
				if (!openSet.contains(neighbour) || tentativeGScore < gScore.get(neighbour)) {
					queue.remove(neighbour);
					cameFrom.put(neighbour, current);    // Adding current to navigated nodes.
					gScore.put(neighbour, tentativeGScore);
					fScore.put(neighbour, gScore.get(neighbour) + distance(neighbour, goal));
					if (!openSet.contains(neighbour)) {
						openSet.add(neighbour);   // Discover a new node
					}
					queue.add(neighbour);
				}
			}
		}
		// The goal could not be reached through neighbours, so the cost is the squared
		// straight-line distance. For example, 30 becomes 900, which makes unreachable hops
		// expensive without rejecting them.
		int shortestDistance = distance(start, goal);
		return (shortestDistance * shortestDistance);
	}
	
	/**
	 * Every neighbour id must be present in both the zone map and the vertex map. An id missing
	 * from the vertex map adds a null, and distance() then treats it as 0.
	 */
	private Collection<Vertex> getNeighbours(Path path, Vertex current) {
		Collection<Vertex> neighbours = new ArrayList<>();
		for (Short neighbour : path.getZoneMap().get(current.getId()).getNeighbours()) {
			neighbours.add(path.getVertexMap().get(neighbour));
		}
		return neighbours;
	}
	
	
	/**
	 * Walks back from the node to the start through cameFrom, recursing once per hop, so very long
	 * paths deepen the stack.
	 */
	private LinkedList<Vertex> reconstructPath(Map<Vertex, Vertex> cameFrom, Vertex currentNode) {
		LinkedList<Vertex> nodes;
		if (cameFrom.containsKey(currentNode)) {
			nodes = reconstructPath(cameFrom, cameFrom.get(currentNode));
			nodes.add(currentNode);
		} else {
			nodes = new LinkedList<>();
			nodes.add(currentNode);
		}
		return nodes;
	}
	
	/**
	 * Euclidean distance truncated to an int, for example (0,0) to (3,4) gives 5. A null endpoint
	 * gives 0.
	 */
	private int distance(Vertex start, Vertex goal) {
		if ((start == null) || (goal == null)) {
			return 0;
		}
		double dX = (start.getX() - goal.getX());
		double dY = (start.getY() - goal.getY());
		return (int) Math.sqrt(dX * dX + dY * dY);
	}
}
