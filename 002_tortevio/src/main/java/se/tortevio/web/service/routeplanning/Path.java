/*
 * Holds one route-planning problem and its candidate answer: zone vertices, a start anchor, one
 * chained Edge per non-anchor vertex, zone and vertex lookup maps, and the score. The planner
 * changes only each edge's start, choosing from the edge list itself and the single anchor, so the
 * edges link into chains that begin at the anchor. setVertexList derives the anchor and the edges,
 * so circular and startPoint must be set before it is called.
 */
package se.tortevio.web.service.routeplanning;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.optaplanner.core.api.domain.solution.PlanningEntityCollectionProperty;
import org.optaplanner.core.api.domain.solution.PlanningSolution;
import org.optaplanner.core.api.domain.solution.Solution;
import org.optaplanner.core.api.domain.valuerange.ValueRangeProvider;
import org.optaplanner.core.api.score.buildin.simplelong.SimpleLongScore;

import lombok.Getter;
import lombok.Setter;
import se.tortevio.basesupport.pojo.geo.routing.Zone;

/**
 * Path containing vertices and surrounding edges.
 * 
 *
 */
@PlanningSolution
public class Path implements Solution<SimpleLongScore> {
	
	private List<Vertex> vertexList;
	
	private StartPoint startZone;
	private Vertex startPoint;
	private Vertex endPoint;
	
	private List<Edge> edgeList;
	private SimpleLongScore score;
	private Map<Short, Zone> zoneMap;
	
	@Getter
	@Setter
	private Map<Short, Vertex> vertexMap = new HashMap<>();
	
	@Getter
	@Setter
	private boolean circular;
	
	/**
	 * The same list is both the planning entities and the edgeRange values, which lets an edge
	 * start from any other edge.
	 */
	@PlanningEntityCollectionProperty
	@ValueRangeProvider(id="edgeRange")
	public List<Edge> getEdgeList() {
		return edgeList;
	}
	
	/**
	 * The single anchor a chain may begin from.
	 */
	@ValueRangeProvider(id="startRange")
	public List<PathPoint> getStartRange() {
		return Collections.singletonList(startZone);
	}


	/**
	 * The vertices and the anchor are facts; edges are left out because they are the planning
	 * entities.
	 */
	@Override
	public Collection<? extends Object> getProblemFacts() {
		List<Object> facts = new ArrayList<>();
		facts.addAll(vertexList);
		facts.add(startZone);
		return facts;
	}
	
	/**
	 * When not circular, the anchor becomes the vertex nearest startPoint, which therefore must be
	 * set first. When circular and no anchor is set, the first listed vertex becomes the anchor.
	 * Every vertex other than the anchor's gets an unassigned Edge, so four vertices yield three
	 * edges.
	 */
	public void setVertexList(List<Vertex> vertexList) {
		this.vertexList = vertexList;
		if (!circular) {
			Vertex vertex = findClosest();
			StartPoint start = new StartPoint();
			start.setEnd(vertex);
			setStartZone(start);
		}
		List<Edge> visitList = new ArrayList<>(vertexList.size() - 1);
		for (Vertex vertex : vertexList) {
			if (startZone == null) {
				StartPoint start = new StartPoint();
				start.setEnd(vertex);
				startZone = start;
			}
			else if (!(startZone.getEnd() == vertex)) {
				Edge visit = new Edge();
				visit.setEnd(vertex);
				visitList.add(visit);				
			}			
		}
		setEdgeList(visitList);
	}

	/**
	 * Requires startPoint to be set.
	 */
	private Vertex findClosest() {
		Comparator<Vertex> comparator = (Vertex p1, Vertex p2) ->
		{
			double d1 = Math.sqrt((startPoint.getX() - p1.getX()) * (startPoint.getX() - p1.getX())
										+ (startPoint.getY() - p1.getY()) * (startPoint.getY() - p1.getY()));
			double d2 = Math.sqrt((startPoint.getX() - p2.getX()) * (startPoint.getX() - p2.getX()) 
										+ (startPoint.getY() - p2.getY()) * (startPoint.getY() - p2.getY())); 
			return Double.compare(d1, d2);
			};
		Queue<Vertex> points = new PriorityQueue<>(comparator); 
		points.addAll(vertexList);
		return points.remove();
	}

	public List<Vertex> getVertexList() {
		return vertexList;
	}
	
	public StartPoint getStartZone() {
		return startZone;
	}
	
	public void setStartZone(StartPoint startZone) {
		this.startZone = startZone;
	}
	
	public Vertex getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Vertex startPoint) {
		this.startPoint = startPoint;
	}

	public Vertex getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Vertex endPoint) {
		this.endPoint = endPoint;
	}

	public void setEdgeList(List<Edge> edgeList) {
		this.edgeList = edgeList;
	}
	
	@Override
	public SimpleLongScore getScore() {
		return score;
	}
	
	@Override
	public void setScore(SimpleLongScore score) {
		this.score = score;
	}

	public Map<Short, Zone> getZoneMap() {
		return zoneMap;
	}

	public void setZoneMap(Map<Short, Zone> zoneMap) {
		this.zoneMap = zoneMap;
	}

}
