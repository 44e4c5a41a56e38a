/*
 * A Context that does nothing. Every setter, weight and reset call is ignored, getWeighter returns
 * null, and getElements returns a fresh empty set on each call.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUWeighter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ContextLight implements Context {

	@Override
	public void resetAll() {
	}

	@Override
	public EUWeighter getWeighter() {
		// There is no weighter here, so callers receive null.
		return null;
	}

	@Override
	public void setCost(Cursor cursor) {
	}

	@Override
	public Set<EUEntity> getElements() {
		// A new set is returned on every call, so adding to it has no effect on later calls.
		return new HashSet<EUEntity>();
	}

	@Override
	public void putElement(String resURI) {
	}

	@Override
	public void setWeight(EUEntity entity) {
	}

	@Override
	public void resetWeight(String resURI) {	
	}

	@Override
	public void resetWeight(EUEntity entity) {
	}

	@Override
	public void setWeighter(EUWeighter weighter) {
	}

	@Override
	public void setCostCauser(CostCauser costCauser) {
	}

	@Override
	public void putWeight(double weight, String resURI) {
	}

	@Override
	public void putWeight(double weight, EUEntity entity) {
	}

	@Override
	public void setWeights(Collection<EUEntity> entities) {
	}
}
