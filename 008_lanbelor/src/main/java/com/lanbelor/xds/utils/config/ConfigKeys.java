package com.lanbelor.xds.utils.config;

/**
 * Keys für Konfiguration.
 */
public class ConfigKeys {

  /**
   * Hierarchy key used by XDSConfig to resolve the XdsSrv resource. The other keys are built with
   * new String, so they are distinct instances and not compile-time constants. They must be
   * compared with equals, and their values are not inlined into other classes. Some field names
   * differ from their key strings, e.g. CDRcacheFormat is "cdrCacheFormat", dumpStmtStatistic is
   * "dumpPrepareStatementStatistic" and RemoveSchemeQuery is "removeSchemeQuery". Configuration
   * files must use the string value.
   */
  public static final String XdsSrvResourceKey = "XdsSrv";

  /**
   * XML Config Key für setHomeId.
   */
  public static final String setHomeId = new String("setHomeId");

  /**
   * XML Config Key für xdsCheckNotAllowedSlots.
   */
  public static final String xdsCheckNotAllowedSlots = new String("xdsCheckNotAllowedSlots");

  /**
   * XML Config Key für useFastGetAll.
   */
  public static final String useFastGetAll = new String("useFastGetAll");

  /**
   * XML Config Key für checkPatientID.
   */
  public static final String checkPatientID = new String("checkPatientID");

  /**
   * XML Config Key für queryallAssocPackageCnt.
   */
  public static final String queryallAssocPackageCnt = new String("queryallAssocPackageCnt");

  /**
   * XML Config Key für useAuthorPersonCaseInsensitive.
   */
  public static final String useAuthorPersonCaseInsensitive = new String(
      "useAuthorPersonCaseInsensitive");

  /**
   * XML Config Key für queryallAssocFilteredWhere.
   */
  public static final String queryallAssocFilteredWhere = new String("queryallAssocFilteredWhere");

  /**
   * XML Config Key für extendedSlotNames.
   */
  public static final String extendedSlotNames = new String("extendedSlotNames");

  /**
   * XML Config Key für combinedQueryCacheSql.
   */
  public static final String combinedQueryCacheSql = new String("combinedQueryCacheSql");

  /**
   * XML Config Key für checkIfIdentifiablesExist.
   */
  public static final String checkIfIdentifiablesExist = new String("checkIfIdentifiablesExist");

  /**
   * XML Config Key für checkApproved.
   */
  public static final String checkApproved = new String("checkApproved");

  /**
   * XML Config Key für allowSubmitDublicateDocUniqueID.
   */
  public static final String allowSubmitDublicateDocUniqueID = new String(
      "allowSubmitDublicateDocUniqueID");

  /**
   * XML Config Key für useDocumentEntryCreationTimeAsContainer.
   */
  public static final String useDocumentEntryCreationTimeAsContainer = new String(
      "useDocumentEntryCreationTimeAsContainer");

  /**
   * XML Config Key für SunStorageTekNode.
   */
  public static final String SunStorageTekNode = new String("SunStorageTekNode");

  /**
   * XML Config Key für SunStorageTekPort.
   */
  public static final String SunStorageTekPort = new String("SunStorageTekPort");

  /**
   * XML Config Key für SunStorageTekNodeCompareAfterWrite.
   */
  public static final String SunStorageTekNodeCompareAfterWrite = new String(
      "SunStorageTekNodeCompareAfterWrite");

  /**
   * XML Config Key für xdsRemoveNotAllowedSlots.
   */
  public static final String xdsRemoveNotAllowedSlots = new String("xdsRemoveNotAllowedSlots");

  /**
   * XML Config Key für documentStoreMode.
   */
  public static final String documentStoreMode = new String("documentStoreMode");

  /**
   * XML Config Key für HCAPLoginValue.
   */
  public static final String HCAPLoginValue = new String("HCAPLoginValue");

  /**
   * XML Config Key für cryptDocument.
   */
  public static final String cryptDocument = new String("cryptDocument");

  /**
   * XML Config Key für cryptDBKey.
   */
  public static final String cryptDBKey = new String("cryptDBKey");

  /**
   * XML Config Key für xsdRequestVerification.
   */
  public static final String xsdRequestVerification = new String("xsdRequestVerification");

  /**
   * XML Config Key für documentFilesystemContainer.
   */
  public static final String documentFilesystemContainer = new String("documentFilesystemContainer");

  /**
   * XML Config Key für compressQueryCache.
   */
  public static final String compressQueryCache = new String("compressQueryCache");

  /**
   * XML Config Key für changeCompressDuringFetch.
   */
  public static final String changeCompressDuringFetch = new String("changeCompressDuringFetch");

  /**
   * XML Config Key für createRunnable.
   */
  public static final String createRunnable = new String("createRunnable");

  /**
   * XML Config Key für sqlMaxSlotValueInserts.
   */
  public static final String sqlMaxSlotValueInserts = new String("sqlMaxSlotValueInserts");

