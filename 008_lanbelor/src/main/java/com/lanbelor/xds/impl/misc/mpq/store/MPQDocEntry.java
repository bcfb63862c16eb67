/*
 * Turns one ExtrinsicObject into flat fields and lists that callers read back through getters. The
 * constructor only stores the object and the logger; parse() must run before the getters return
 * anything but nulls, -1 and empty lists. parse() goes through _init, which copies id, status and
 * objectType, then reads external identifiers, classifications and slots in that order. Every slot
 * lookup goes through _getSlotValues. A wrong parent id or a missing patient id value throws
 * Exception, and any fields not reached before the throw keep their defaults.
 */
package com.lanbelor.xds.impl.misc.mpq.store;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.utils.DateTimeUtil;
import com.lanbelor.xds.impl.misc.mpq.utils.RefID;

import java.util.ArrayList;
import java.util.List;

import org.oasis.ebxml.registry.bindings.rim.ClassificationType;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifierType;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.SlotType1;
import org.oasis.ebxml.registry.bindings.rim.Value;

/**
 * Collects the filterable attributes of one DocumentEntry (ExtrinsicObject): id, patient id,
 * status, objectType, the coded attributes (code and codingScheme), the authors, the
 * referenceIdList and the creation/service times as yyyyMMddHHmmss ranges. Used for the mpqdoc
 * index rows and for the DSUB subscription select.
 */
public class MPQDocEntry {

	/**
	 * Single-valued codes print as code^^scheme and the list fields print through their own
	 * toString, so unparsed fields show null or -1.
	 */
	@Override
	public String toString(){
		return "MPQDocEntry \n"
			+ "XDSDocumentEntryId=["+XDSDocumentEntryId+"]\n"
			+ "XDSDocumentEntryPatientId=["+XDSDocumentEntryPatientId+"]\n"
			+ "XDSDocumentEntryStatus=["+XDSDocumentEntryStatus+"]\n"
			+ "XDSDocumentEntryType=["+XDSDocumentEntryType+"]\n"
			+ "------------------------------------,\n"
			+ "XDSDocumentEntryClassCode=["+XDSDocumentEntryClassCode+"^^"+XDSDocumentEntryClassCodeScheme+"]\n"
			+ "XDSDocumentEntryTypeCode=["+XDSDocumentEntryTypeCode+"^^"+XDSDocumentEntryTypeCodeScheme+"]\n"
			+ "XDSDocumentEntryPracticeSettingCode=["+XDSDocumentEntryPracticeSettingCode+"^^"+XDSDocumentEntryPracticeSettingCodeScheme+"]\n"
			+ "XDSDocumentEntryHealthcareFacilityTypeCode=["+XDSDocumentEntryHealthcareFacilityTypeCode+"^^"+XDSDocumentEntryHealthcareFacilityTypeCodeScheme+"]\n"
			+ "XDSDocumentEntryFormatCode=["+XDSDocumentEntryFormatCode+"^^"+XDSDocumentEntryFormatCodeScheme+"]\n"
			+ "XDSDocumentEntryConfidentialityCode="+XDSDocumentEntryConfidentialityCode+"\n"
			+ "XDSDocumentEntryEventCodeList="+XDSDocumentEntryEventCodeList+"\n"
			+ "------------------------------------,\n"
			+ "XDSDocumentEntryCreationTime=["+XDSDocumentEntryCreationTimeFrom+"/"+XDSDocumentEntryCreationTimeTo+"]\n"
			+ "XDSDocumentEntryServiceStartTime=["+XDSDocumentEntryServiceStartTimeFrom+"/"+XDSDocumentEntryServiceStartTimeTo+"]\n"
			+ "XDSDocumentEntryServiceStopTime=["+XDSDocumentEntryServiceStopTimeFrom+"/"+XDSDocumentEntryServiceStopTimeTo+"]\n"
			+ "------------------------------------,\n"
			+ "XDSDocumentEntryAuthorPerson="+XDSDocumentEntryAuthorPerson+"\n"
			+ "XDSDocumentEntryRefIdList="+XDSDocumentEntryRefIdList+"\n"
			+ "------------------------------------";
	}

