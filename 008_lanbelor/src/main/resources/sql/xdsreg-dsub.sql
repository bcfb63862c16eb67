-- Registry / DSUB broker (008): the Document Metadata Subscription tables. MariaDB, started with
-- lower_case_table_names=1 (the code writes Ihesubs, Ihesubsorder and IhesubUID).
-- Time stamps are UTC digit strings (dsub.Tool): yyyyMMddHHmmss, ptime yyyyMMddHHmmssSSS; the
-- termination times (stopdt, terminationdt) are xs:dateTime strings.

-- One row per subscription (SQLSubscribeHandl insert/delete/updateTerminationTime/select).
-- adquery: the subscription's AdhocQuery, Base64; patID: the filter key (patient, folder or
-- recipient id, or "MPQ").
CREATE TABLE IF NOT EXISTS ihesubs (
  subid VARCHAR(64) NOT NULL,
  curl VARCHAR(1024) NOT NULL,
  adquery MEDIUMTEXT NOT NULL,
  stopdt VARCHAR(64) NOT NULL,
  changeurl VARCHAR(1024) NOT NULL,
  sdatetime VARCHAR(17) NOT NULL,
  subpol VARCHAR(256) NOT NULL,
  patID VARCHAR(256) NOT NULL,
  PRIMARY KEY (subid),
  INDEX ihesubs_patid (patID)
);

-- One row per Notify to send (SQLSubscribeHandl insertOrders/updateFailedOrder/deleteOrder/select,
-- UniqueDSUBUpdateDBHanlder claims a row by setting ptime). reso: the Notify, zlib then Base64;
-- adquery: empty; errstat: failed sends so far; errtxt: the last failure.
CREATE TABLE IF NOT EXISTS ihesubsorder (
  id VARCHAR(64) NOT NULL,
  curl VARCHAR(1024) NOT NULL,
  reso MEDIUMTEXT NOT NULL,
  adquery MEDIUMTEXT,
  changeurl VARCHAR(1024) NOT NULL,
  errstat INT NOT NULL DEFAULT 0,
  errtxt MEDIUMTEXT,
  odatetime VARCHAR(17) NOT NULL,
  ptime VARCHAR(17),
  subpol VARCHAR(256) NOT NULL,
  subid VARCHAR(64) NOT NULL,
  terminationdt VARCHAR(64),
  PRIMARY KEY (id),
  INDEX ihesubsorder_select (errstat, odatetime),
  INDEX ihesubsorder_subid (subid)
);

-- Claims of DSUB order ids by broker instances (UniqueInsertDBHanlder): the first insert of an id
-- wins, a second one fails on the primary key (error 1062).
CREATE TABLE IF NOT EXISTS ihesubuid (
  id VARCHAR(64) NOT NULL,
  broker VARCHAR(256) NOT NULL,
  cdate VARCHAR(17) NOT NULL,
  PRIMARY KEY (id),
  INDEX ihesubuid_broker (broker)
);

-- Optional subscription filter tables (XdsSrv setting useSubscriptionDBTableFilter, see
-- DsubSubscriptionDefinition): one row per combination of the query parameter values of a
-- subscription, id = the subscription id. A column left NULL does not restrict the subscription.
-- Codes are "code^^codingScheme"; times are yyyyMMddHHmmss numbers.
CREATE TABLE IF NOT EXISTS ihesubdoc (
  id VARCHAR(64) NOT NULL,
  erefid VARCHAR(256),
  etype VARCHAR(256),
  eCC VARCHAR(512),
  eTC VARCHAR(512),
  ePC VARCHAR(512),
  eHTC VARCHAR(512),
  eFC VARCHAR(512),
  epat VARCHAR(256),
  eEC VARCHAR(512),
  eCONFC VARCHAR(512),
  eAUTH VARCHAR(1024),
  eCTfrom BIGINT,
  eCTto BIGINT,
  eSSTfrom BIGINT,
  eSSTto BIGINT,
  eSETfrom BIGINT,
  eSETto BIGINT,
  INDEX ihesubdoc_id (id),
  INDEX ihesubdoc_epat (epat)
);

CREATE TABLE IF NOT EXISTS ihesubsubset (
  id VARCHAR(64) NOT NULL,
  spat VARCHAR(256),
  ssrc VARCHAR(256),
  sauth VARCHAR(1024),
  srecip VARCHAR(1024),
  INDEX ihesubsubset_id (id),
  INDEX ihesubsubset_spat (spat)
);
