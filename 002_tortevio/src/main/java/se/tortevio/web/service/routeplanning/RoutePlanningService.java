/*
 * Plans a visiting order for colour-coded zones shown on an area image. createRoute snaps entrance
 * and exit to non-black pixels and places one vertex per zone on a pixel of that zone's colour
 * near its centre. It then builds a Path anchored at the zone nearest the entrance, runs a
 * time-limited OptaPlanner solver on it, and turns the best chain into zone-id pairs that end with
 * a link back to the start zone. Both pixel searches expand outward from a point, always taking
 * the closest pixel not yet tried.
 */
package se.tortevio.web.service.routeplanning;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.optaplanner.core.api.solver.Solver;
import org.optaplanner.core.api.solver.SolverFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.geo.routing.Zone;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.web.service.SystemParametersService;

/**
 * Service handling path planning.
 * 
 *
 */
@Service
public class RoutePlanningService {
	
	/** Logger */
	private static final Logger log = LogManager.getLogger(RoutePlanningService.class);
	
	@Autowired
	private SystemParametersService systemParametersService;
	
	
	/**
	 * Generate path through area based on image.
	 * @param image Image showing area
	 * @param zones Zones to visit
	 * @param exit Exit position
	 * @return Path to cover all zones
	 * @param entrance Entrance position
	 * @throws NoRouteFoundException if no route was found.
	 */
	public List<se.tortevio.basesupport.pojo.geo.routing.Edge> createRoute(BufferedImage image, 
																		Collection<Zone> zones, 
																		Vertex entrance, 
																		Vertex exit) throws NoRouteFoundException {

		long start = System.currentTimeMillis();
		
		// A new solver is built from the XML configuration on every call, and its termination
		// limits are then overridden from system parameters.
		SolverFactory solverFactory = SolverFactory.createFromXmlResource("se/tortevio/web/service/routeplanning/PlannerConfiguration.xml");
		
		Long routePlanningDuration = (Long) systemParametersService.getSystemParameterValue(SystemParameters.ROUTE_PLANNING_DURATION);
		Long routePlanningExitUnimprovedDuration = (Long) systemParametersService.getSystemParameterValue(SystemParameters.ROUTE_PLANNING_EXIT_UNIMPROVED_DURATION);
		
		solverFactory.getSolverConfig().getTerminationConfig().setSecondsSpentLimit(routePlanningDuration);
		// The overall seconds limit is always set, but a zero unimproved-duration parameter leaves
		// that limit as the XML defines it.
		if (routePlanningExitUnimprovedDuration != 0) {
			solverFactory.getSolverConfig().getTerminationConfig().setUnimprovedSecondsSpentLimit(routePlanningExitUnimprovedDuration);
		}
		
		Solver solver = solverFactory.buildSolver();
		
		Path path = new Path();
		// Must be set before setVertexList, which reads it to decide how the anchor is chosen.
		path.setCircular(false);
		
		// setVertexList picks the anchor nearest this point, so it has to be set first.
		path.setStartPoint(findNearestValidPixel(entrance, image));
		path.setEndPoint(findNearestValidPixel(exit, image));
		
		
		Map<Short, Zone> zoneMap = new HashMap<>();
		
		for (Zone zone : zones) {
			zoneMap.put(zone.getId(), zone);
		}
		
		path.setZoneMap(zoneMap);
		
		
		// Concurrent map because the parallel stream below writes into it from several threads.
		Map<Short, Vertex> vertexMap = new ConcurrentHashMap<>();
		
		// Each zone becomes a vertex carrying the zone's id, placed on the zone-coloured pixel
		// nearest the zone's centre.
		path.setVertexList(zones.parallelStream()
							.map((Zone z) -> {
								Point p = findNearestZonePixel(image, z);
								Vertex v = new Vertex(z.getId(), p.x, p.y);
								vertexMap.put(z.getId(), v);
								return v;
								}
							)
							.collect(Collectors.toList()));
		
		path.setVertexMap(vertexMap);
		
		solver.solve(path);
		
		Path solution = (Path) solver.getBestSolution();
		
		List<se.tortevio.basesupport.pojo.geo.routing.Edge> ret = new ArrayList<>(zones.size());
		
		// Removes the id of each edge's start vertex; once every edge is assigned, the id left
		// over is the zone that ends the chain.
		Set<Short> lastInPath = zones.stream().map(Zone::getId).collect(Collectors.toSet());
		for (Edge v : solution.getEdgeList()) {
			// An edge the solver left unassigned means the chain does not reach every zone, so the
			// route is rejected.
			if (v.getStart() == null) {
				log.error("L70243 : No route found");
				throw new NoRouteFoundException("No route found");
			}
			ret.add(new se.tortevio.basesupport.pojo.geo.routing.Edge(v.getStart().getEnd().getId(), v.getEnd().getId()));
			lastInPath.remove(v.getStart().getEnd().getId());
		}
		
		// Closes the route from the last zone back to the anchor zone, so n zones give n-1 chain
		// edges plus this one.
		ret.add(new se.tortevio.basesupport.pojo.geo.routing.Edge(lastInPath.iterator().next(), path.getStartZone().getEnd().getId()));

		long completed = System.currentTimeMillis();
		
		// Elapsed time is rounded to whole seconds, so 2600 ms logs 3.
		log.info("L52730 : Path optimization done. Time spent: {} seconds.", (int) Math.round((completed - start) / 1000.0));
		
		return ret;
	}

