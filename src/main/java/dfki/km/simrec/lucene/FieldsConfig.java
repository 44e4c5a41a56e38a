/*
 * Describes how each named attribute is turned into Lucene fields. FieldTypeExtended adds an
 * analyzer class name and date and time flags, which FieldFactory.createField checks. The
 * createField methods hand a name and value to FieldFactory.createFields, which looks up the types
 * registered for that name.
 */
package dfki.km.simrec.lucene;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.FieldInfo;

public class FieldsConfig
{
	public static class FieldTypeExtended extends FieldType
	{
		// default analyzer is KeywordAnalyzer
		protected String	analyzer				= "org.apache.lucene.analysis.core.KeywordAnalyzer";
		protected boolean	dateField		= false;
		protected boolean	timeField		= false;

		/**
		 * With these defaults (indexed, stored, untokenized, docs only, no numeric or doc-values
		 * type), createField builds a plain Field unless a setter changes them.
		 */
		public FieldTypeExtended()
		{
			setDocValueType(null);
			setIndexed(true);
			setIndexOptions(FieldInfo.IndexOptions.DOCS_ONLY);
			setNumericType(null);
			setOmitNorms(false);
			setStored(true);
			setTokenized(false);
		}

		public String getAnalyzer()
		{
			return analyzer;
		}

		public boolean isDateField()
		{
			return dateField;
		}

		public boolean isTimeField()
		{
			return timeField;
		}

		public void setAnalyzer(String analyzer)
		{
			this.analyzer = analyzer;
		}

		public void setDateField(boolean dateField)
		{
			this.dateField = dateField;
		}

		public void setTimeField(boolean timeField)
		{
			this.timeField = timeField;
		}
	}

	public FieldTypeExtended								defaultFieldTypeExtended		= new FieldTypeExtended();

	/**
	 * A name may map to several types; createFields builds one field for each type that gives a
	 * field.
	 */
	public MultiValueHashMap<String, FieldTypeExtended>	hsFieldName2FieldTypeExtended	= new MultiValueHashMap<String, FieldTypeExtended>();

	public Analyzer createAnalyzer() throws Exception
	{
		return LuceneAnalyzerFactory.createAnalyzer(this);
	}

	/**
	 * The number is converted with String.valueOf, so a null argument becomes the text "null",
	 * which the numeric branches cannot parse.
	 */
	public Set<Field> createField(String strAttName, Number nAttValue)
			throws Exception
	{
		return FieldFactory.createFields(strAttName, String.valueOf(nAttValue),
				this);
	}

	public Set<Field> createField(String strAttName, String strAttValue)
			throws Exception
	{
		return FieldFactory.createFields(strAttName, strAttValue, this);
	}
}
