/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.search;

import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * What the searches ask the caller: the weight (cost) of a path gone on over one more edge, which vertices may be results, and
 * the vertex labels of the double entry filter, which keeps a path from holding the same entry twice (two vertices whose
 * labels are within the fuzzy filter distance).
 */
public abstract class ShrinkingWeightCalculator<V extends Vertex, E extends CoreWeightedEdge<V>>
{
	/** how the double entry filter compares two labels */
	public static enum SimilarityType
	{
		LEVENSHTEIN_EDIT_DISTANCE
	}

	protected boolean m_bFilterDoubleNodeEntryGraphs = false;

	protected float m_fFuzzyFilterDistance = 0;



	/** the weight of a path of weight fPathWeight gone on over edge to next; Float.POSITIVE_INFINITY: it may not go there */
	public abstract float calculateWeight(float fPathWeight, E edge, V next);



	/** whether a vertex may be a result of a search for vertices; every one by default */
	public boolean isResult(V vertex)
	{
		return true;
	}



	/** the label the double entry filter compares; null (never a double) by default */
	protected String getVertexLabel(V vertex)
	{
		return null;
	}



	public void setFilterDoubleNodeEntryGraphs(boolean bFilterDoubleNodeEntryGraphs)
	{
		m_bFilterDoubleNodeEntryGraphs = bFilterDoubleNodeEntryGraphs;
	}



	/** the largest distance of two labels of the same entry; the Levenshtein edit distance is the only similarity type */
	public void setFuzzyFilterDistance(float fFuzzyFilterDistance, SimilarityType similarityType)
	{
		m_fFuzzyFilterDistance = fFuzzyFilterDistance;
	}



	/** the vertex's label for the double entry filter, null when the filter is off */
	public String getFilterLabel(V vertex)
	{
		return m_bFilterDoubleNodeEntryGraphs ? getVertexLabel(vertex) : null;
	}



	/** whether two filter labels name the same entry (case is ignored) */
	public boolean isDoubleEntry(String strLabel1, String strLabel2)
	{
		return strLabel1 != null && strLabel2 != null
				&& LevenshteinDistance.getDefaultInstance().apply(strLabel1.toLowerCase(), strLabel2.toLowerCase()) <= m_fFuzzyFilterDistance;
	}
}
