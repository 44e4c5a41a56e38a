/*
 * Checks two pieces of the loader that need no database: formatLinkPhrase, which fills the
 * placeholders of a link phrase from a map of attribute names to root names, and
 * createRelationshipGeneral, which passes each new relation to the createRelationship hook.
 * RecordingGraph overrides the node, relation and metadata hooks so the relations handed on can be
 * compared as plain strings. The relation test depends on the static set hsCreatedRelationIds,
 * which it replaces before building its graph.
 */
package dfki.km.simrec.musicbrainz;

import static org.junit.Assert.assertEquals;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class MusicBrainzDB2GraphTest
{
	/** records what the loader hands to its hooks */
	static class RecordingGraph extends MusicBrainzDB2Graph
	{
		/**
		 * One entry per createRelationship call, as "source target linkType" in call order, so the
		 * assertion checks order as well as content.
		 */
		List<String> m_lRelations = new LinkedList<String>();

		@Override
		protected Long createNode(String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType, String strName,
				MultiValueHashMap<String, String> hsSomeAtt2Value)
		{
			// Gives out no node id; the relation test passes its node ids straight to
			// createRelationshipGeneral.
			return null;
		}

		@Override
		protected void createRelationship(Long lNodeId0, Long lNodeId1, long lLinkTypeId, String strLongLinkPhrase)
		{
			// The link phrase is left out, so entries differ only by direction and link type.
			m_lRelations.add(lNodeId0 + " " + lNodeId1 + " " + lLinkTypeId);
		}

		@Override
		protected void addAdditionalMetadata(HashMap<Long, MultiValueHashMap<String, String>> hsAdditionalMetadata4nodes)
		{
		}
	}

	/**
	 * Runs once, before any test builds a RecordingGraph.
	 */
	@BeforeClass
	public static void noDatabase()
	{
		// an existing data folder: the loader opens no connection
		System.setProperty("simrecDataPath", new File("app/target").getAbsolutePath());
	}

	@Test
	public void formatLinkPhraseFillsTheThreePlaceholderForms()
	{
		RecordingGraph graph = new RecordingGraph();
		// Maps an attribute name to the root name of the placeholder it fills, e.g. guitar fills
		// {instrument}.
		Map<String, String> hsAttName2RootName = new HashMap<String, String>();
		hsAttName2RootName.put("guitar", "instrument");
		hsAttName2RootName.put("lead", "vocal");

		// The map has no guest, so {guest|supporting} gives its text after '|', and guitar fills
		// {instrument}.
		assertEquals("supporting guitar musician for", graph.formatLinkPhrase("{guest|supporting} {instrument} musician for", hsAttName2RootName));
		// lead fills the root vocal, so the '%' in "% vocals" becomes "lead", giving "lead
		// vocals".
		assertEquals("sang lead vocals on", graph.formatLinkPhrase("sang {vocal:% vocals} on", hsAttName2RootName));
		// Nothing fills {additional}, which has no default, so it vanishes along with the space
		// after it.
		assertEquals("guitar performer", graph.formatLinkPhrase("{additional} {instrument} performer", hsAttName2RootName));
		// no attributes: default text or nothing
		assertEquals("supporting musician", graph.formatLinkPhrase("{guest|supporting} musician", null));
		// ':' and '|' before the first placeholder belong to the plain text
		assertEquals("supporting: vocals | lead", graph.formatLinkPhrase("supporting: {vocal:vocals} | {lead|lead}", hsAttName2RootName));
	}

	@Test
	public void aRelationIsCreatedOncePerDirectionAndLinkType()
	{
		// The set is static and shared, so ids left by earlier graphs in this JVM would otherwise
		// suppress relations here.
		MusicBrainzDB2Graph.hsCreatedRelationIds = new HashSet<String>();
		RecordingGraph graph = new RecordingGraph();
		// Four calls yield three relations: the repeat of 1→2 with type -3 is dropped, while 2→1
		// (other direction) and type 278 (other link type) are new.
		graph.createRelationshipGeneral(1L, 2L, -3, "is on release");
		graph.createRelationshipGeneral(1L, 2L, -3, "is on release");
		graph.createRelationshipGeneral(2L, 1L, -3, "is on release");
		graph.createRelationshipGeneral(1L, 2L, 278, "performance");

		assertEquals(List.of("1 2 -3", "2 1 -3", "1 2 278"), graph.m_lRelations);
		// The count rises only for relations passed to the hook: 3, not 4.
		assertEquals(3, graph.m_lRelationshipCount);
	}
}
