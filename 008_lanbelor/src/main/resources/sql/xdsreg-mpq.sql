-- Registry (008): the multi-patient-query index mpqdoc (MpqDocDB writes it, MPQDocModifications
-- deletes rows and changes their status, the MPQ stored queries read it with the alias doc).
-- MariaDB, started with lower_case_table_names=1.
-- One DocumentEntry gives several rows with the same id: one per combination of its
-- referenceIdList values, authors, confidentiality codes and event codes. Codes and their
-- codingSchemes are separate columns; times are yyyyMMddHHmmss numbers, the start and the end of
-- the range of the slot value (DateTimeUtil).

CREATE TABLE IF NOT EXISTS mpqdoc (
  id VARCHAR(256) NOT NULL,
  epat VARCHAR(256),
  status VARCHAR(256),
  eType VARCHAR(256),
  eCC VARCHAR(256),
  eCCscheme VARCHAR(256),
  eTC VARCHAR(256),
  eTCscheme VARCHAR(256),
  ePC VARCHAR(256),
  ePCscheme VARCHAR(256),
  eHTC VARCHAR(256),
  eHTCscheme VARCHAR(256),
  eFC VARCHAR(256),
  eFCscheme VARCHAR(256),
  eEC VARCHAR(256),
  eECscheme VARCHAR(256),
  eCONFC VARCHAR(256),
  eCONFCscheme VARCHAR(256),
  eAUTH VARCHAR(1024),
  eCTstart BIGINT,
  eCTstop BIGINT,
  eSSTstart BIGINT,
  eSSTstop BIGINT,
  eSETstart BIGINT,
  eSETstop BIGINT,
  INDEX mpqdoc_id (id),
  INDEX mpqdoc_epat (epat)
);

-- Each active entry of the XdsSrv setting MPQDefinition/MPQDocuments/RefIdListEntriesStoredToDatabase
-- stores the whole referenceIdList value (CX, e.g. 123^^^&1.2.3&ISO^urn:ihe:iti:xds:2013:accession)
-- of its identifier type in the column named by its dbColumnName, which has to be added here, e.g.
--   ALTER TABLE mpqdoc ADD COLUMN IF NOT EXISTS eRefAccession VARCHAR(256);
