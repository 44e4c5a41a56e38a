/*
 * Contract for a step of a path search. A cursor ends at a vertex, links to its parent cursor and
 * the edge that reached it, carries an accumulated weight and the set of vertices on its path, and
 * orders by cost.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.Set;

public interface Cursor extends Comparable<Cursor> {
	
	public abstract double getWeight();

	public abstract int getLength();

	public abstract Boolean getForward();

	public EUEdge getEdge();

	public abstract Cursor getParent();

	public abstract EUVertex getVertex();

	public int getVertexIndex();

	public Set<EUVertex> getPath();

	public boolean endsWith(Cursor cursor);

	public boolean contains(EUVertex mid);

	public boolean isEqual(Cursor cursor);

	public boolean isLabeled();

	public void increaseCost(double cost);
}
