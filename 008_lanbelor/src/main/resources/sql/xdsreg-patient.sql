-- Registry (008): the patient tables. MariaDB, started with lower_case_table_names=1.

-- Patient ids known to the registry (XdsPatUtil; the HL7 v2/v3 patient feed and merge handlers
-- of 004 insert, replace and delete them).
CREATE TABLE IF NOT EXISTS xdspat (
  xdspatid VARCHAR(256) NOT NULL,
  PRIMARY KEY (xdspatid)
);

-- XPID links (004 HL7V2_XPidHandler, when isStoreInDatabase is set): the new XAD-PID with its
-- local patient id and the previous XAD-PID with its local id. FindPatients follows the links in
-- both directions through newxad and oldxad.
CREATE TABLE IF NOT EXISTS xpid (
  newxad VARCHAR(256) NOT NULL,
  newsource VARCHAR(256),
  oldxad VARCHAR(256) NOT NULL,
  oldsource VARCHAR(256),
  INDEX xpid_newxad (newxad),
  INDEX xpid_oldxad (oldxad)
);
