/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.search;

/**
 * When a search stops: once it has iResultCount results, or after it walked (took from its queue and went on from)
 * iWalkedPathsCount paths.
 */
public class WalkedPathsInterruptConfig
{
	protected int m_iResultCount;

	protected int m_iWalkedPathsCount;



	public WalkedPathsInterruptConfig(int iResultCount, int iWalkedPathsCount)
	{
		m_iResultCount = iResultCount;
		m_iWalkedPathsCount = iWalkedPathsCount;
	}



	public int getResultCount()
	{
		return m_iResultCount;
	}



	public int getWalkedPathsCount()
	{
		return m_iWalkedPathsCount;
	}
}
