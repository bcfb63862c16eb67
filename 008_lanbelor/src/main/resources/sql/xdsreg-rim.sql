-- Registry (008): the ebRIM 3.0 tables of the relational ebXML store (SQLPersistenceManagerImpl)
-- and the object caches of DBCacheHanlder. MariaDB, started with lower_case_table_names=1.
-- Columns are those the registry code reads and writes; times and ids are strings as in the RIM.

-- RegistryObject columns shared by the five object tables: id, home, lid, objectType, status and
-- the inline VersionInfo (versionName, comment_).

CREATE TABLE IF NOT EXISTS extrinsicobject (
  id VARCHAR(256) NOT NULL,
  home VARCHAR(256),
  lid VARCHAR(256),
  objectType VARCHAR(256),
  status VARCHAR(256),
  versionName VARCHAR(16),
  comment_ VARCHAR(256),
  mimeType VARCHAR(128),
  isOpaque TINYINT(1),
  PRIMARY KEY (id),
  INDEX extrinsicobject_lid (lid)
);

CREATE TABLE IF NOT EXISTS registrypackage (
  id VARCHAR(256) NOT NULL,
  home VARCHAR(256),
  lid VARCHAR(256),
  objectType VARCHAR(256),
  status VARCHAR(256),
  versionName VARCHAR(16),
  comment_ VARCHAR(256),
  PRIMARY KEY (id),
  INDEX registrypackage_lid (lid)
);

CREATE TABLE IF NOT EXISTS association (
  id VARCHAR(256) NOT NULL,
  home VARCHAR(256),
  lid VARCHAR(256),
  objectType VARCHAR(256),
  status VARCHAR(256),
  versionName VARCHAR(16),
  comment_ VARCHAR(256),
  associationType VARCHAR(256) NOT NULL,
  sourceObject VARCHAR(256) NOT NULL,
  targetObject VARCHAR(256) NOT NULL,
  PRIMARY KEY (id),
  INDEX association_source (sourceObject),
  INDEX association_target (targetObject)
);

CREATE TABLE IF NOT EXISTS classification (
  id VARCHAR(256) NOT NULL,
  home VARCHAR(256),
  lid VARCHAR(256),
  objectType VARCHAR(256),
  status VARCHAR(256),
  versionName VARCHAR(16),
  comment_ VARCHAR(256),
  classificationScheme VARCHAR(256),
  classifiedObject VARCHAR(256) NOT NULL,
  classificationNode VARCHAR(256),
  nodeRepresentation VARCHAR(256),
  PRIMARY KEY (id),
  INDEX classification_object (classifiedObject),
  INDEX classification_scheme (classificationScheme, nodeRepresentation)
);

CREATE TABLE IF NOT EXISTS externalidentifier (
  id VARCHAR(256) NOT NULL,
  home VARCHAR(256),
  lid VARCHAR(256),
  objectType VARCHAR(256),
  status VARCHAR(256),
  versionName VARCHAR(16),
  comment_ VARCHAR(256),
  registryObject VARCHAR(256) NOT NULL,
  identificationScheme VARCHAR(256) NOT NULL,
  value VARCHAR(256) NOT NULL,
  PRIMARY KEY (id),
  INDEX externalidentifier_object (registryObject),
  INDEX externalidentifier_value (value, identificationScheme)
);

-- One row per slot value; sequenceId is the position of the value in the slot's ValueList (1..n).
CREATE TABLE IF NOT EXISTS slot (
  parent VARCHAR(256) NOT NULL,
  name_ VARCHAR(256) NOT NULL,
  slotType VARCHAR(256),
  sequenceId INT NOT NULL,
  value VARCHAR(2048),
  INDEX slot_parent (parent, name_),
  INDEX slot_value (name_(128), value(128))
);

-- The LocalizedStrings of a RegistryObject's Name and Description.
CREATE TABLE IF NOT EXISTS name_ (
  parent VARCHAR(256) NOT NULL,
  lang VARCHAR(32),
  charset VARCHAR(32),
  value VARCHAR(1024) NOT NULL,
  INDEX name_parent (parent)
);

CREATE TABLE IF NOT EXISTS description (
  parent VARCHAR(256) NOT NULL,
  lang VARCHAR(32),
  charset VARCHAR(32),
  value VARCHAR(2048) NOT NULL,
  INDEX description_parent (parent)
);

-- Object caches: the marshalled ExtrinsicObject, RegistryPackage and Association by id.
-- cmode 0: objmessb holds the XML as it is; cmode 1: zlib-deflated.
CREATE TABLE IF NOT EXISTS objex (
  uuid VARCHAR(256) NOT NULL,
  objmessb LONGBLOB,
  cmode INT NOT NULL DEFAULT 0,
  PRIMARY KEY (uuid)
);

CREATE TABLE IF NOT EXISTS objreg (
  uuid VARCHAR(256) NOT NULL,
  objmessb LONGBLOB,
  cmode INT NOT NULL DEFAULT 0,
  PRIMARY KEY (uuid)
);

CREATE TABLE IF NOT EXISTS objassoc (
  uuid VARCHAR(256) NOT NULL,
  objmessb LONGBLOB,
  cmode INT NOT NULL DEFAULT 0,
  PRIMARY KEY (uuid)
);