	/**
	 * Returns the input itself when it already lies on a non-black pixel; otherwise it returns the
	 * nearest non-black in-image pixel as a new Vertex with the input's id. Visited pixels are
	 * keyed in a long as x + y * Integer.MAX_VALUE, so (5, 2) gives 4294967299. Off-image points
	 * are skipped, and null is returned once every reachable pixel is black.
	 */
	private Vertex findNearestValidPixel(Vertex vertex, BufferedImage image) {

		Queue<Vertex> points = new PriorityQueue<>((Vertex p1, Vertex p2) ->
											{
												double d1 = Math.sqrt((vertex.getX() - p1.getX()) * (vertex.getX() - p1.getX()) 
																		+ (vertex.getY() - p1.getY()) * (vertex.getY() - p1.getY()));
												double d2 = Math.sqrt((vertex.getX() - p2.getX()) * (vertex.getX() - p2.getX()) 
																		+ (vertex.getY() - p2.getY()) * (vertex.getY() - p2.getY())); 
												return Double.compare(d1, d2);
												}
												); 
		Set<Long> usedPoints = new HashSet<>();
		points.add(vertex);
		while (!points.isEmpty()) {
			Vertex p = points.remove();
			if (usedPoints.contains((p.getX()) + (p.getY() * (long) Integer.MAX_VALUE))
					|| p.getX() < 0 || p.getY() < 0 || p.getX() >= image.getWidth() || p.getY() >= image.getHeight()) {
				continue;
			}
			if (image.getRGB(p.getX(), p.getY()) != Color.BLACK.getRGB()) {
				return p;
			}
			usedPoints.add(p.getX() + (p.getY() * (long) Integer.MAX_VALUE));
			
			points.add(new Vertex(vertex.getId(), p.getX() + 1, p.getY()));
			points.add(new Vertex(vertex.getId(), p.getX(), p.getY() + 1));
			points.add(new Vertex(vertex.getId(), p.getX() - 1, p.getY()));
			points.add(new Vertex(vertex.getId(), p.getX(), p.getY() - 1));
		}
		return null;
	}

	/**
	 * Same outward search around the zone's centre, but it accepts only a pixel whose colour
	 * equals the zone's rgb value, and it falls back to the centre when none is found.
	 */
	private Point findNearestZonePixel(BufferedImage image, Zone z) {
		
		Queue<Point> points = new PriorityQueue<>((Point p1, Point p2) ->
												{
													Point c = z.getCenter();
													double d1 = Math.sqrt((c.x - p1.x) * (c.x - p1.x) + (c.y - p1.y) * (c.y - p1.y));
													double d2 = Math.sqrt((c.x - p2.x) * (c.x - p2.x) + (c.y - p2.y) * (c.y - p2.y)); 
													return Double.compare(d1, d2);
													}
													); 
		Set<Long> usedPoints = new HashSet<>();
		points.add(z.getCenter());
		while (!points.isEmpty()) {
			Point p = points.remove();
			if (usedPoints.contains(p.x + ((long) p.y * (long) Integer.MAX_VALUE))
					|| p.x < 0 || p.y < 0 || p.x >= image.getWidth() || p.y >= image.getHeight()) {
				continue;
			}
			if (image.getRGB(p.x, p.y) == z.getRgb()) {
				return p;
			}
			usedPoints.add(p.x + ((long) p.y * (long) Integer.MAX_VALUE));
			
			points.add(new Point(p.x + 1, p.y));
			points.add(new Point(p.x - 1, p.y));
			points.add(new Point(p.x, p.y + 1));
			points.add(new Point(p.x, p.y - 1));
		}
		return z.getCenter();
	}

}
