package dfki.km.simrec.util;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import java.util.LinkedList;

public class GraphUtilz {

	/**
	 * Returns true if the target id appears at any position other than the last one in the path.
	 * Elements without "nodeIndex", such as relations, are ignored.
	 */
	public static boolean targetNodeExistsMoreThanOnce(LinkedList<MultiValueHashMap<String, String>> path2check, int iTargetNodeId) {
		int i=0;
		String strTargetNodeId = String.valueOf(iTargetNodeId);

		// the target node is only allowed as the last element of the path
		for(MultiValueHashMap<String, String> nodeOrRelation : path2check){
			String strNodeIndex = nodeOrRelation.getFirst("nodeIndex");
			if(strNodeIndex != null && strTargetNodeId.equals(strNodeIndex)){
				// With a path of size 5, a match at index 4 is allowed and a match at index 0 to 3
				// returns true.
				if(i < path2check.size()-1) return true;
			}
			i++;
		}
		return false;
	}

}
