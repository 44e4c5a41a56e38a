package dfki.km.simrec.jade;

import java.io.IOException;

import org.apache.lucene.search.IndexSearcher;

import de.dfki.inquisitor.collections.MultiValueHashMap;

/**
 * The last.fm page and cover-art picture URLs of dfki.km.simrec.exact.MusicBrainzUtilz, plus the picture of a jade graph node.
 */
public class MusicBrainzUtilz extends dfki.km.simrec.exact.MusicBrainzUtilz
{
	/** the picture URL of the node's MusicBrainz id and type */
	public static String getPictureArtUrl4NodeId(TypedVertex node, IndexSearcher indexSearcher) throws IOException
	{
		// The MusicBrainz id and node type come from the node's index document, not from the
		// vertex.
		MultiValueHashMap<String, String> hsNode = Simplifier.node2SimpleStrings(node, indexSearcher);
		return getPictureArtUrl4MusicBrainzId(hsNode.getFirst("musicBrainzId"), hsNode.getFirst("nodeType"));
	}
}