  /**
   * XML Config Key für writeOnlyOnceFS.
   */
  public static final String writeOnlyOnceFS = new String("writeOnlyOnceFS");

  /**
   * XML Config Key für useXOP.
   */
  public static final String useXOP = new String("useXOP");

  /**
   * XML Config Key für DocumentSizeForUsingDiskCacheInMB.
   */
  public static final String DocumentSizeForUsingDiskCacheInMB = new String(
      "DocumentSizeForUsingDiskCacheInMB");

  /**
   * XML Config Key für CDRcacheFormat.
   */
  public static final String CDRcacheFormat = new String("cdrCacheFormat");

  /**
   * XML Config Key für CDMEndpointQuery.
   */
  public static final String CDMEndpointQuery = new String("CDMEndpointQuery");

  /**
   * XML Config Key für A1SecureFileService.
   */
  public static final String A1SecureFileService = new String("A1SecureFileService");

  /**
   * XML Config Key für A1SecureFilePath.
   */
  public static final String A1SecureFilePath = new String("A1SecureFilePath");

  /**
   * XML Config Key für A1SecureFileDatePath.
   */
  public static final String A1SecureFileDatePath = new String("A1SecureFileDatePath");

  /**
   * XML Config Key für A1SecureFileServiceCompareAfterWrite.
   */
  public static final String A1SecureFileServiceCompareAfterWrite = new String(
      "A1SecureFileServiceCompareAfterWrite");

  /**
   * XML Config Key für deleteDocumentFromRepo.
   */
  public static final String deleteDocumentFromRepo = new String("deleteDocumentFromRepo");

  /**
   * XML Config Key für dbType.
   */
  public static final String dbType = new String("dbType");

  /**
   * XML Config Key für splitSQ_SqlByMoreThan900Values.
   */
  public static final String splitSQ_SqlByMoreThan900Values = new String(
      "splitSQ_SqlByMoreThan900Values");

  /**
   * XML Config Key für generateSHA256.
   */
  public static final String generateSHA256 = new String("generateSHA256");

  /**
   * XML Config Key für checkPatientDomain.
   */
  public static final String checkPatientDomain = new String("checkPatientDomain");

  /**
   * XML Config Key für checkAssocAfterDelete.
   */
  public static final String checkAssocAfterDelete = new String("checkAssocAfterDelete");

  /**
   * XML Config Key für throwDeleteExceptionForAlreadyDeletetObjects.
   */
  public static final String throwDeleteExceptionForAlreadyDeletetObjects = new String(
      "throwDeleteExceptionForAlreadyDeletetObjects");

  /**
   * XML Config Key für verifyVersion.
   */
  public static final String verifyVersion = new String("verifyVersion");

  /**
   * XML Config Key für writeDocumentBufferSize.
   */
  public static final String writeDocumentBufferSize = new String("writeDocumentBufferSize");

  /**
   * XML Config Key für zipCompressionLevel.
   */
  public static final String zipCompressionLevel = new String("zipCompressionLevel");

  /**
   * Konfigurationsschlüssel um die Anzahl der zurückgelieferten LeafClass Ergebnisse limitieren zu
   * können.
   */
  public static final String MaxRowsForMPQLeafClass = new String("maxRowsForMPQLeafClass");

  /**
   * XML Config Key für dumpStmtStatistic.
   */
  public static final String dumpStmtStatistic = new String("dumpPrepareStatementStatistic");

  /**
   * XML Config Key für dumpStmtStatisticException.
   */
  public static final String dumpStmtStatisticException =
      new String("dumpPrepareStatementStatisticException");

  /**
   * XML Config Key für setBinaryStreamWithLen.
   */
  public static final String setBinaryStreamWithLen = new String("setBinaryStreamWithLen");

  /**
   * XML Config Key für isStoreInDatabase.
   */
  public static final String isStoreInDatabase = new String("isStoreInDatabase");

  /**
   * XML Config Key für isPagingEnabled.
   */
  public static final String isPagingEnabled = new String("isPagingEnabled");

  /**
   * XML Config Key für removeSchemeQuery.
   */
  public static final String RemoveSchemeQuery = new String("removeSchemeQuery");

  /**
   * XML Config Key für MPQFindDocsHint Hint für MPQ Query.
   */
  public static final String MPQFindDocsHint = new String("MPQFindDocsHint");

  /**
   * XML Config Key für verifyId2ParentIdReleation Verifiziere die Konsistenz des Dicom Links.
   * ParentId zu Id.
   */
  public static final String verifyId2ParentIdReleation = new String("verifyId2ParentIdReleation");

  /**
   * XML Config Key für useSubscriptionDBTableFilter - Subscription abfragen mit DBTable Filter.
   */
  public static final String useSubscriptionDBTableFilter =
      new String("useSubscriptionDBTableFilter");

}
