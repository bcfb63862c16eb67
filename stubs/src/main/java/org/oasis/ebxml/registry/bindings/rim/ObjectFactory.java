/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rim ObjectFactory, which also names the package's classes to JAXBContext.
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public AdhocQuery createAdhocQuery()
	{
		return new AdhocQuery();
	}

	public AdhocQueryType createAdhocQueryType()
	{
		return new AdhocQueryType();
	}

	public Association createAssociation()
	{
		return new Association();
	}

	public AssociationType1 createAssociationType1()
	{
		return new AssociationType1();
	}

	public Classification createClassification()
	{
		return new Classification();
	}

	public ClassificationType createClassificationType()
	{
		return new ClassificationType();
	}

	public ExternalIdentifier createExternalIdentifier()
	{
		return new ExternalIdentifier();
	}

	public ExternalIdentifierType createExternalIdentifierType()
	{
		return new ExternalIdentifierType();
	}

	public ExtrinsicObject createExtrinsicObject()
	{
		return new ExtrinsicObject();
	}

	public ExtrinsicObjectType createExtrinsicObjectType()
	{
		return new ExtrinsicObjectType();
	}

	public IdentifiableType createIdentifiableType()
	{
		return new IdentifiableType();
	}

	public InternationalStringType createInternationalStringType()
	{
		return new InternationalStringType();
	}

	public LocalizedString createLocalizedString()
	{
		return new LocalizedString();
	}

	public LocalizedStringType createLocalizedStringType()
	{
		return new LocalizedStringType();
	}

	public ObjectRef createObjectRef()
	{
		return new ObjectRef();
	}

	public ObjectRefListType createObjectRefListType()
	{
		return new ObjectRefListType();
	}

	public ObjectRefType createObjectRefType()
	{
		return new ObjectRefType();
	}

	public QueryExpressionType createQueryExpressionType()
	{
		return new QueryExpressionType();
	}

	public RegistryObjectListType createRegistryObjectListType()
	{
		return new RegistryObjectListType();
	}

	public RegistryObjectType createRegistryObjectType()
	{
		return new RegistryObjectType();
	}

	public RegistryPackage createRegistryPackage()
	{
		return new RegistryPackage();
	}

	public RegistryPackageType createRegistryPackageType()
	{
		return new RegistryPackageType();
	}

	public Slot createSlot()
	{
		return new Slot();
	}

	public SlotListType createSlotListType()
	{
		return new SlotListType();
	}

	public SlotType1 createSlotType1()
	{
		return new SlotType1();
	}

	public Value createValue()
	{
		return new Value();
	}

	public ValueList createValueList()
	{
		return new ValueList();
	}

	public ValueListType createValueListType()
	{
		return new ValueListType();
	}

	public VersionInfoType createVersionInfoType()
	{
		return new VersionInfoType();
	}
}
