package dfki.km.simrec.musicbrainz;

import dfki.km.simrec.lucene.FieldsConfig;
import dfki.km.simrec.lucene.SimRecSimpleAnalyzer;

import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.FieldInfo;

/**
 * The Lucene fields of the node and relation documents the converters write and the tools read.
 * Names are analysed for phrase queries; nodeIndex is a stored keyword, an int for range queries
 * and a numeric doc value at once; relationIndex a stored keyword and an int. Every other field,
 * e.g. nodeType, musicBrainzId or linkTypeId, is a stored keyword.
 */
public class FieldsConfig4MusicBrainz extends FieldsConfig
{
	protected static FieldsConfig4MusicBrainz m_singleton;

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized FieldsConfig4MusicBrainz getSingleton()
	{
		if( m_singleton == null )
			m_singleton = new FieldsConfig4MusicBrainz();
		return m_singleton;
	}

	protected FieldsConfig4MusicBrainz()
	{
		for (String strTextField : new String[] { "name", "artistName", "shortLinkPhrase" })
		{
			FieldTypeExtended textType = new FieldTypeExtended();
			textType.setTokenized(true);
			// Positions are kept so that phrase queries on these fields work.
			textType.setIndexOptions(FieldInfo.IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
			textType.setAnalyzer(SimRecSimpleAnalyzer.class.getName());
			hsFieldName2FieldTypeExtended.add(strTextField, textType);
		}

		for (String strIndexField : new String[] { "nodeIndex", "relationIndex" })
		{
			// The default type is the stored keyword form, which Simplifier reads back as text.
			hsFieldName2FieldTypeExtended.add(strIndexField, new FieldTypeExtended());

			FieldTypeExtended intType = new FieldTypeExtended();
			// Not stored, so each document keeps a single stored index value from the keyword
			// form.
			intType.setStored(false);
			intType.setTokenized(true);
			intType.setOmitNorms(true);
			// Simplifier's NumericRangeQuery matches on this int form.
			intType.setNumericType(FieldType.NumericType.INT);
			hsFieldName2FieldTypeExtended.add(strIndexField, intType);
		}

		FieldTypeExtended docValuesType = new FieldTypeExtended();
		docValuesType.setIndexed(false);
		docValuesType.setStored(false);
		docValuesType.setDocValueType(FieldInfo.DocValuesType.NUMERIC);
		// Only nodeIndex gets doc values; relationIndex has none.
		hsFieldName2FieldTypeExtended.add("nodeIndex", docValuesType);
	}
}