	/**
	 * A coded value: the classification's nodeRepresentation and the value of its codingScheme
	 * slot.
	 */
	public static class Code {
		/**
		 * The code is the nodeRepresentation as given; scheme is null when the classification has
		 * no codingScheme slot.
		 */
		private String code = null;
		private String scheme = null;

		public Code(String code, String scheme) {
			this.code = code;
			this.scheme = scheme;
		}

		public String getCode() {
			return code;
		}

		public String getScheme() {
			return scheme;
		}

		@Override
		public String toString() {
			return code + "^^" + scheme;
		}
	}

	private String XDSDocumentEntryId = null;
	private String XDSDocumentEntryPatientId = null;
	private String XDSDocumentEntryStatus = null;
	private String XDSDocumentEntryType = null;
	private String XDSDocumentEntryClassCode = null;
	private String XDSDocumentEntryClassCodeScheme = null;
	private String XDSDocumentEntryTypeCode = null;
	private String XDSDocumentEntryTypeCodeScheme = null;
	private String XDSDocumentEntryPracticeSettingCode = null;
	private String XDSDocumentEntryPracticeSettingCodeScheme = null;
	private String XDSDocumentEntryHealthcareFacilityTypeCode = null;
	private String XDSDocumentEntryHealthcareFacilityTypeCodeScheme = null;
	private String XDSDocumentEntryFormatCode = null;
	private String XDSDocumentEntryFormatCodeScheme = null;
	// -1 marks a time the entry doesn't have
	private long XDSDocumentEntryCreationTimeFrom = -1;
	private long XDSDocumentEntryCreationTimeTo = -1;
	private long XDSDocumentEntryServiceStartTimeFrom = -1;
	private long XDSDocumentEntryServiceStartTimeTo = -1;
	private long XDSDocumentEntryServiceStopTimeFrom = -1;
	private long XDSDocumentEntryServiceStopTimeTo = -1;
	private List<RefID> XDSDocumentEntryRefIdList = new ArrayList<RefID>();
	private List<String> XDSDocumentEntryAuthorPerson = new ArrayList<String>();
	private List<Code> XDSDocumentEntryConfidentialityCode = new ArrayList<Code>();
	private List<Code> XDSDocumentEntryEventCodeList = new ArrayList<Code>();

	/**
	 * Used before any other work in parse(), and passed on to DateTimeUtil and RefID, so it must
	 * not be null.
	 */
	private STL stl = null;
	private ExtrinsicObject exObj = null;
	/**
	 * Guards _init so that a repeated parse() cannot append duplicate entries to the list fields.
	 */
	private boolean isInit = false;

	public MPQDocEntry(ExtrinsicObject exObj, STL stl){
		this.stl = stl;
		this.exObj = exObj;
	}

	/**
	 * The two log lines bracket the whole parse; a throw from _init skips the end message.
	 */
	public void parse() throws Exception {
		stl.info("start parsing");
		_init(exObj);
		stl.info("end parsing");
	}

