/*
 * Default cost strategy that leaves every cursor's cost unchanged.
 */
package dfki.km.simrec.exact.graph.search;

public class CostCauserImpl implements CostCauser {
	
	public CostCauserImpl() {
	}

	@Override
	public void setCost(Cursor cursor) {
	}
}
