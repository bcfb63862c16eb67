/*
 * Stand-in for the DICOM audit coded value (generated.atna.dicom95.CodedValueType) of the maker's
 * older audit library, which no registry serves: a code with its code system name and original
 * text, written as the csd-code, codeSystemName and originalText attributes of a DICOM PS3.15
 * audit message element.
 */
package generated.atna.dicom95;

public class CodedValueType
{
	protected String code;
	protected String codeSystemName;
	protected String originalText;

	public String getCode()
	{
		return code;
	}

	public String getCodeSystemName()
	{
		return codeSystemName;
	}

	public String getOriginalText()
	{
		return originalText;
	}
}