	/**
	 * Index 0 is the classification scheme matched against the metadata; index 1 is only a label
	 * for logging.
	 */
	public static final String[] ClassCodeScheme				= new String[] {"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", "ClassCode"};
	public static final String[] TypeCodeScheme					= new String[] {"urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", "TypeCode"};
	public static final String[] PracticeSettingCodeScheme		= new String[] {"urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", "PracticeSettingCode"};
	public static final String[] HealthcareFacilityTypeScheme	= new String[] {"urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", "HealthcareFacilityTypeCode"};
	public static final String[] FormatCodeScheme				= new String[] {"urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "FormatCode"};
	public static final String[] EventCodeListScheme			= new String[] {"urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", "EventCodeList"};
	public static final String[] ConfidentialityCodeScheme		= new String[] {"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "ConfidentialityCode"};
	public static final String[] AuthorScheme					= new String[] {"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "Author"};

	/** ExternalIdentifier scheme of XDSDocumentEntry.patientId. */
	private static final String[] PatIDScheme					= new String[] {"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "PatientID"};
	/**
	 * Looked up through _getSlotValues, so the name is matched without case, like creationTime and
	 * the others.
	 */
	private static final String ReferenceIdListSlot			= "urn:ihe:iti:xds:2013:referenceIdList";

	/**
	 * isInit is set before parsing, so a second parse() returns at once, even if the first one
	 * threw partway.
	 */
	private void _init(ExtrinsicObject exObj) throws Exception {
		if (isInit)
			return;

		isInit = true;
		// isInit is already true here, so a null object throws once and any later parse() returns
		// silently with every field at its default.
		if (exObj == null)
			throw new Exception("Can't filter empty ExtrinsicObject.");

		// Copied without checks; a null id also disables the parent-id checks below, because
		// equals(null) is false for any non-empty parent.
		XDSDocumentEntryId = exObj.getId();
		XDSDocumentEntryStatus = exObj.getStatus();
		XDSDocumentEntryType = exObj.getObjectType();

		_initExternalIdentifiers(exObj);
		_initClassifications(exObj);
		_initSlots(exObj);
	}

	private void _initExternalIdentifiers(ExtrinsicObject exObj) throws Exception {
		// Only identifiers with the patient-id scheme count. A null or empty registryObject passes
		// the parent check; only a non-empty one that differs from the entry id throws.
		for (ExternalIdentifierType eI : exObj.getExternalIdentifier()) {
			if (eI == null || !PatIDScheme[0].equals(eI.getIdentificationScheme()))
				continue;

			//-- Verify parent ids
			if (eI.getRegistryObject() != null && eI.getRegistryObject().length() > 0
					&& !eI.getRegistryObject().equals(exObj.getId()))
				throw new Exception("Wrong Parent/Child releation: RegistryObjectID (Parent) ["+eI.getRegistryObject()+"] for ExternalIdentifier (Child) ["+eI.getId()+"] with value ["+eI.getValue()+"]. Should be ["+exObj.getId()+"]");

			stl.info("Found "+PatIDScheme[1]+" ExternalIdentifier value ["+eI.getValue()+"]");
			// The value must have at least two characters: null, "" and a one-character value such
			// as "7" all throw. With several patient-id identifiers, the last valid one is kept.
			if (eI.getValue() == null || eI.getValue().length() < 2)
				throw new Exception("Found ExternalIdentifier ["+eI.getId()+"] but with empty value ["+eI.getValue()+"] reference .");

			XDSDocumentEntryPatientId = eI.getValue();
		}
	}

	private void _initClassifications(ExtrinsicObject exObj) throws Exception {
		// Null classifications and ones without a scheme are skipped. Classifications whose scheme
		// matches none of the known arrays are ignored.
		for (ClassificationType classi : exObj.getClassification()) {
			if (classi == null)
				continue;

			//-- Verify parent ids
			if (classi.getClassifiedObject() != null && classi.getClassifiedObject().length() > 0
					&& !classi.getClassifiedObject().equals(exObj.getId()))
				throw new Exception("Wrong Parent/Child releation: ClassifiedObject.id (Parent) ["+classi.getClassifiedObject()+"] for Classification (Child) ["+classi.getId()+"] with value ["+classi.getNodeRepresentation()+"]. Should be ["+exObj.getId()+"]");

			String scheme = classi.getClassificationScheme();
			if (scheme == null)
				continue;

			// Author classifications carry no code. Only their authorPerson slot values are
			// gathered, with empty strings and repeats dropped, so two authors both naming "A"
			// leave ["A"].
			if (AuthorScheme[0].equals(scheme)) {
				stl.info("Found " + AuthorScheme[1] + " Classification.");
				for (String person : _getSlotValues(classi.getSlot(), "authorPerson")) {
					if (person.length() > 0 && !XDSDocumentEntryAuthorPerson.contains(person))
						XDSDocumentEntryAuthorPerson.add(person);
				}
				continue;
			}

			String code = classi.getNodeRepresentation();
			// Only the first codingScheme value is used. Further values in the slot are ignored.
			List<String> schemes = _getSlotValues(classi.getSlot(), "codingScheme");
			String codingScheme = schemes.isEmpty() ? null : schemes.get(0);

			// The five single-valued codes overwrite earlier ones after a warning, while event and
			// confidentiality codes accumulate.
			if (ClassCodeScheme[0].equals(scheme)) {
				_warnIfSet(XDSDocumentEntryClassCode, ClassCodeScheme);
				XDSDocumentEntryClassCode = code;
				XDSDocumentEntryClassCodeScheme = codingScheme;
			} else if (TypeCodeScheme[0].equals(scheme)) {
				_warnIfSet(XDSDocumentEntryTypeCode, TypeCodeScheme);
				XDSDocumentEntryTypeCode = code;
				XDSDocumentEntryTypeCodeScheme = codingScheme;
			} else if (PracticeSettingCodeScheme[0].equals(scheme)) {
				_warnIfSet(XDSDocumentEntryPracticeSettingCode, PracticeSettingCodeScheme);
				XDSDocumentEntryPracticeSettingCode = code;
				XDSDocumentEntryPracticeSettingCodeScheme = codingScheme;
			} else if (HealthcareFacilityTypeScheme[0].equals(scheme)) {
				_warnIfSet(XDSDocumentEntryHealthcareFacilityTypeCode, HealthcareFacilityTypeScheme);
				XDSDocumentEntryHealthcareFacilityTypeCode = code;
				XDSDocumentEntryHealthcareFacilityTypeCodeScheme = codingScheme;
			} else if (FormatCodeScheme[0].equals(scheme)) {
				_warnIfSet(XDSDocumentEntryFormatCode, FormatCodeScheme);
				XDSDocumentEntryFormatCode = code;
				XDSDocumentEntryFormatCodeScheme = codingScheme;
			} else if (EventCodeListScheme[0].equals(scheme)) {
				// Unlike the authors, list codes are appended with no duplicate check, so a
				// repeated event code appears twice.
				XDSDocumentEntryEventCodeList.add(new Code(code, codingScheme));
			} else if (ConfidentialityCodeScheme[0].equals(scheme)) {
				XDSDocumentEntryConfidentialityCode.add(new Code(code, codingScheme));
			}
		}
	}

	/**
	 * A single-valued code given twice: the last classification wins.
	 */
	private void _warnIfSet(String oldCode, String[] scheme) {
		if (oldCode != null)
			stl.warn("Found more than one " + scheme[1] + " Classification, [" + oldCode + "] is replaced.");
	}

	private void _initSlots(ExtrinsicObject exObj) throws Exception {
		List<SlotType1> slots = exObj.getSlot();

		// Only the first value of each time slot is used. If the slot is missing, From and To stay
		// -1.
		List<String> values = _getSlotValues(slots, "creationTime");
		if (!values.isEmpty()) {
			// A fresh DateTimeUtil per slot; calculate() supplies both ends of the range that
			// becomes From and To.
			DateTimeUtil dt = new DateTimeUtil(stl).calculate(values.get(0));
			XDSDocumentEntryCreationTimeFrom = dt.getStartTime();
			XDSDocumentEntryCreationTimeTo = dt.getEndTime();
		}
		values = _getSlotValues(slots, "serviceStartTime");
		if (!values.isEmpty()) {
			DateTimeUtil dt = new DateTimeUtil(stl).calculate(values.get(0));
			XDSDocumentEntryServiceStartTimeFrom = dt.getStartTime();
			XDSDocumentEntryServiceStartTimeTo = dt.getEndTime();
		}
		values = _getSlotValues(slots, "serviceStopTime");
		if (!values.isEmpty()) {
			DateTimeUtil dt = new DateTimeUtil(stl).calculate(values.get(0));
			XDSDocumentEntryServiceStopTimeFrom = dt.getStartTime();
			XDSDocumentEntryServiceStopTimeTo = dt.getEndTime();
		}

		// Empty references are skipped. A value without an identifier type still becomes a RefID,
		// with a warning and a null name.
		for (String ref : _getSlotValues(slots, ReferenceIdListSlot)) {
			if (ref.length() == 0)
				continue;
			XDSDocumentEntryRefIdList.add(new RefID(ref, stl));
		}
	}

	/**
	 * The trimmed values of every slot with this name (matched without case), in document order;
	 * an empty list when there is none.
	 */
	private List<String> _getSlotValues(List<SlotType1> slots, String name) {
		List<String> values = new ArrayList<String>();
		if (slots == null)
			return values;

		for (SlotType1 slot : slots) {
			if (slot == null || !name.equalsIgnoreCase(slot.getName()))
				continue;
			// A slot without a ValueList contributes nothing but does not stop the scan of later
			// slots.
			if (slot.getValueList() == null || slot.getValueList().getValue() == null)
				continue;
			for (Value v : slot.getValueList().getValue()) {
				if (v == null || v.getValue() == null)
					continue;
				// Trimming happens here, before the length checks in the callers, so a value of
				// only blanks reaches them as "" and is dropped by the author and reference loops.
				values.add(v.getValue().trim());
			}
		}
		return values;
	}

	/**
	 * This getter and the ones below return null until parse() has run, and stay null when the
	 * entry lacks the attribute.
	 */
	public String getXDSDocumentEntryId() {
		return XDSDocumentEntryId;
	}

	public String getXDSDocumentEntryPatientId() {
		return XDSDocumentEntryPatientId;
	}

	public String getXDSDocumentEntryStatus() {
		return XDSDocumentEntryStatus;
	}

	/**
	 * The objectType (stable or on-demand DocumentEntry).
	 */
	public String getXDSDocumentEntryType() {
		return XDSDocumentEntryType;
	}

	public String getXDSDocumentEntryClassCode() {
		return XDSDocumentEntryClassCode;
	}

	/**
	 * May be null while the code itself is set, when the classification had no codingScheme slot.
	 */
	public String getXDSDocumentEntryClassCodeScheme() {
		return XDSDocumentEntryClassCodeScheme;
	}

	public String getXDSDocumentEntryTypeCode() {
		return XDSDocumentEntryTypeCode;
	}

	public String getXDSDocumentEntryTypeCodeScheme() {
		return XDSDocumentEntryTypeCodeScheme;
	}

	public String getXDSDocumentEntryPracticeSettingCode() {
		return XDSDocumentEntryPracticeSettingCode;
	}

	public String getXDSDocumentEntryPracticeSettingCodeScheme() {
		return XDSDocumentEntryPracticeSettingCodeScheme;
	}

	public String getXDSDocumentEntryHealthcareFacilityTypeCode() {
		return XDSDocumentEntryHealthcareFacilityTypeCode;
	}

	public String getXDSDocumentEntryHealthcareFacilityTypeCodeScheme() {
		return XDSDocumentEntryHealthcareFacilityTypeCodeScheme;
	}

	public String getXDSDocumentEntryFormatCode() {
		return XDSDocumentEntryFormatCode;
	}

	public String getXDSDocumentEntryFormatCodeScheme() {
		return XDSDocumentEntryFormatCodeScheme;
	}

	/**
	 * Together with its To pair, either -1 (no creationTime slot) or the range from DateTimeUtil
	 * for the first slot value.
	 */
	public long getXDSDocumentEntryCreationTimeFrom() {
		return XDSDocumentEntryCreationTimeFrom;
	}

	public long getXDSDocumentEntryCreationTimeTo() {
		return XDSDocumentEntryCreationTimeTo;
	}

	public long getXDSDocumentEntryServiceStartTimeFrom() {
		return XDSDocumentEntryServiceStartTimeFrom;
	}

	public long getXDSDocumentEntryServiceStartTimeTo() {
		return XDSDocumentEntryServiceStartTimeTo;
	}

	public long getXDSDocumentEntryServiceStopTimeFrom() {
		return XDSDocumentEntryServiceStopTimeFrom;
	}

	public long getXDSDocumentEntryServiceStopTimeTo() {
		return XDSDocumentEntryServiceStopTimeTo;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<RefID> getXDSDocumentEntryRefIdList() {
		return XDSDocumentEntryRefIdList;
	}

	/**
	 * Also the internal list, so a caller that changes it changes this entry; the two code lists
	 * below behave the same way.
	 */
	public List<String> getXDSDocumentEntryAuthorPerson() {
		return XDSDocumentEntryAuthorPerson;
	}

	/**
	 * Each Code keeps the order of the classifications in the ExtrinsicObject.
	 */
	public List<Code> getXDSDocumentEntryConfidentialityCode() {
		return XDSDocumentEntryConfidentialityCode;
	}

	/**
	 * May contain repeated codes, since the list is filled without a duplicate check.
	 */
	public List<Code> getXDSDocumentEntryEventCodeList() {
		return XDSDocumentEntryEventCodeList;
	}
}
