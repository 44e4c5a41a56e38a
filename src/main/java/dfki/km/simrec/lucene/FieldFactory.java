package dfki.km.simrec.lucene;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.BinaryDocValuesField;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.util.BytesRef;

public class FieldFactory
{
	/**
	 * Provides an instance of the field specified through the given
	 * {@link FieldsConfig.FieldTypeExtended} and value.
	 * 
	 * 
	 * @param strAttName
	 *            name of the field type to use
	 * @param strAttValue
	 *            attribute value to integrate in the field instance
	 * @param fieldType4Att
	 *            config that defines the field
	 * @return
	 */
	protected static Field createField(String strAttName, String strAttValue,
			FieldsConfig.FieldTypeExtended fieldType4Att)
	{
		// Null becomes the empty string; numeric branches then fail with NumberFormatException on
		// it, date and time branches give no field.
		if (strAttValue == null)
			strAttValue = "";
		if (fieldType4Att.docValueType() == FieldInfo.DocValuesType.NUMERIC)
			return new NumericDocValuesField(strAttName, Long
					.valueOf(strAttValue));
		else if (fieldType4Att.docValueType() == FieldInfo.DocValuesType.SORTED)
			return new SortedDocValuesField(strAttName, new BytesRef(strAttValue));
		else if (fieldType4Att.docValueType() == FieldInfo.DocValuesType.SORTED_SET)
			return new SortedSetDocValuesField(strAttName, new BytesRef(strAttValue));
		else if (fieldType4Att.docValueType() == FieldInfo.DocValuesType.BINARY)
			return new BinaryDocValuesField(strAttName, new BytesRef(strAttValue));
		else if (fieldType4Att.isDateField())
		{
			// Mutates the shared config object: after a date field is created, its type stays LONG
			// for later calls too.
			fieldType4Att.setNumericType(FieldType.NumericType.LONG);
			Date parsedDate = DateParser.parseDateString(strAttValue);
			// a value that is no date gives no field
			if (parsedDate == null)
				return null;
			else
				strAttValue = String.valueOf(DateUtils.date2Number(parsedDate));
			return new LongField(strAttName, Long.valueOf(strAttValue),
					fieldType4Att);
		}
		else if (fieldType4Att.isTimeField())
		{
			fieldType4Att.setNumericType(FieldType.NumericType.INT);
			Date parsedDate = DateParser.parseDateString(strAttValue);
			if (parsedDate == null)
				return null;
			else
				strAttValue = new SimpleDateFormat("HHmmssSSS")
						.format(parsedDate);
			return new IntField(strAttName, Integer.valueOf(strAttValue),
					fieldType4Att);
		}
		else if (fieldType4Att.numericType() != null)
		{
			Object o = null;
			if (fieldType4Att.numericType() == FieldType.NumericType.DOUBLE)
				o = new DoubleField(strAttName, Double.valueOf(strAttValue),
						fieldType4Att);
			else if (fieldType4Att.numericType() == FieldType.NumericType.FLOAT)
				o = new FloatField(strAttName, Float.valueOf(strAttValue),
						fieldType4Att);
			else if (fieldType4Att.numericType() == FieldType.NumericType.INT)
				o = new IntField(strAttName, Integer.valueOf(strAttValue),
						fieldType4Att);
			else if (fieldType4Att.numericType() == FieldType.NumericType.LONG)
				o = new LongField(strAttName, Long.valueOf(strAttValue),
						fieldType4Att);
			// Null if the numeric type matches none of the four cases.
			return (Field) o;
		}
		return new Field(strAttName, strAttValue, fieldType4Att);
	}

	/**
	 * Provides instances of fields defined by name and value; the field types,
	 * looked up in the space specified through {@link FieldsConfig}.
	 * 
	 * @param strAttName
	 * @param strAttValue
	 * @param fieldsConfig
	 * @return
	 */
	public static Set<Field> createFields(String strAttName,
			String strAttValue, FieldsConfig fieldsConfig)
	{
		if (strAttValue == null)
			strAttValue = "";
		HashSet<Field> hsFields = new HashSet<Field>();
		// Every type configured for the name yields its own field. The name must be a key or the
		// loop depends on what get returns for absent keys.
		for (FieldsConfig.FieldTypeExtended fieldType4Att : fieldsConfig.hsFieldName2FieldTypeExtended
				.get(strAttName))
		{
			Field field4FieldType = createField(strAttName, strAttValue,
					fieldType4Att);
			if (field4FieldType != null)
				hsFields.add(field4FieldType);
		}
		// Names without configured types, or whose value fits none of them (e.g. no date), fall
		// back to the default field type.
		if (hsFields.size() == 0)
		{
			Field field4FieldType = createField(strAttName, strAttValue,
					fieldsConfig.defaultFieldTypeExtended);
			hsFields.add(field4FieldType);			
		}
		return hsFields;
	}

	/**
	 * Provides an instance of a field defined by name and value; the field
	 * type, looked up in the space specified through {@link FieldsConfig}.
	 * 
	 * @param strAttName
	 * @param strAttValue
	 * @param fieldsConfig
	 * @return
	 */
	public static Field createSingleField(String strAttName,
			String strAttValue, FieldsConfig fieldsConfig)
	{
		Set<Field> hsCreateFields = createFields(strAttName, strAttValue,
				fieldsConfig);
		if (hsCreateFields.size() == 0)
			return null;
		// Set order is HashSet iteration order, so with several configured types the chosen field
		// is arbitrary.
		return hsCreateFields.iterator().next();
	}
}
