/*
 * Anything a chained Edge can start from, exposing the vertex reached.
 */
package se.tortevio.web.service.routeplanning;

public interface PathPoint {
	Vertex getEnd();
}
