/*
 * Writes the MusicBrainz data as two tab-separated text files, one row per node in
 * musicbrainzNodes.csv and one per relation in musicbrainzRelations.csv. main appends a header row
 * to each file, then loadAll calls createNode and createRelationship to append the rows. m_lNodeId
 * numbers the nodes, and its values are what the relation rows refer to.
 */
package dfki.km.simrec.musicbrainz;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.file.FileUtils;
import de.dfki.inquisitor.text.StringUtils;

import java.util.HashMap;

import org.slf4j.LoggerFactory;

public class MusicBrainzDB2Plaintext extends MusicBrainzDB2Graph
{
	public static void main(String[] args) throws Throwable
	{
		try {
			if ( bDataDirWasThere )
			{
				LoggerFactory.getLogger(MusicBrainzDB2ExactGraph.class.getName()).warn(
						"Found an existing data directory. Please delete an old one before you create a new one.");
				return;
			}

			{
				// The header columns follow the order in which createNode writes a row's leading
				// fields. Extra attribute columns have no header.
				StringBuilder strbFileLine = new StringBuilder();
				strbFileLine.append("nodeId").append("\t");
				strbFileLine.append("globalMusicBrainzId").append("\t");
				strbFileLine.append("musicBrainzTableId").append("\t");
				strbFileLine.append("nodeType").append("\t");
				strbFileLine.append("name").append("\n");
				FileUtils.append2File(strbFileLine.toString(), "musicbrainzNodes.csv", "UTF-8");
			}

			{
				StringBuilder strbFileLine = new StringBuilder();
				strbFileLine.append("nodeId0").append("\t");
				strbFileLine.append("nodeId1").append("\t");
				strbFileLine.append("lLinkTypeId").append("\t");
				strbFileLine.append("strShortLinkPhrase").append("\n");
				FileUtils.append2File(strbFileLine.toString(), "musicbrainzRelations.csv", "UTF-8");
			}

			new MusicBrainzDB2Plaintext().loadAll();
		}
		finally {
			// Runs on the early return and when loadAll throws.
			shutdown();
		}
	}

	/**
	 * Starts at -1 so the first node gets id 0. Ids then count nodes in the order they are
	 * created.
	 */
	protected long	m_lNodeId	= -1;

	/**
	 * Left empty, so attribute pairs given after a node is created never reach the text file.
	 */
	@Override
	protected void addAdditionalMetadata(HashMap<Long, MultiValueHashMap<String, String>> hsNodeId2AttValuePairs)
	{

	}

	@Override
	protected Long createNode(String strGlobalMusicBrainzId, String strMusicBrainzTableId, String strNodeType,
			String strName, MultiValueHashMap<String, String> hsAtt2Values)
	{
		try {
			m_lNodeId++;
			StringBuilder strbFileLine = new StringBuilder();
			strbFileLine.append(m_lNodeId).append("\t");
			// Tabs in free text are escaped so they can't split a column. The table id and node
			// type are appended unescaped.
			strbFileLine.append(StringUtils.escapeChars(strGlobalMusicBrainzId, new char[]{'\t'})).append("\t");
			strbFileLine.append(strMusicBrainzTableId).append("\t");
			strbFileLine.append(strNodeType).append("\t");
			strbFileLine.append(StringUtils.escapeChars(strName, new char[]{'\t'}));

			// Each value adds two columns, the node type and then the value; attribute names are
			// not written. Example: a node with two values gets 5 + 2·2 = 9 columns.
			for (String strValue : hsAtt2Values.values())
			{
				strbFileLine.append("\t").append(strNodeType).append("\t");
				strbFileLine.append(StringUtils.escapeChars(strValue, new char[]{'\t'}));
			}

			strbFileLine.append("\n");
			FileUtils.append2File(strbFileLine.toString(), "musicbrainzNodes.csv", "UTF-8");
		}
		catch (Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2Plaintext.class.getName()).error("Error", e);
			// Rethrown so a failed write aborts the load and no relation points to a node without a
			// row.
			throw new RuntimeException(e);
		}

		return m_lNodeId;
	}

	@Override
	protected void createRelationship(Long nodeId0, Long nodeId1, long lLinkTypeId, String strShortLinkPhrase)
	{
		try {
			StringBuilder strbFileLine = new StringBuilder();
			// These fields are appended as given, with no escaping.
			strbFileLine.append(nodeId0).append("\t");
			strbFileLine.append(nodeId1).append("\t");
			strbFileLine.append(lLinkTypeId).append("\t");
			strbFileLine.append(strShortLinkPhrase).append("\n");
			FileUtils.append2File(strbFileLine.toString(), "musicbrainzRelations.csv", "UTF-8");
		}
		catch (Exception e) {
			LoggerFactory.getLogger(MusicBrainzDB2Plaintext.class.getName()).error("Error", e);
			throw new RuntimeException(e);
		}
	}
}
