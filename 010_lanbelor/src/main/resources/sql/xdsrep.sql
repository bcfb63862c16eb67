-- The repository's tables (010), from the SQL of its store and persistence classes. MariaDB;
-- scripts/start-mariadb.sh loads this file into the database xdsrep.

-- Where each stored document is (SqlPersistHandler): store form (FILE, DB, HTTP, HCAP, A1,
-- SUN StorageTek 5800), store key (crypt key or store URL), path or id in the store, size, digest
-- algorithm and SHA-1 of the document, last change (yyyyMMddHHmmss), compression (GZIP, ASIC_S).
CREATE TABLE IF NOT EXISTS repuris (
  docuid VARCHAR(128) NOT NULL,
  repuid VARCHAR(128) NOT NULL,
  docmime VARCHAR(128),
  storefrm VARCHAR(32),
  storekey VARCHAR(512),
  docpath VARCHAR(512),
  docs INT,
  docda VARCHAR(16),
  docdd VARCHAR(128),
  lastm VARCHAR(14),
  dcomp VARCHAR(16),
  PRIMARY KEY (docuid, repuid)
);

-- The stored bytes of store mode DB (DBStoreData), keyed by repuris.docpath.
CREATE TABLE IF NOT EXISTS ddata (
  did VARCHAR(36) NOT NULL PRIMARY KEY,
  ddata LONGBLOB
);
