/*
 * Holds one request's transaction, handler, database connection holder and log, and gives the XDS
 * code its single access to them. The attribute getters read through the handler with the
 * XDSConfig helpers and fall back to the given default when there is no handler or reading fails.
 * Statements are meant to be prepared, executed and closed through this class. Preparing records
 * each statement's SQL, each execution adds a count and an elapsed time for that SQL, and
 * showPreparedStatmentMap reports the totals.
 */
package com.lanbelor.xds.utils.base;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.config.CDRConfig;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.persitance.xdsDBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The context of one request as the XDS code sees it: the transaction and its log, the handler
 * with its configuration (the XdsSrv settings through XDSConfig), and the registry/repository
 * database connections with statement helpers that keep a per-request statistic of the SQL run.
 * Any of the constructor arguments may be null; the settings then fall back to their defaults.
 */
public class IdentC extends XDSConfig {

  private final SusiTransactionInstance trans;
  private final SusiHandler handler;
  private final xdsDBConnection db;
  private final STL stl;

  /** statement -> its SQL, and SQL -> {executions, milliseconds} */
  private final Map<Statement, String> statementSql = new IdentityHashMap<Statement, String>();
  /**
   * Keyed by SQL text in order of first execution, so the report lists statements in the order
   * they first ran. The same SQL prepared twice shares one entry.
   */
  private final Map<String, long[]> sqlStatistic = new LinkedHashMap<String, long[]>();

  /**
   * No argument is checked. With a null handler the configuration getters return their defaults,
   * while methods that call db need a non-null holder.
   */
  public IdentC(SusiTransactionInstance trans, SusiHandler handler, xdsDBConnection db, STL stl) {
    this.trans = trans;
    this.handler = handler;
    this.db = db;
    this.stl = stl;
  }

  public STL getStl() {
    return stl;
  }

  public SusiTransactionInstance getTransaction() {
    return trans;
  }

  public xdsDBConnection getDb() {
    return db;
  }

  public String buildCfgHierarchyInfo() {
    return handler != null ? handler.buildCfgHierarchyInfo() : getClass().getSimpleName();
  }

