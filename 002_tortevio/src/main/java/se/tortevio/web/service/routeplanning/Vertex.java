package se.tortevio.web.service.routeplanning;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A point of the route on the navigation grid: a zone's pixel (id = zone id) or the entrance or
 * exit (id -1). The distances to other vertices, by their id, are filled in as they are computed.
 */
@Getter
@EqualsAndHashCode(exclude = "distances")
public class Vertex {
	private final short id;
	private final int x;
	private final int y;
	/**
	 * Left out of equals and hashCode so that a vertex in a hash set keeps its place as distances
	 * are filled. Keys must be Short: a get with an int boxes to Integer and misses.
	 */
	private final Map<Short, Integer> distances = new HashMap<>();

	public Vertex(short id, int x, int y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
