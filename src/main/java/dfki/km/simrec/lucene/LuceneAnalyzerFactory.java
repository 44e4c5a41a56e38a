package dfki.km.simrec.lucene;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;

/**
 * Creates the analyzer for a {@link FieldsConfig}: each configured field gets the analyzer its
 * field type names, every other field the analyzer of the default field type.
 */
public class LuceneAnalyzerFactory
{
	/**
	 * Throws if an analyzer class is missing or lacks an accessible no-argument constructor.
	 */
	public static Analyzer createAnalyzer(FieldsConfig fieldsConfig) throws Exception
	{
		Map<String, Analyzer> hsFieldName2Analyzer = new HashMap<String, Analyzer>();
		for (Map.Entry<String, Collection<FieldsConfig.FieldTypeExtended>> fieldName2Types : fieldsConfig.hsFieldName2FieldTypeExtended
				.internalHashMap().entrySet())
		{
			// several types under one name (e.g. a keyword and a numeric one) share the first one's analyzer
			FieldsConfig.FieldTypeExtended fieldType = fieldName2Types.getValue().iterator().next();
			// Each field gets its own analyzer instance, even when the classes repeat.
			hsFieldName2Analyzer.put(fieldName2Types.getKey(), instantiate(fieldType.getAnalyzer()));
		}

		// Fields not in the config use the default type's analyzer.
		return new PerFieldAnalyzerWrapper(instantiate(fieldsConfig.defaultFieldTypeExtended.getAnalyzer()), hsFieldName2Analyzer);
	}

	protected static Analyzer instantiate(String strAnalyzerClassName) throws Exception
	{
		return (Analyzer) Class.forName(strAnalyzerClassName).getDeclaredConstructor().newInstance();
	}
}