  public DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    // A new namespace-aware factory is made on each call, so builders share no state.
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder();
  }

  // ---- configuration (XdsSrv settings); a missing configuration gives the default ----

  public String getAttrVal(String attrib, String defval) {
    try {
      // A CodeSystemException is logged as a warning and the default is returned, so a
      // configuration error does not reach the caller.
      return handler == null ? defval : getAttrVal(handler, attrib, defval);
    } catch (CodeSystemException e) {
      stl.warn(e);
      return defval;
    }
  }

  public boolean getAttrValBool(String attrib, boolean defval) {
    try {
      return handler == null ? defval : getAttrValBool(handler, attrib, defval);
    } catch (CodeSystemException e) {
      stl.warn(e);
      return defval;
    }
  }

  public int getAttrValInt(String attrib, int defval) {
    try {
      return handler == null ? defval : getAttrValInt(handler, attrib, defval);
    } catch (CodeSystemException e) {
      stl.warn(e);
      return defval;
    }
  }

  public String getXDSRegistryHomeCommunityID() throws CodeSystemException {
    return getXDSRegistryHomeCommunityID(handler);
  }

  public Domain getXDSDomain() throws Exception {
    return getXDSDomain(handler);
  }

  public String getXDSRepositoryUniqueID() throws CodeSystemException {
    return getXDSRepositoryUniqueID(handler);
  }

  public WSE getXDSRemoveRepositoryWSEForUniqueID(String repoUID) throws CodeSystemException {
    return getXDSRemoveRepositoryWSEForUniqueID(handler, repoUID);
  }

  public WSE getCdrWSE() throws Exception {
    return new CDRConfig(handler, stl).getCdrWSE();
  }

  public int getCDRCacheFormat() {
    return handler == null ? CDRConfig.CdrJsonXmlCacheFormat : getCacheFormat(handler, stl);
  }

  public int getDBType() {
    return handler == null ? CDRConfig.DbTypeSQL : getDBType(handler, stl);
  }

  public CodeObject getMPQDefinition() throws CodeSystemException {
    // Null without a handler, so callers must handle a missing definition.
    return handler == null ? null : getMPQDefinition(handler);
  }

  /** The XdsSrv settings, which hold the SQLHintDefinitions. */
  public CodeObject getHintDefinition() throws CodeSystemException {
    // Resolves the same XdsSrv resource as getStoredQueryReplaceDefinition.
    return handler == null ? null : handler.resolveHierarchical(ConfigKeys.XdsSrvResourceKey);
  }

  /** The XdsSrv settings, which hold the SQReplaceDefinition. */
  public CodeObject getStoredQueryReplaceDefinition() throws CodeSystemException {
    return handler == null ? null : handler.resolveHierarchical(ConfigKeys.XdsSrvResourceKey);
  }

  // ---- database connections ----

  public Connection getRegistrySelectDBConnection() throws Exception {
    // Registry and repository getters of the same kind return connections from the same read or
    // write holder of db.
    return db.getReadConnection().getConnection();
  }

  public Connection getRegistryModifyDBConnection() throws Exception {
    return db.getWriteConnection().getConnection();
  }

  public Connection getRepositorySelectDBConnection() throws Exception {
    return db.getReadConnection().getConnection();
  }

  public Connection getRepositoryModifyDBConnection() throws Exception {
    return db.getWriteConnection().getConnection();
  }

  public void commitAndClose() throws Exception {
    db.commitAndClose(stl);
  }

  // ---- statements ----

  public PreparedStatement prepareStatement(Connection conn, String sql) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    // The SQL is remembered so the execute methods can count runs of this statement under its
    // text.
    statementSql.put(ps, sql);
    return ps;
  }

  public PreparedStatement prepareStatement(Connection conn, String sql, int resultSetType,
      int resultSetConcurrency) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
    statementSql.put(ps, sql);
    return ps;
  }

  public void closeStatement(Statement stmt) throws SQLException {
    if (stmt != null) {
      // Removing the entry before closing keeps the map from holding closed statements; a null
      // statement is ignored.
      statementSql.remove(stmt);
      stmt.close();
    }
  }

  public boolean execute(PreparedStatement ps) throws SQLException {
    long start = System.currentTimeMillis();
    try {
      return ps.execute();
    } finally {
      // Counting happens in finally, so a failing execution is counted too, with its time up to
      // the exception.
      _count(statementSql.get(ps), start);
    }
  }

  public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
    long start = System.currentTimeMillis();
    try {
      return ps.executeQuery();
    } finally {
      _count(statementSql.get(ps), start);
    }
  }

  public ResultSet executeQuery(Statement stmt, String sql) throws SQLException {
    long start = System.currentTimeMillis();
    try {
      return stmt.executeQuery(sql);
    } finally {
      // The SQL comes from the argument, because a plain Statement is not registered in
      // statementSql.
      _count(sql, start);
    }
  }

  public int[] executeBatch(PreparedStatement ps) throws SQLException {
    long start = System.currentTimeMillis();
    try {
      return ps.executeBatch();
    } finally {
      // One batch counts as one execution, however many rows were added to it.
      _count(statementSql.get(ps), start);
    }
  }

  private void _count(String sql, long start) {
    // A statement not prepared through this class has no recorded SQL and is counted under the key
    // "null". For two runs of one SQL taking 3 and 5 ms, the entry becomes {2, 8}.
    long[] s = sqlStatistic.computeIfAbsent(String.valueOf(sql), k -> new long[2]);
    s[0]++;
    s[1] += System.currentTimeMillis() - start;
  }

  /**
   * The statements run with this context (executions and milliseconds per SQL) when the XdsSrv
   * setting dumpPrepareStatementStatistic is on, else null.
   */
  public StringBuffer showPreparedStatmentMap() {
    // Returns null unless dumpStmtStatistic is on; the statistic is collected either way.
    if (!getAttrValBool(ConfigKeys.dumpStmtStatistic, false)) {
      return null;
    }
    StringBuffer sb = new StringBuffer("Prepared statements of " + buildCfgHierarchyInfo() + ":");
    for (Map.Entry<String, long[]> e : sqlStatistic.entrySet()) {
      // Each line reads like "2x 8 ms: SELECT ...", one per distinct SQL.
      sb.append("\n ").append(e.getValue()[0]).append("x ").append(e.getValue()[1]).append(" ms: ")
          .append(e.getKey());
    }
    return sb;
  }
}
