package dfki.km.simrec.horstgraph;

import de.dfki.km.horst.graph.core.CoreWeightedEdge;

/**
 * A graph edge with the MusicBrainz link type id of its relation as its type.
 */
public class TypedWeightedEdge extends CoreWeightedEdge<TypedVertex>
{
	private static final long serialVersionUID = 1L;

	protected short m_sType;



	/**
	 * The type is fixed at construction, since there is no setter.
	 */
	public TypedWeightedEdge(TypedVertex source, TypedVertex target, float fWeight, short sType)
	{
		super(source, target, fWeight);
		m_sType = sType;
	}



	public short getType()
	{
		return m_sType;
	}
}
