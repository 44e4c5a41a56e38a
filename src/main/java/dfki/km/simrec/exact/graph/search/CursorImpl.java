/*
 * Represents one search path as a chain of cursors from a root, each adding a vertex, the edge
 * that reached it and the direction of traversal. Cost accumulates at construction: a child costs
 * its parent's cost plus the edge's and the vertex's weights at that moment, so entity weights
 * must be set before cursors are built. Each cursor keeps its own copy of the visited vertex set,
 * which contains uses for cycle checks. compareTo orders by cost, then length, then end vertex
 * index, then direction and parent.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class CursorImpl implements Cursor {

	private boolean mLabeled;
	private final int m_Length;
	private double m_Cost;
	private final Boolean m_Forward;
	private final EUEdge m_Edge;
	private final Cursor m_Parent;
	private final EUVertex m_Vertex;
	/**
	 * Boxed copy of the end vertex's index taken at construction, so a later setIndex on the
	 * vertex does not change it.
	 */
	private final Integer m_Index;
	private final HashSet<EUVertex> m_Path;

	// non-root constructor
	public CursorImpl(EUVertex node, EUEdge edge, Boolean forward, Cursor parent) {
		m_Vertex = node;
		mLabeled = false;
		m_Parent = parent;
		m_Forward = forward;
		m_Index = node.getIndex();
		// A root has length 1, so a cursor n edges away from the root has length n + 1.
		m_Length = m_Parent.getLength() + 1;
		// The parent's set is copied so that siblings branching from one parent do not see each
		// other's vertices.
		m_Path = new HashSet<EUVertex>(m_Parent.getPath());
		m_Path.add(node);
		// E.g. a parent cost of 2.0, edge weight 0.5 and vertex weight 1.0 give 3.5, including any
		// increaseCost already applied to the parent.
		m_Cost = parent.getWeight() + edge.getWeight() + node.getWeight();
		m_Edge = edge;
	}

	// root constructor
	public CursorImpl(EUVertex node, double cost) {
		m_Vertex = node;
		m_Length = 1;
		m_Parent = null;
		m_Forward = null;
		m_Path = new HashSet<EUVertex>();
		m_Path.add(node);
		m_Index = node.getIndex();
		m_Cost = cost;
		m_Edge = null;
		mLabeled = false;
	}

	@Override
	public final double getWeight() {
		return m_Cost;
	}

	@Override
	public final EUVertex getVertex() {
		return m_Vertex;
	}

	@Override
	public final Boolean getForward() {
		return m_Forward;
	}

	@Override
	public final Cursor getParent() {
		return m_Parent;
	}

	@Override
	public final int compareTo(Cursor c) {
		// Ties cascade, e.g. two paths of cost 3.0 and length 2 ending at vertices 4 and 9 put 4
		// first.
		if (m_Cost < c.getWeight()) {
			return -1;
		}
		if (m_Cost > c.getWeight()) {
			return 1;
		}
		if (m_Length < c.getLength()) {
			return -1;
		}
		if (m_Length > c.getLength()) {
			return 1;
		}
		if (m_Index < c.getVertexIndex()) {
			return -1;
		}
		if (m_Index > c.getVertexIndex()) {
			return 1;
		}
		// Only a root has a null direction, so equal roots compare as 0. Otherwise a forward step
		// sorts before a backward one, and a further tie recurses into the parents.
		if (m_Forward != null) {
			if (m_Forward && !c.getForward()) {
				return -1;
			}
			if (!m_Forward && c.getForward()) {
				return 1;
			}
			return m_Parent.compareTo(c.getParent());
		}
		return 0;
	}

	@Override
	public final int getLength() {
		return m_Length;
	}

	@Override
	public final HashSet<EUVertex> getPath() {
		return m_Path;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Fills the arrays from the end while walking back to the root, so the output reads root
		// first, e.g. "3 -> 5 <- 8", with each arrow showing its step's direction.
		final String[] nodes = new String[m_Length];
		final Boolean[] directions = new Boolean[m_Length];
		{
			Cursor cursor = this;
			for (int i = m_Length - 1; i >= 0; i--) {
				nodes[i] = String.valueOf(cursor.getVertex()
						.getIndex());
				directions[i] = cursor.getForward();
				cursor = cursor.getParent();
			}
		}
		for (int i = 0; i < m_Length; i++) {
			if (directions[i] != null) {
				if (directions[i]) {
					sb.append(" -> ");
				} else {
					sb.append(" <- ");
				}
			}
			sb.append(nodes[i]);
		}
		return sb.toString();
	}

	@Override
	public final boolean contains(EUVertex v) {
		return m_Path.contains(v);
	}

	@Override
	public final int getVertexIndex() {
		return m_Index;
	}

	@Override
	public boolean equals(Object o) {
		// Cursors of different length are never equal. A path also equals the same path read
		// backwards: when the end indices differ, vertex indices must match in reverse order and
		// every direction must be the opposite of its mirrored step, e.g. 1 -> 2 equals 2 <- 1.
		final CursorImpl c = (CursorImpl) o;
		if (m_Length != c.getLength()) {
			return false;
		}
		final List<Cursor> l1 = getCursors();
		final List<Cursor> l2 = c.getCursors();
		if (!m_Index.equals(c.m_Index)) {
			final List<EUVertex> vl1 = getVertices();
			final List<EUVertex> vl2 = c.getVertices();
			final List<Boolean> dl1 = getDirections();
			final List<Boolean> dl2 = c.getDirections();
			int j = vl2.size() - 1;
			for (int i = 0; i < vl1.size(); i++) {
				if (vl1.get(i).getIndex() != vl2.get(j).getIndex()) {
					return false;
				}
				j--;
			}
			j = dl2.size() - 1;
			for (int i = 0; i < dl1.size(); i++) {
				if (dl1.get(i) == dl2.get(j)) {
					return false;
				}
				j--;
			}
		} else {
			for (int i = 0; i < l1.size(); i++) {
				if (l1.get(i).getVertexIndex() != l2.get(i).getVertexIndex()) {
					return false;
				}
				if (l1.get(i).getForward() != l2.get(i).getForward()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Matches equals: the length and the sum of the vertex indices, which the same path read
	 * backwards has too.
	 */
	@Override
	public int hashCode() {
		// E.g. 1 -> 2 and 2 <- 1 both give 31 * 2 + 1 + 2 = 65.
		int result = 31 * m_Length;
		for (Cursor c = this; c != null; c = c.getParent()) {
			result += c.getVertexIndex();
		}
		return result;
	}

	public final List<Cursor> getCursors() {
		final ArrayList<Cursor> toReturn = new ArrayList<Cursor>();
		Cursor c;
		for (c = this; c.getParent() != null; c = c.getParent()) {
			toReturn.add(c);
		}
		toReturn.add(c);
		return toReturn;
	}

	public final List<EUVertex> getVertices() {
		final ArrayList<EUVertex> toReturn = new ArrayList<EUVertex>();
		Cursor c;
		for (c = this; c.getParent() != null; c = c.getParent()) {
			toReturn.add(c.getVertex());
		}
		toReturn.add(c.getVertex());
		return toReturn;
	}

	public final List<Boolean> getDirections() {
		final ArrayList<Boolean> toReturn = new ArrayList<Boolean>();
		// One entry per edge, end first; the root's null direction is left out.
		for (Cursor c = this; c.getParent() != null; c = c.getParent()) {
			toReturn.add(c.getForward());
		}
		return toReturn;
	}

	@Override
	public boolean endsWith(Cursor cursor) {
		// True when the given path is a suffix ending at this cursor, with indices and directions
		// matching back to its root, e.g. 1 -> 2 -> 3 ends with 2 -> 3; the roots are compared
		// only by index.
		if (m_Length >= cursor.getLength() && m_Index == cursor.getVertexIndex()) {
			if(cursor.getParent() == null){
				return true;
			}
			if (m_Forward == cursor.getForward()) {
				return m_Parent.endsWith(cursor.getParent());
			}
		}
		return false;
	}

	@Override
	public boolean isEqual(Cursor cursor) {
		// Works like endsWith but requires equal lengths, so the whole paths must match.
		if (m_Length == cursor.getLength() && m_Index == cursor.getVertexIndex()) {
			if(cursor.getParent() == null){
				return true;
			}
			if (m_Forward == cursor.getForward()) {
				return m_Parent.isEqual(cursor.getParent());
			}
		}
		return false;
	}

	@Override
	public EUEdge getEdge() {
		return m_Edge;
	}

	@Override
	public boolean isLabeled() {
		return mLabeled;
	}

	@Override
	public void increaseCost(double cost) {
		// Only this cursor changes; children built afterwards inherit the cost through their
		// parent, while existing children keep theirs.
		m_Cost += cost;
	}
}
