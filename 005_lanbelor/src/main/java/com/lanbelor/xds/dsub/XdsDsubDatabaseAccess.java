package com.lanbelor.xds.dsub;

import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.dsub.dto.DsubOverviewDto;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;
import com.lanbelor.xds.impl.misc.dsub.Tool;
import com.lanbelor.xds.impl.misc.ebxml.uuid.UUIDFactory;
import com.lanbelor.xds.utils.persitance.dbConnection;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.COBClassModelDTO;
import com.melvitro.dto.susi.DtoDSService;

import jakarta.xml.bind.DatatypeConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class gives access to the ihesubs (subscriptions) and ihesubsorder (notifications) tables
 * through a single DBConnect. Every SQL text is built once as a constant. List lookups keep a
 * "{0}" that is later replaced by "?" markers, and all values are bound as parameters.
 */
public class XdsDsubDatabaseAccess {
	public static final String DB_STATEMENT_OPERATOR_QUOTE = "'";
	public static final String DB_STATEMENT_OPERATOR_WILDCARD = "?";
	public static final String DB_STATEMENT_OPERATOR_COMMA = ",";
	public static final String DB_STATEMENT_OPERATOR_IN = "IN";
	public static final String DB_STATEMENT_OPERATOR_OR = "OR";
	public static final String DB_STATEMENT_OPERATOR_AND = "AND";
	public static final String DB_STATEMENT_OPERATOR_NOT = "NOT";
	public static final String DB_NAME = "xdsreg";
	public static final String DB_TABLE_NAME_IHESUBS = "ihesubs";
	public static final String DB_TABLE_NAME_IHESUBSORDER = "ihesubsorder";

	/**
	 * General db-statements
	 */

	/**
	 * Select-Statement Special Value
	 */
	public static final String DB_TABLE_COLUMN_GENERAL_ALL = "*";

	/**
	 * Select-Statement Special Value
	 */
	public static final String DB_TABLE_COLUMN_GENERAL_COUNT = "count(*)";

	/**
	 * Table IHESUBS
	 */
	public static final String DB_TABLE_COLUMN_IHESUBS_PATID = "patid";
	public static final String DB_TABLE_COLUMN_IHESUBS_SDATETIME = "sdatetime";
	public static final String DB_TABLE_COLUMN_IHESUBS_CURL = "curl";
	public static final String DB_TABLE_COLUMN_IHESUBS_ADQUERY = "adquery";
	public static final String DB_TABLE_COLUMN_IHESUBS_STOPDT = "stopdt";
	public static final String DB_TABLE_COLUMN_IHESUBS_SUBID = "subid";
	public static final String DB_TABLE_COLUMN_IHESUBS_CHANGEURL = "changeurl";
	public static final String DB_TABLE_COLUMN_IHESUBS_SUBPOL = "subpol";

	/**
	 * Table IHESUBSORDER
	 */
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME = "odatetime";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_CURL = "curl";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_ID = "id";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_RESO = "reso";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_ADQUERY = "adquery";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_ERRTXT = "errtxt";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT = "errstat";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_CHANGEURL = "changeurl";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_SUBPOL = "subpol";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_SUBID = "subid";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_TERMINATIONDT = "terminationdt";
	public static final String DB_TABLE_COLUMN_IHESUBSORDER_PTIME = "ptime";

	/**
	 * Column Values
	 */

	/**
	 * IHESUBS - ERRSTAT (0 = OPEN)
	 */
	public static final int DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_OPEN = 0;

	/**
	 * IHESUBS - ERRSTAT (1 or 2 = RETRYING)
	 */
	public static final Integer[] DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_RETRYING = { 1, 2 };

	/**
	 * IHESUBS - ERRSTAT (3 = FAILED)
	 */
	public static final int DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_FAILED = 3;

	/**
	 * OVERVIEW COLUMNS
	 */
	public static final String DB_TABLE_COLUMN_OVERVIEW_SUBSCRIPTIONS_TOTAL = "subscriptionsTotal";
	/**
	 * These values are used both as column aliases in DB_STATEMENT_QUERY_OVERVIEW and as the names
	 * read back in queryOverview.
	 */
	public static final String DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL = "notificationsTotal";
	public static final String DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_OPEN = "notificationsTotalOpen";
	public static final String DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_RETRYING = "notificationsTotalRetrying";
	public static final String DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_FAILED = "notificationsFailed";

	/**
	 * Pre-build Column collections
	 */

	/**
	 * All Table IHESUBS columns
	 */
	public static final String DB_TABLE_COLUMNS_IHESUBS_ALL = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6},{7}",
			DB_TABLE_COLUMN_IHESUBS_CHANGEURL, DB_TABLE_COLUMN_IHESUBS_CURL, DB_TABLE_COLUMN_IHESUBS_PATID,
			DB_TABLE_COLUMN_IHESUBS_SDATETIME, DB_TABLE_COLUMN_IHESUBS_STOPDT, DB_TABLE_COLUMN_IHESUBS_SUBID,
			DB_TABLE_COLUMN_IHESUBS_SUBPOL, DB_TABLE_COLUMN_IHESUBS_ADQUERY);

	/**
	 * All Table IHESUBS columns - WITHOUT adhoc query (adquery)
	 */
	public static final String DB_TABLE_COLUMNS_IHESUBS_WITHOUT_ADHOC_QUERY = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6}",
			DB_TABLE_COLUMN_IHESUBS_CHANGEURL, DB_TABLE_COLUMN_IHESUBS_CURL, DB_TABLE_COLUMN_IHESUBS_PATID,
			DB_TABLE_COLUMN_IHESUBS_SDATETIME, DB_TABLE_COLUMN_IHESUBS_STOPDT, DB_TABLE_COLUMN_IHESUBS_SUBID,
			DB_TABLE_COLUMN_IHESUBS_SUBPOL);

	/**
	 * All Table IHESUBSORDER columns
	 */
	public static final String DB_TABLE_COLUMNS_IHESUBSORDER_ALL = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11}",
			DB_TABLE_COLUMN_IHESUBSORDER_ADQUERY, DB_TABLE_COLUMN_IHESUBSORDER_CHANGEURL, DB_TABLE_COLUMN_IHESUBSORDER_CURL, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT,
			DB_TABLE_COLUMN_IHESUBSORDER_ERRTXT, DB_TABLE_COLUMN_IHESUBSORDER_ID, DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME, DB_TABLE_COLUMN_IHESUBSORDER_PTIME,
			DB_TABLE_COLUMN_IHESUBSORDER_SUBID, DB_TABLE_COLUMN_IHESUBSORDER_SUBPOL, DB_TABLE_COLUMN_IHESUBSORDER_TERMINATIONDT, DB_TABLE_COLUMN_IHESUBSORDER_RESO);

	/**
	 * All Table IHESUBSORDER columns - WITHOUT reso (Notification Data)
	 */
	public static final String DB_TABLE_COLUMNS_IHESUBSORDER_WITHOUT_RESO = MessageFormat.format("{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10}",
			DB_TABLE_COLUMN_IHESUBSORDER_ADQUERY, DB_TABLE_COLUMN_IHESUBSORDER_CHANGEURL, DB_TABLE_COLUMN_IHESUBSORDER_CURL, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT,
			DB_TABLE_COLUMN_IHESUBSORDER_ERRTXT, DB_TABLE_COLUMN_IHESUBSORDER_ID, DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME, DB_TABLE_COLUMN_IHESUBSORDER_PTIME,
			DB_TABLE_COLUMN_IHESUBSORDER_SUBID, DB_TABLE_COLUMN_IHESUBSORDER_SUBPOL, DB_TABLE_COLUMN_IHESUBSORDER_TERMINATIONDT);

	/**
	 * SQL Statement templates
	 */

	/**
	 * Template to extract columns for a list of values... placeholders need to be
	 * replaced ({0} = comma separated fields to extract data from, {1} = tablename,
	 * {2} = column to search in, {3} = created multivalue wildcard IN-String)
	 */
	public static final String DB_STATEMENT_QUERY_TEMPLATE_IHESUBS_FOR_X = "select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN + " ({3})";

	/**
	 * Preparated Statements querySubscriptionsAll()
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBS_ALL = MessageFormat.format("select {0} from {1}", DB_TABLE_COLUMNS_IHESUBS_ALL, DB_TABLE_NAME_IHESUBS);

	/**
	 * Preparated Statements querySubscription(String id)
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBS_ALL_FOR_ID = MessageFormat.format("select {0} from {1} where {2} = " + DB_STATEMENT_OPERATOR_WILDCARD,
			DB_TABLE_COLUMNS_IHESUBS_ALL, DB_TABLE_NAME_IHESUBS, DB_TABLE_COLUMN_IHESUBS_SUBID);

	/**
	 * Preparated Statements querySubscriptionsAll() - WITHOUT adhoc query
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBS_WITHOUT_ADHOC_QUERY = MessageFormat.format("select {0} from {1}", DB_TABLE_COLUMNS_IHESUBS_WITHOUT_ADHOC_QUERY,
			DB_TABLE_NAME_IHESUBS);

	/**
	 * Preparated Statements querySubscription(String id) - WITHOUT adhoc query
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBS_WITHOUT_ADHOC_QUERY_FOR_ID = MessageFormat.format("select {0} from {1} where {2} = " + DB_STATEMENT_OPERATOR_WILDCARD,
			DB_TABLE_COLUMNS_IHESUBS_WITHOUT_ADHOC_QUERY, DB_TABLE_NAME_IHESUBS, DB_TABLE_COLUMN_IHESUBS_SUBID);

	/**
	 * Preparated Statements querySubscriptionAdhocQueryForIds(List<String> ids)
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBS_ADHOC_QUERY_FOR_ID = MessageFormat.format("select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN + " ({3})",
			DB_TABLE_COLUMN_IHESUBS_SUBID + "," + DB_TABLE_COLUMN_IHESUBS_ADQUERY, DB_TABLE_NAME_IHESUBS, DB_TABLE_COLUMN_IHESUBS_SUBID, "{0}");

	/**
	 * Preparated Statements queryNotificationsAll()
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_ALL = MessageFormat.format("select {0} from {1}", DB_TABLE_COLUMNS_IHESUBSORDER_ALL,
			DB_TABLE_NAME_IHESUBSORDER);

	/**
	 * Preparated Statements queryNotificationsAll() - WITHOUT reso
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_WITHOUT_RESO = MessageFormat.format("select {0} from {1}", DB_TABLE_COLUMNS_IHESUBSORDER_WITHOUT_RESO,
			DB_TABLE_NAME_IHESUBSORDER);

	/**
	 * SQL Statement templates
	 */

	/**
	 * Template to extract columns for a list of values... placeholders need to be
	 * replaced ({0} = comma separated fields to extract data from, {1} = tablename,
	 * {2} = column to search in, {3} = created multivalue wildcard IN-String)
	 */
	public static final String DB_STATEMENT_QUERY_TEMPLATE_IHESUBSORDER_FOR_X = "select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN + " ({3})";

	/**
	 * Preparated Statements queryNotificationsForSubscription(List<String>
	 * subscriptionIds) - WITH reso
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_FOR_SUBSCRIPTION_ALL = MessageFormat.format("select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN
			+ " ({3})", DB_TABLE_COLUMN_GENERAL_ALL, DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_SUBID, "{0}");

	/**
	 * Preparated Statements queryNotificationsForSubscription(List<String>
	 * subscriptionIds) - WITHOUT reso
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_FOR_SUBSCRIPTION_WITHOUT_RESO = MessageFormat.format("select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN
			+ " ({3})", DB_TABLE_COLUMNS_IHESUBSORDER_WITHOUT_RESO, DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_SUBID, "{0}");

	/**
	 * Preparated Statements queryNotificationsForStatus(List<Integer> status) - WITH
	 * reso
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_FOR_STATUS_ALL = MessageFormat.format("select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN + " ({3})",
			DB_TABLE_COLUMN_GENERAL_ALL, DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, "{0}");

	/**
	 * Preparated Statements queryNotificationsForStatus(List<Integer> status) -
	 * WITHOUT reso
	 */
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_FOR_STATUS_WITHOUT_RESO = MessageFormat.format("select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN + " ({3})",
			DB_TABLE_COLUMNS_IHESUBSORDER_WITHOUT_RESO, DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, "{0}");

	/**
	 * Preparated Statements queryNotificationDataForIds(List<String> ids)
	 */
	// id selected beside reso: the reader fills each DTO's id from its column, so without it every row came back with no id
	public static final String DB_STATEMENT_QUERY_IHESUBSORDER_RESO_FOR_ID = MessageFormat.format("select {0} from {1} where {2} " + DB_STATEMENT_OPERATOR_IN + " ({3})",
			DB_TABLE_COLUMN_IHESUBSORDER_ID + DB_STATEMENT_OPERATOR_COMMA + DB_TABLE_COLUMN_IHESUBSORDER_RESO, DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_ID, "{0}");

	/**
	 * Overview: total subscriptions and total / open / retrying / failed
	 * notifications
	 */
	public static final String DB_STATEMENT_QUERY_OVERVIEW = MessageFormat.format(
			"select r1.total as {0},r2.total as {1}, r2.totalOpen as {2}, r2.totalRetrying as {3},r2.totalFailed as {4} from (select count(*) as total from {5}"
					+ ") r1, (select count(*) as total, count(CASE WHEN {6}=0 THEN 1 ELSE null END) as totalOpen, count(CASE WHEN {7}>0 AND {8}<3 THEN 1 ELSE null END) as totalRetrying, count(CASE WHEN {9}=3 THEN 1 ELSE null END) as totalFailed from {10}) r2",
			DB_TABLE_COLUMN_OVERVIEW_SUBSCRIPTIONS_TOTAL, DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL, DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_OPEN,
			DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_RETRYING, DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_FAILED, DB_TABLE_NAME_IHESUBS,
			DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, DB_TABLE_NAME_IHESUBSORDER);

	/**
	 * Preparated Statements for inserting individual notification-data...
	 */
	public static final String DB_STATEMENT_INSERT_IHESUBSORDER = MessageFormat.format("insert into {0} ({1},{2},{3},{4},{5},{6},{7},{8},{9},{10}) values (" + DB_STATEMENT_OPERATOR_WILDCARD + ","
			+ DB_STATEMENT_OPERATOR_WILDCARD + "," + DB_STATEMENT_OPERATOR_WILDCARD + "," + DB_STATEMENT_OPERATOR_WILDCARD + "," + DB_STATEMENT_OPERATOR_WILDCARD + ","
			+ DB_STATEMENT_OPERATOR_WILDCARD + "," + DB_STATEMENT_OPERATOR_WILDCARD + "," + DB_STATEMENT_OPERATOR_WILDCARD + "," + DB_STATEMENT_OPERATOR_WILDCARD + ","
			+ DB_STATEMENT_OPERATOR_WILDCARD + ")", DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_CURL, DB_TABLE_COLUMN_IHESUBSORDER_RESO,
			DB_TABLE_COLUMN_IHESUBSORDER_ID, DB_TABLE_COLUMN_IHESUBSORDER_ADQUERY, DB_TABLE_COLUMN_IHESUBSORDER_CHANGEURL, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT,
			DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME, DB_TABLE_COLUMN_IHESUBSORDER_SUBPOL, DB_TABLE_COLUMN_IHESUBSORDER_SUBID, DB_TABLE_COLUMN_IHESUBSORDER_TERMINATIONDT);

	/**
	 * Preparated Statements for updating individual notification-status...
	 */
	public static final String DB_STATEMENT_UPDATE_IHESUBSORDER_STAT = MessageFormat.format(
			"update {0} set {1} = " + DB_STATEMENT_OPERATOR_WILDCARD + ", {2} = " + DB_STATEMENT_OPERATOR_WILDCARD + ", {3} = " + DB_STATEMENT_OPERATOR_WILDCARD
					+ ", {4} = " + DB_STATEMENT_OPERATOR_WILDCARD + " where {5} = " + DB_STATEMENT_OPERATOR_WILDCARD,
			DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_ERRTXT, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT, DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME,
			DB_TABLE_COLUMN_IHESUBSORDER_PTIME, DB_TABLE_COLUMN_IHESUBSORDER_ID);

	/**
	 * Preparated Statements for delete / removing individual notifications
	 */
	public static final String DB_STATEMENT_DELETE_IHESUBSORDER_SINGLE = MessageFormat.format("delete from {0} where {1} = " + DB_STATEMENT_OPERATOR_WILDCARD,
			DB_TABLE_NAME_IHESUBSORDER, DB_TABLE_COLUMN_IHESUBSORDER_ID);

	protected DBConnect dbConnect;

	/**
	 * This one builder is held for the whole class and handed out by getDocumentBuilder.
	 */
	protected static DocumentBuilder documentBuilder;

	static {
		// These run once when the class is loaded, before any constructor or static method of this
		// class runs.
		COBClassModelSusi.init();
		COBClassModelDTO.init();
	}

	/**
	 * @param dbConnect --&gt; connection to use for all db operations
	 * @throws Exception if the given DBConnect is null
	 */
	public XdsDsubDatabaseAccess(DBConnect dbConnect) throws Exception {
		if (dbConnect == null) {
			throw new Exception("Given DBConnect is NULL!");
		}

		// Every statement of this instance is created on this connection. close() closes the
		// connection itself, not only the statements.
		this.dbConnect = dbConnect;
	}

	public void close() throws SQLException {
		this.dbConnect.CloseConnection();
	}

	protected HashSet<String> mapColumns(ResultSetMetaData resultSetMetadata) throws Exception {
		HashSet<String> mappedColumns = new HashSet<>(0);

		if (resultSetMetadata != null) {
			int columnCount = resultSetMetadata.getColumnCount();
			for (int x = 1; x <= columnCount; x++) {
				String currentColumnName = resultSetMetadata.getColumnName(x);
				// Names are lower-cased so that hasColumn, which lower-cases its argument the same
				// way, matches whatever case the driver reports. getColumnName is used, not the
				// column label.
				mappedColumns.add(currentColumnName.toLowerCase());
			}
		}

		return mappedColumns;
	}

	protected HashSet<String> mapColumns(ResultSet resultSet) throws Exception {
		HashSet<String> mappedColumns = new HashSet<>(0);

		if (resultSet != null) {
			mappedColumns = mapColumns(resultSet.getMetaData());
		}

		return mappedColumns;
	}

	/**
	 * The result set is closed before its statement. Either one may be null.
	 */
	protected void closeResultStatement(ResultSet resultSet, PreparedStatement preparedStatement) throws Exception {
		closeResultSet(resultSet);
		closeStatement(preparedStatement);
	}

	protected void closeResultSet(ResultSet resultSet) throws Exception {
		if (resultSet != null) {
			resultSet.close();
		}
	}

	protected void closeStatement(PreparedStatement preparedStatement) throws Exception {
		if (preparedStatement != null) {
			preparedStatement.close();
		}
	}

	protected boolean hasColumn(HashSet<String> columns, String columnName) throws Exception {
		boolean hasColumn = false;

		// A null or empty column set, or a null or blank name, counts as absent. The caller then
		// leaves that field at its default.
		if (columns != null && !columns.isEmpty() && columnName != null && !columnName.trim().isEmpty()) {
			hasColumn = columns.contains(columnName.toLowerCase());
		}

		return hasColumn;
	}

	/**
	 * Queries the db with the given prepared statement (PreparedStatement) and
	 * transforms the returned data into a DsubOverviewDto
	 * 
	 * @param preparedStatement --&gt; given prepared-statement
	 * @param stl               --&gt; given STL instance
	 * @return {@link DsubOverviewDto} (null if nothing was returned)
	 * @throws Exception
	 */
	public DsubOverviewDto queryOverview(PreparedStatement preparedStatement, STL stl) throws Exception {
		DsubOverviewDto foundDto = null;

		ResultSet resultSet = null;
		try {
			stl.info("SQL-PreparedStatement: " + preparedStatement.toString());
			resultSet = preparedStatement.executeQuery();

			// The overview query cross-joins two single-row aggregates, so it returns one row. If
			// more rows came back, the last one would win; with none, the method returns null.
			while (resultSet.next()) {
				// These names are the aliases that DB_STATEMENT_QUERY_OVERVIEW assigns. Renaming a
				// DB_TABLE_COLUMN_OVERVIEW constant changes the SQL and the reader together.
				int totalSubscriptions = resultSet.getInt(DB_TABLE_COLUMN_OVERVIEW_SUBSCRIPTIONS_TOTAL);
				int totalNotifications = resultSet.getInt(DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL);
				int totalNotificationsOpen = resultSet.getInt(DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_OPEN);
				int totalNotificationsRetrying = resultSet.getInt(DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_RETRYING);
				int totalNotificationsFailed = resultSet.getInt(DB_TABLE_COLUMN_OVERVIEW_NOTIFICATIONS_TOTAL_FAILED);

				foundDto = new DsubOverviewDto(totalSubscriptions, totalNotifications, totalNotificationsOpen, totalNotificationsRetrying,
						totalNotificationsFailed);
			}
		} finally {
			// The passed-in statement is closed here too, so a PreparedStatement given to any of
			// these query methods cannot be executed again afterwards.
			closeResultStatement(resultSet, preparedStatement);
		}

		return foundDto;
	}

	/**
	 * Queries the overview (subscription and notification counts) from the db
	 * 
	 * @param stl --&gt; given STL instance
	 * @return {@link DsubOverviewDto}
	 * @throws Exception
	 */
	public DsubOverviewDto queryOverview(STL stl) throws Exception {
		// In the SQL text, the open, retrying and failed counts use errstat = 0, 0 < errstat < 3
		// and errstat = 3. These match DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_OPEN, _RETRYING ({1,
		// 2}) and _FAILED, but the literals do not follow those constants if they change. count()
		// skips the null that each CASE yields for a non-matching row, so every count includes
		// matching rows only.
		String sqlStatement = DB_STATEMENT_QUERY_OVERVIEW;

		stl.info("SQL-Statement: " + sqlStatement);
		PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);

		return queryOverview(preparedStatement, stl);
	}

	/**
	 * Queries the db with the given prepared statement (PreparedStatement) and
	 * transforms the returned data into a List of IhesubsDto
	 * 
	 * @param preparedStatement --&gt; given prepared-statement
	 * @param withoutAdhocQuery --&gt; with(false)/without(true) Notification Data
	 *                          included
	 * @param stl               --&gt; given STL instance
	 * @return List of {@link IhesubsDto}
	 * @throws Exception
	 */
	public List<IhesubsDto> querySubscriptions(PreparedStatement preparedStatement, boolean withoutAdhocQuery, STL stl) throws Exception {
		List<IhesubsDto> foundIhesubs = new ArrayList<>(0);

		ResultSet resultSet = null;
		try {
			stl.info("SQL-PreparedStatement: " + preparedStatement.toString());
			resultSet = preparedStatement.executeQuery();

			// Each column is read only if the select returned it, so one reader serves both the
			// full and the reduced column lists. Columns that were not selected leave their field
			// null.
			HashSet<String> columns = mapColumns(resultSet);

			while (resultSet.next()) {
				String patid = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_PATID)) {
					patid = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_PATID);
				}

				String sdatetime = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_SDATETIME)) {
					sdatetime = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_SDATETIME);
				}

				String curl = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_CURL)) {
					curl = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_CURL);
				}

				String adquery = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_ADQUERY)) {
					adquery = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_ADQUERY);
				}

				String stopdt = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_STOPDT)) {
					stopdt = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_STOPDT);
				}

				String subid = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_SUBID)) {
					subid = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_SUBID);
				}

				String changeurl = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_CHANGEURL)) {
					changeurl = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_CHANGEURL);
				}

				String subpol = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_SUBPOL)) {
					subpol = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_SUBPOL);
				}

				IhesubsDto ihesubsDto = new IhesubsDto(patid, sdatetime, curl, adquery, stopdt, subid, changeurl, subpol);

				foundIhesubs.add(ihesubsDto);
			}
		} finally {
			closeResultStatement(resultSet, preparedStatement);
		}

		return foundIhesubs;
	}

	/**
	 * Queries the Subscription DB for the provided list of Strings / Ids...
	 * 
	 * @param ids --&gt; String-List of Ids to query data from (only adhoc query
	 *            queried from DB)
	 * @param stl --&gt; given STL instance
	 * @return List of {@link IhesubsDto}
	 * @throws Exception
	 */
	public List<IhesubsDto> querySubscriptionAdhocQueryForIds(List<String> ids, STL stl) throws Exception {
		// Null or empty ids throw rather than return an empty list.
		if (ids != null && !ids.isEmpty()) {
			String sqlStatement = DB_STATEMENT_QUERY_IHESUBS_ADHOC_QUERY_FOR_ID;
			stl.info("SQL-Statement: " + sqlStatement);

			PreparedStatement preparedStatement = createAndInsertMultiValuesIntoStatement(sqlStatement, ids, DB_STATEMENT_OPERATOR_COMMA, true);

			List<IhesubsDto> foundDtos = querySubscriptionAdhocQueryForIds(preparedStatement, stl);
			// The PreparedStatement overload returns adquery still Base64-encoded. Only this list
			// overload decodes it.
			if (foundDtos != null && !foundDtos.isEmpty()) {
				for (IhesubsDto current : foundDtos) {
					decodeAdQueryForDto(current);
				}
			}

			return foundDtos;
		}

		throw new Exception("No Ids to query given!");
	}

	/**
	 * Queries the Subscription DB with the given prepared statement
	 * (PreparedStatement) and transforms the returned data into a List of
	 * IhesubsDto
	 * 
	 * @param preparedStatement --&gt; given prepared statement
	 * @param stl               --&gt; given STL instance
	 * @return List of {@link IhesubsDto}
	 * @throws Exception
	 */
	public List<IhesubsDto> querySubscriptionAdhocQueryForIds(PreparedStatement preparedStatement, STL stl) throws Exception {
		List<IhesubsDto> foundIhesubs = new ArrayList<>(0);

		ResultSet resultSet = null;
		try {
			stl.info("SQL-PreparedStatement: " + preparedStatement.toString());
			resultSet = preparedStatement.executeQuery();

			HashSet<String> columns = mapColumns(resultSet);

			while (resultSet.next()) {
				String subid = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_SUBID)) {
					subid = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_SUBID);
				}

				String adhocQuery = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBS_ADQUERY)) {
					adhocQuery = resultSet.getString(DB_TABLE_COLUMN_IHESUBS_ADQUERY);
				}

				// Only subid and adquery are read. All other fields of the dto are null.
				IhesubsDto ihesubsDto = new IhesubsDto(null, null, null, adhocQuery, null, subid, null, null);

				foundIhesubs.add(ihesubsDto);
			}
		} finally {
			closeResultStatement(resultSet, preparedStatement);
		}

		return foundIhesubs;
	}

	/**
	 * Queries the Notification DB for the provided list of Strings / Ids...
	 * 
	 * @param ids --&gt; String-List of Ids to query data from (only reso query
	 *            queried from DB)
	 * @param stl --&gt; given STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationDataForIds(List<String> ids, STL stl) throws Exception {
		if (ids != null && !ids.isEmpty()) {
			String sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_RESO_FOR_ID;
			stl.info("SQL-Statement: " + sqlStatement);

			PreparedStatement preparedStatement = createAndInsertMultiValuesIntoStatement(sqlStatement, ids, DB_STATEMENT_OPERATOR_COMMA, true);

			List<IhesubsorderDto> foundDtos = queryNotificationDataForIds(preparedStatement, stl);
			// The PreparedStatement overload returns reso still compressed. Only this list
			// overload decompresses it.
			if (foundDtos != null && !foundDtos.isEmpty()) {
				for (IhesubsorderDto current : foundDtos) {
					decompressResoForDto(current);
				}
			}

			return foundDtos;
		}

		throw new Exception("No Ids to query given!");
	}

	/**
	 * Queries the Notifications DB with the given prepared statement
	 * (PreparedStatement) and transforms the returned data into a List of
	 * IhesubsorderDto
	 * 
	 * @param preparedStatement --&gt; given prepared statement
	 * @param stl               --&gt; given STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationDataForIds(PreparedStatement preparedStatement, STL stl) throws Exception {
		List<IhesubsorderDto> foundDtos = new ArrayList<>(0);

		ResultSet resultSet = null;
		try {
			stl.info("SQL-PreparedStatement: " + preparedStatement.toString());
			resultSet = preparedStatement.executeQuery();

			HashSet<String> columns = mapColumns(resultSet);

			while (resultSet.next()) {
				String id = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_ID)) {
					id = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_ID);
				}

				String reso = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_RESO)) {
					reso = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_RESO);
				}

				// Only the columns present in the result are filled. Every other field is null and
				// errstat is 0.
				IhesubsorderDto dto = new IhesubsorderDto(null, null, id, reso, null, null, 0, null, null, null, null, null);

				foundDtos.add(dto);
			}
		} finally {
			closeResultStatement(resultSet, preparedStatement);
		}

		return foundDtos;
	}

	/**
	 * Queries the Subscriptions WITH Notification Data (ADHOCQUERY) from the DB
	 * 
	 * @param stl --&gt; STL instance
	 * @return List of {@link IhesubsDto}
	 * @throws Exception
	 */
	public List<IhesubsDto> querySubscriptionsAll(STL stl) throws Exception {
		return querySubscriptionsAll(false, stl);
	}

	/**
	 * Queries the Subscriptions from the DB (with||without Notification Data
	 * (ADHOCQUERY))
	 * 
	 * @param withoutAdhocQuery --&gt; with(false)/without(true) Notification Data
	 *                          included
	 * @param stl               --&gt; STL instance
	 * @return List of {@link IhesubsDto}
	 * @throws Exception
	 */
	public List<IhesubsDto> querySubscriptionsAll(boolean withoutAdhocQuery, STL stl) throws Exception {
		String sqlStatement = null;

		if (withoutAdhocQuery) {
			sqlStatement = DB_STATEMENT_QUERY_IHESUBS_WITHOUT_ADHOC_QUERY;
		} else {
			sqlStatement = DB_STATEMENT_QUERY_IHESUBS_ALL;
		}

		stl.info("SQL-Statement: " + sqlStatement);
		PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);

		return querySubscriptions(preparedStatement, withoutAdhocQuery, stl);
	}

	/**
	 * Queries Subscriptions for a given subscriptionId from the DB (with||without
	 * Notification Data (ADHOCQUERY))
	 * 
	 * @param subscriptionId    --&gt; subscriptionId to search for
	 * @param withoutAdhocQuery --&gt; with(false)/without(true) Notification Data
	 *                          included
	 * @param stl               --&gt; STL instance
	 * @return List of {@link IhesubsDto} (should have exactly 1 entry)
	 * @throws Exception
	 */
	public List<IhesubsDto> querySubscription(String subscriptionId, boolean withoutAdhocQuery, STL stl) throws Exception {
		// A null or blank id throws. The result holds one entry per matching row and may be empty.
		if (subscriptionId != null && !subscriptionId.trim().isEmpty()) {
			String sqlStatement = null;

			if (withoutAdhocQuery) {
				sqlStatement = DB_STATEMENT_QUERY_IHESUBS_WITHOUT_ADHOC_QUERY_FOR_ID;
			} else {
				sqlStatement = DB_STATEMENT_QUERY_IHESUBS_ALL_FOR_ID;
			}

			stl.info("SQL-Statement: " + sqlStatement);
			PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);
			preparedStatement.setString(1, subscriptionId);

			return querySubscriptions(preparedStatement, withoutAdhocQuery, stl);
		}

		throw new Exception("Given SubscriptionId is NULL or EMPTY");
	}

	/**
	 * Queries the db with the given prepared statement (PreparedStatement) and
	 * transforms the returned data into a List of IhesubsorderDto
	 * 
	 * @param preparedStatement --&gt; given prepared-statement
	 * @param stl               --&gt; given STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotifications(PreparedStatement preparedStatement, STL stl) throws Exception {
		List<IhesubsorderDto> foundIhesubs = new ArrayList<>(0);

		ResultSet resultSet = null;
		try {
			stl.info("SQL-PreparedStatement: " + preparedStatement.toString());
			resultSet = preparedStatement.executeQuery();

			HashSet<String> columns = mapColumns(resultSet);

			while (resultSet.next()) {
				String odatetime = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME)) {
					odatetime = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_ODATETIME);
				}

				String curl = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_CURL)) {
					curl = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_CURL);
				}

				String id = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_ID)) {
					id = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_ID);
				}

				String reso = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_RESO)) {
					reso = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_RESO);
				}

				String adquery = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_ADQUERY)) {
					adquery = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_ADQUERY);
				}

				String errtxt = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_ERRTXT)) {
					errtxt = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_ERRTXT);
				}

				// -1 marks a result that lacks the errstat column. An SQL NULL errstat is read by
				// getInt as 0, the OPEN value.
				int errstat = -1;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT)) {
					errstat = resultSet.getInt(DB_TABLE_COLUMN_IHESUBSORDER_ERRSTAT);
				}

				String changeurl = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_CHANGEURL)) {
					changeurl = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_CHANGEURL);
				}

				String subpol = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_SUBPOL)) {
					subpol = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_SUBPOL);
				}

				String subid = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_SUBID)) {
					subid = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_SUBID);
				}

				String terminationdt = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_TERMINATIONDT)) {
					terminationdt = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_TERMINATIONDT);
				}

				String ptime = null;
				if (hasColumn(columns, DB_TABLE_COLUMN_IHESUBSORDER_PTIME)) {
					ptime = resultSet.getString(DB_TABLE_COLUMN_IHESUBSORDER_PTIME);
				}

				IhesubsorderDto ihesubsorderDto = new IhesubsorderDto(odatetime, curl, id, reso, adquery, errtxt, errstat, changeurl, subpol, subid, terminationdt, ptime);

				foundIhesubs.add(ihesubsorderDto);
			}
		} finally {
			closeResultStatement(resultSet, preparedStatement);
		}

		return foundIhesubs;
	}

	/**
	 * Queries all {@link IhesubsorderDto} (Notifications) with Notification Data
	 * included from the db
	 * 
	 * @param stl --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsAll(STL stl) throws Exception {
		String sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_ALL;

		stl.info("SQL-Statement: " + sqlStatement);
		PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);

		return queryNotifications(preparedStatement, stl);
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) (optinally WITHOUT Notifcation
	 * Data) from the db for a specific status
	 * 
	 * @param status      --&gt; status to look for
	 * @param withoutReso --&gt; with(false)/without(true) Notification Data
	 *                    included
	 * @param stl         --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsForStatus(int status, boolean withoutReso, STL stl) throws Exception {
		// The int is boxed, so Arrays.asList gives a one-element list and the SQL becomes "errstat
		// IN ( ?)".
		return queryNotificationsForStatus(Arrays.asList(status), withoutReso, stl);
	}

	/**
	 * Queries all {@link IhesubsorderDto} (Notifications) from the db
	 * 
	 * @param withoutReso --&gt; with(false)/without(true) Notification Data
	 *                  included
	 * @param stl       --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsAll(boolean withoutReso, STL stl) throws Exception {
		String sqlStatement = null;

		if (withoutReso) {
			sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_WITHOUT_RESO;
		} else {
			sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_ALL;
		}

		stl.info("SQL-Statement: " + sqlStatement);
		PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);

		return queryNotifications(preparedStatement, stl);
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) with Notifcation Data
	 * included from the db for a given list of subscriptionIds
	 * 
	 * @param subscriptionIds, --&gt; given list of subscriptionIds to search for
	 * @param stl              --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsForSubscription(List<String> subscriptionIds, STL stl) throws Exception {
		return queryNotificationsForSubscription(subscriptionIds, false, stl);
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) with Notifcation Data
	 * included from the db for a given subscriptionId
	 * 
	 * @param subscriptionId, --&gt; given subscriptionId to search for
	 * @param stl             --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsForSubscription(String subscriptionId, STL stl) throws Exception {
		return queryNotificationsForSubscription(subscriptionId, false, stl);
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) (optinally WITHOUT Notifcation
	 * Data) from the db for a given list of subscriptionIds
	 * 
	 * @param subscriptionIds, --&gt; given list of subscriptionIds to search for
	 * @param withoutReso    --&gt; with(false)/without(true) Notification Data
	 *                       included
	 * @param stl            --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsForSubscription(List<String> subscriptionIds, boolean withoutReso, STL stl) throws Exception {
		// A null or empty list throws. An empty IN list would not be valid SQL.
		if (subscriptionIds != null && !subscriptionIds.isEmpty()) {
			String sqlStatement = null;

			if (withoutReso) {
				sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_FOR_SUBSCRIPTION_WITHOUT_RESO;
			} else {
				sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_FOR_SUBSCRIPTION_ALL;
			}

			String multiValueWildcardString = createMultiValueWildcardString(subscriptionIds.size(), DB_STATEMENT_OPERATOR_COMMA);
			stl.info("SubscriptionIds to add to statement: " + multiValueWildcardString);

			// This is the same two-step build as in createAndInsertMultiValuesIntoStatement. The
			// template's "{0}" becomes one "?" per id, and the ids are then bound in list order
			// starting at parameter 1. The quote rule noted there applies here as well.
			sqlStatement = MessageFormat.format(sqlStatement, multiValueWildcardString);
			stl.info("SQL-Statement: " + sqlStatement);

			PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);
			insertMultiValuesIntoStatement(preparedStatement, subscriptionIds);

			return queryNotifications(preparedStatement, stl);
		}

		throw new Exception("Given SubscriptionIds are NULL or EMPTY!");
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) (optinally WITHOUT Notifcation
	 * Data) from the db for a given subscriptionId
	 * 
	 * @param subscriptionId, --&gt; given subscriptionId to search for
	 * @param withoutReso     --&gt; with(false)/without(true) Notification Data
	 *                        included
	 * @param stl             --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsForSubscription(String subscriptionId, boolean withoutReso, STL stl) throws Exception {
		// A whitespace-only id is not rejected here. It is passed on and simply matches no rows.
		if (subscriptionId != null && !subscriptionId.isEmpty()) {
			return queryNotificationsForSubscription(Arrays.asList(subscriptionId), withoutReso, stl);
		}

		throw new Exception("Given SubscriptionId is NULL or EMPTY!");
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) from the db for a given list
	 * of STATUSEs
	 * 
	 * @param status      --&gt; given list of STATUSes to search for
	 * @param withoutReso --&gt; with(false)/without(true) Notification Data
	 *                    included
	 * @param stl         --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsForStatus(List<Integer> status, boolean withoutReso, STL stl) throws Exception {
		if (status != null && !status.isEmpty()) {
			String sqlStatement = null;

			if (withoutReso) {
				sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_FOR_STATUS_WITHOUT_RESO;
			} else {
				sqlStatement = DB_STATEMENT_QUERY_IHESUBSORDER_FOR_STATUS_ALL;
			}

			String multiValueWildcardString = createMultiValueWildcardString(status.size(), DB_STATEMENT_OPERATOR_COMMA);
			stl.info("SubscriptionIds to add to statement: " + multiValueWildcardString);

			// The status template gets one "?" per status value, and the values are bound with
			// setInt. The marker count has to equal status.size(), or binding fails.
			sqlStatement = MessageFormat.format(sqlStatement, multiValueWildcardString);
			stl.info("SQL-Statement: " + sqlStatement);

			PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);
			insertMultiValuesIntoStatementInteger(preparedStatement, status);

			return queryNotifications(preparedStatement, stl);
		}

		throw new Exception("Given Status are NULL or EMPTY!");
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) (optinally WITHOUT Notifcation
	 * Data) from the db with status OPEN (0)
	 * 
	 * @param withoutReso --&gt; with(false)/without(true) Notification Data
	 *                    included
	 * @param stl         --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsOpen(boolean withoutReso, STL stl) throws Exception {
		return queryNotificationsForStatus(DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_OPEN, withoutReso, stl);
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) (optinally WITHOUT Notifcation
	 * Data) from the db with status FAILED (3)
	 * 
	 * @param withoutReso --&gt; with(false)/without(true) Notification Data
	 *                    included
	 * @param stl         --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsFailed(boolean withoutReso, STL stl) throws Exception {
		return queryNotificationsForStatus(DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_FAILED, withoutReso, stl);
	}

	/**
	 * Queries {@link IhesubsorderDto} (Notifications) (optinally WITHOUT Notifcation
	 * Data) from the db with status RETRYING (between and including (1||2))
	 * 
	 * @param withoutReso --&gt; with(false)/without(true) Notification Data
	 *                    included
	 * @param stl         --&gt; STL instance
	 * @return List of {@link IhesubsorderDto}
	 * @throws Exception
	 */
	public List<IhesubsorderDto> queryNotificationsRetrying(boolean withoutReso, STL stl) throws Exception {
		// DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_RETRYING is an Integer[], so Arrays.asList gives
		// the two-element List<Integer> {1, 2} and the query becomes "errstat IN ( ? , ?)". An
		// int[] would give a one-element list holding the array instead.
		return queryNotificationsForStatus(Arrays.asList(DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_RETRYING), withoutReso, stl);
	}

	protected void updateFailedOrder(String id, String errtxt, int stat, STL log) throws Exception {
		String sqlStatement = DB_STATEMENT_UPDATE_IHESUBSORDER_STAT;

		log.debug("SQLSubscribeHandl updateOrders:" + sqlStatement);
		// The id and errtxt checks run before any statement is created, so a rejected call touches
		// no row.
		if (id == null || id.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		}
		if (errtxt == null || errtxt.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <errtxt> is null or zero length !");
		}

		// odatetime is overwritten with a fresh Tool timestamp and ptime is set to null. Parameter
		// order follows DB_STATEMENT_UPDATE_IHESUBSORDER_STAT: errtxt, errstat, odatetime, ptime,
		// id.
		String tmp = new Tool().createDateTimestampNoFormat(10L);

		PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, true);

		try {
			preparedStatement.setString(1, errtxt);
			preparedStatement.setInt(2, stat);
			preparedStatement.setString(3, tmp);
			preparedStatement.setString(4, null);
			preparedStatement.setString(5, id);

			preparedStatement.executeUpdate();
		} finally {
			closeResultStatement(null, preparedStatement);
		}
	}

	/**
	 * This is the batch form of updateFailedOrder. It returns the statement to pass into the next
	 * call.
	 */
	protected PreparedStatement updateFailedOrderBatch(PreparedStatement preparedStatement, String id, String errtxt, int stat, STL log) throws Exception {
		String sqlStatement = DB_STATEMENT_UPDATE_IHESUBSORDER_STAT;

		log.debug("SQLSubscribeHandl updateOrders:" + sqlStatement);
		if (id == null || id.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		}
		if (errtxt == null || errtxt.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <errtxt> is null or zero length !");
		}

		String tmp = new Tool().createDateTimestampNoFormat(10L);

		// The first call creates the write statement and later calls add rows to it. The caller
		// must run executeBatch and close the statement.
		PreparedStatement preparedStatementToUse = preparedStatement;

		if (preparedStatementToUse == null) {
			preparedStatementToUse = this.dbConnect.createPrepareStatment(sqlStatement, false);
		}

		preparedStatementToUse.setString(1, errtxt);
		preparedStatementToUse.setInt(2, stat);
		preparedStatementToUse.setString(3, tmp);
		preparedStatementToUse.setString(4, null);
		preparedStatementToUse.setString(5, id);

		preparedStatementToUse.addBatch();

		return preparedStatementToUse;
	}

	/**
	 * This writes errtxt and the given status to one notification and refreshes its odatetime. It
	 * runs immediately, not as a batch.
	 */
	public void retryNotification(String id, String errtxt, int stat, STL log) throws Exception {
		updateFailedOrder(id, errtxt, stat, log);
	}

	public void retryNotificationsForIds(List<String> ids, String errtxt, int stat, STL log) throws Exception {
		if (ids != null && !ids.isEmpty()) {
			PreparedStatement preparedStatement = null;

			try {
				// An id that fails the checks throws while the batch is being built. The finally
				// block then closes the statement without executeBatch, so none of the updates in
				// the list are applied.
				for (String current : ids) {
					preparedStatement = updateFailedOrderBatch(preparedStatement, current, errtxt, stat, log);
				}

				if (preparedStatement != null) {
					preparedStatement.executeBatch();
				}
			} finally {
				closeStatement(preparedStatement);
			}
		}
	}
	
	public void retryNotificationsForDtos(List<IhesubsorderDto> notifications, String errtxt, int stat, STL log) throws Exception {
		if (notifications != null && !notifications.isEmpty()) {
			PreparedStatement preparedStatement = null;

			try {
				for (IhesubsorderDto current : notifications) {
					// Each dto's id is used. A null or empty id aborts the whole batch in the same
					// way.
					preparedStatement = updateFailedOrderBatch(preparedStatement, current.getId(), errtxt, stat, log);
				}

				if (preparedStatement != null) {
					preparedStatement.executeBatch();
				}
			} finally {
				closeStatement(preparedStatement);
			}
		}
	}
	
	public void insertTestNotifications(int amount, String subscriptionId, STL log) throws Exception {
		PreparedStatement preparedStatement = null;

		if (subscriptionId != null && !subscriptionId.trim().isEmpty()) {
			// The subscription must exist as exactly one row. Only existence is checked, so
			// adquery is left out of the select.
			List<IhesubsDto> exists = querySubscription(subscriptionId, true, log);
			
			if (exists != null && exists.size() == 1) {
				try {
					// An amount of 0 or less inserts nothing and returns normally. Each row gets a
					// generated id and timestamp, an empty reso and errstat OPEN.
					for (int i = 0; i < amount; i++) {
						preparedStatement = insertNotificationBatch(preparedStatement, "email://test", null, null, null, subscriptionId, "notifChangeUrlAndID", null, "subscriptionPolicy",
								"2023-05-31T00:00:00.00000Z", log);
					}

					if (preparedStatement != null) {
						preparedStatement.executeBatch();
					}
				} finally {
					closeStatement(preparedStatement);
				}
				
				return;
			}
			
			throw new Exception("The subscription with id '" + subscriptionId + "' does not exist!");
		}

		throw new Exception("Given SubscriptionId is NULL or EMPTY!");
	}

	/**
	 * Inserts a new notification into the notification-db (id and datetime are
	 * generated)...
	 * 
	 * @param clNotifyUrl         --&gt; String
	 * @param e                   --&gt; Notification Data / Element - {@code
	 *                            XdsDsubDatabaseAccess#compressEncodeElement(Element)}
	 * @param adquery             --&gt; adhoc query Element (not stored, an empty
	 *                            value is inserted)
	 * @param subid               --&gt; String (SubscriptionId)
	 * @param notifChangeUrlAndID --&gt; String
	 * @param subscriptionPolicy  --&gt; String
	 * @param terminationTime     --&gt; String (TerminationTime)
	 * @param log                 --&gt; STL instance
	 * 
	 * @throws Exception
	 */
	public void insertNotification(String clNotifyUrl, Element e, Element adquery, String subid, String notifChangeUrlAndID, String subscriptionPolicy, String terminationTime,
			STL log) throws Exception {
		insertNotification(clNotifyUrl, e, adquery, null, subid, notifChangeUrlAndID, null, subscriptionPolicy, terminationTime, log);
	}
	
	/**
	 * Inserts a new notification into the notification-db...
	 * 
	 * @param clNotifyUrl         --&gt; String
	 * @param e                   --&gt; Notification Data / Element - {@code
	 *                            XdsDsubDatabaseAccess#compressEncodeElement(Element)}
	 * @param adquery             --&gt; adhoc query Element (not stored, an empty
	 *                            value is inserted)
	 * @param id                  --&gt; String (UUID or null to auto generate)
	 * @param subid               --&gt; String (SubscriptionId)
	 * @param notifChangeUrlAndID --&gt; String
	 * @param datetime            --&gt; String (null or empty for the current
	 *                            timestamp)
	 * @param subscriptionPolicy  --&gt; String
	 * @param terminationTime     --&gt; String (TerminationTime)
	 * @param log                 --&gt; STL instance
	 * 
	 * @throws Exception
	 */
	public void insertNotification(String clNotifyUrl, Element e, Element adquery, String id, String subid, String notifChangeUrlAndID, String datetime, String subscriptionPolicy, String terminationTime,
			STL log) throws Exception {		
		// A blank datetime becomes the current Tool timestamp and a blank id a new UUID.
		// insertOrder's checks on these two keys therefore pass for any input given here.
		if (datetime == null || datetime.trim().isEmpty()) {
			datetime = new Tool().createDateTimestampNoFormat(0L);
		}

		if (id == null || id.trim().isEmpty()) {
			id = UUIDFactory.getInstance().newUUID().toString();
		}

		insertOrder(clNotifyUrl, e, adquery, id, subid, notifChangeUrlAndID, datetime, subscriptionPolicy, terminationTime, log);
	}
	
	public PreparedStatement insertNotificationBatch(PreparedStatement preparedStatement, String clNotifyUrl, Element e, Element adquery, String id, String subid, String notifChangeUrlAndID, String datetime, String subscriptionPolicy, String terminationTime,
			STL log) throws Exception {		
		if (datetime == null || datetime.trim().isEmpty()) {
			datetime = new Tool().createDateTimestampNoFormat(0L);
		}

		if (id == null || id.trim().isEmpty()) {
			id = UUIDFactory.getInstance().newUUID().toString();
		}

		return insertOrderBatch(preparedStatement, clNotifyUrl, e, adquery, id, subid, notifChangeUrlAndID, datetime, subscriptionPolicy, terminationTime, log);
	}

	protected void insertOrder(String clNotifyUrl, Element e, Element query, String id, String subid, String notifChangeUrlAndID, String datetime, String subscriptionPolicy,
			String terminationTime, STL log) throws Exception {
		long tstart = System.currentTimeMillis();

		// reso is stored compressed and Base64-encoded. The adquery column always receives an
		// empty string; the query element is not stored.
		String tmp = compressEncodeElement(e);
		String tmp2 = "";

		String sqlStatement = DB_STATEMENT_INSERT_IHESUBSORDER;
		log.debug("SQLSubscribeHandl start _inserting Ihesubsorder with subid:" + subid);

		// terminationTime is the only value not checked, so it may be null.
		if (datetime == null || datetime.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <datetime> is null or zero length !");
		}
		if (clNotifyUrl == null || clNotifyUrl.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <clNotifyUrl> is null or zero length !");
		}
		if (notifChangeUrlAndID == null || notifChangeUrlAndID.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <notifChangeUrlAndID> is null or zero length !");
		}
		if (id == null || id.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		}
		if (subid == null || subid.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <subid> is null or zero length !");
		}
		if (subscriptionPolicy == null || subscriptionPolicy.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <subscriptionPolicy> is null or zero length !");
		}

		PreparedStatement preparedStatement = this.dbConnect.createPrepareStatment(sqlStatement, false);

		try {
			// Parameter order follows DB_STATEMENT_INSERT_IHESUBSORDER: curl, reso, id, adquery,
			// changeurl, errstat, odatetime, subpol, subid, terminationdt. A new row always starts
			// with errstat OPEN (0).
			preparedStatement.setString(1, clNotifyUrl);
			preparedStatement.setString(2, tmp);
			preparedStatement.setString(3, id);
			preparedStatement.setString(4, tmp2);
			preparedStatement.setString(5, notifChangeUrlAndID);
			preparedStatement.setInt(6, XdsDsubDatabaseAccess.DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_OPEN);
			preparedStatement.setString(7, datetime);
			preparedStatement.setString(8, subscriptionPolicy);
			preparedStatement.setString(9, subid);
			preparedStatement.setString(10, terminationTime);

			preparedStatement.executeUpdate();
		} finally {
			closeResultStatement(null, preparedStatement);
		}

		log.debug("SQLSubscribeHandl _insert took:" + (System.currentTimeMillis() - tstart));
	}

	protected PreparedStatement insertOrderBatch(PreparedStatement preparedStatement, String clNotifyUrl, Element e, Element query, String id, String subid, String notifChangeUrlAndID,
			String datetime, String subscriptionPolicy, String terminationTime, STL log) throws Exception {
		System.currentTimeMillis();

		String tmp = compressEncodeElement(e);
		String tmp2 = "";

		String sqlStatement = DB_STATEMENT_INSERT_IHESUBSORDER;
		log.debug("SQLSubscribeHandl start _inserting Ihesubsorder with subid:" + subid);

		if (datetime == null || datetime.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <datetime> is null or zero length !");
		}
		if (clNotifyUrl == null || clNotifyUrl.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <clNotifyUrl> is null or zero length !");
		}
		if (notifChangeUrlAndID == null || notifChangeUrlAndID.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <notifChangeUrlAndID> is null or zero length !");
		}
		if (id == null || id.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		}
		if (subid == null || subid.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <subid> is null or zero length !");
		}
		if (subscriptionPolicy == null || subscriptionPolicy.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <subscriptionPolicy> is null or zero length !");
		}

		// The first call creates the insert statement and later calls add to its batch. The caller
		// runs executeBatch and closes it. A failed check on one row throws before that row is
		// added.
		PreparedStatement preparedStatementToUse = preparedStatement;

		if (preparedStatementToUse == null) {
			preparedStatementToUse = this.dbConnect.createPrepareStatment(sqlStatement, false);
		}

		preparedStatementToUse.setString(1, clNotifyUrl);
		preparedStatementToUse.setString(2, tmp);
		preparedStatementToUse.setString(3, id);
		preparedStatementToUse.setString(4, tmp2);
		preparedStatementToUse.setString(5, notifChangeUrlAndID);
		preparedStatementToUse.setInt(6, XdsDsubDatabaseAccess.DB_TABLE_COLUMN_VALUE_IHESUBS_ERRSTAT_OPEN);
		preparedStatementToUse.setString(7, datetime);
		preparedStatementToUse.setString(8, subscriptionPolicy);
		preparedStatementToUse.setString(9, subid);
		preparedStatementToUse.setString(10, terminationTime);

		preparedStatementToUse.addBatch();

		return preparedStatementToUse;
	}

	protected PreparedStatement deleteNotificationBatch(PreparedStatement preparedStatement, String id, STL log) throws Exception {
		if (id == null || id.length() == 0) {
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		}

		String sqlStatement = DB_STATEMENT_DELETE_IHESUBSORDER_SINGLE;
		log.debug("SQLSubscribeHandl _deleteOrder:" + sqlStatement + " id:" + id);

		// The first call creates the delete statement and later calls add one id each. The caller
		// executes and closes the batch.
		PreparedStatement preparedStatementToUse = preparedStatement;

		if (preparedStatementToUse == null) {
			preparedStatementToUse = this.dbConnect.createPrepareStatment(sqlStatement, false);
		}

		preparedStatementToUse.setString(1, id);
		preparedStatementToUse.addBatch();

		return preparedStatementToUse;
	}

	public void deleteNotification(String id, STL log) throws Exception {
		// A null or blank id is ignored without error. deleteNotificationsForIds, by contrast,
		// throws on a zero-length id inside its list.
		if (id != null && !id.trim().isEmpty()) {
			deleteNotificationsForIds(Arrays.asList(id), log);
		}
	}

	public void deleteNotificationsForIds(List<String> ids, STL log) throws Exception {
		if (ids != null && !ids.isEmpty()) {
			PreparedStatement preparedStatement = null;

			try {
				// A zero-length id throws before executeBatch. The statement is then closed and no
				// row of the list is deleted.
				for (String current : ids) {
					preparedStatement = deleteNotificationBatch(preparedStatement, current, log);
				}

				if (preparedStatement != null) {
					preparedStatement.executeBatch();
				}
			} finally {
				closeStatement(preparedStatement);
			}
		}
	}

	public static void printDto(IhesubsorderDto dto) {
		if (dto != null) {
			System.out.println("getAdquery: " + dto.getAdquery());
			System.out.println("getChangeurl: " + dto.getChangeurl());
			System.out.println("getCurl: " + dto.getCurl());
			System.out.println("getErrstat: " + dto.getErrstat());
			System.out.println("getErrtxt: " + dto.getErrtxt());
			System.out.println("getId: " + dto.getId());
			System.out.println("getOdatetime: " + dto.getOdatetime());
			System.out.println("getPtime: " + dto.getPtime());
			System.out.println("getReso: " + dto.getReso());
			System.out.println("getSubid: " + dto.getSubid());
			System.out.println("getSubpol: " + dto.getSubpol());
			System.out.println("getTerminationdt: " + dto.getTerminationdt());
		} else {
			System.out.println("NULL");
		}

		System.out.println("--------------------------------------------------");
	}

	public static void printDto(IhesubsDto dto) {
		if (dto != null) {
			System.out.println("getPatid: " + dto.getPatid());
			System.out.println("getSdatetime: " + dto.getSdatetime());
			System.out.println("getCurl: " + dto.getCurl());
			System.out.println("getAdquery: " + dto.getAdquery());
			System.out.println("getStopdt: " + dto.getStopdt());
			System.out.println("getSubid: " + dto.getSubid());
			System.out.println("getChangeurl: " + dto.getChangeurl());
			System.out.println("getSubpol: " + dto.getSubpol());
		} else {
			System.out.println("NULL");
		}

		System.out.println("--------------------------------------------------");
	}

	public static void printDto(DsubOverviewDto dto) {
		if (dto != null) {
			System.out.println("getTotalNotifications: " + dto.getTotalNotifications());
			System.out.println("getTotalSubscriptions: " + dto.getTotalSubscriptions());
			System.out.println("getTotalNotificationsOpen: " + dto.getTotalNotificationsOpen());
			System.out.println("getTotalNotificationsRetrying: " + dto.getTotalNotificationsRetrying());
			System.out.println("getTotalNotificationsFailed: " + dto.getTotalNotificationsFailed());
		} else {
			System.out.println("NULL");
		}

		System.out.println("--------------------------------------------------");
	}

	public static String compressEncodeElement(Element e) throws Exception {
		// A null element yields an empty string. insertOrder stores that as reso, and
		// decompressDecodeElement maps it back to null.
		if (e == null) {
			return "";
		}
		double time = System.currentTimeMillis();
		byte[] data = XmlDumpUtil.elemToByteATransformer(e, true);
		// just compress text data ...
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// DeflaterOutputStream writes the zlib/deflate format, not gzip. decompressDecodeElement
		// reads it with InflaterInputStream, so both sides have to change together.
		DeflaterOutputStream gzip = new DeflaterOutputStream(out);
		gzip.write(data);
		// close() finishes the deflate stream and writes its trailer. Reading the bytes before it
		// would give incomplete data that the inflater cannot finish.
		gzip.close();
		data = out.toByteArray();
		String res = DatatypeConverter.printBase64Binary(data);

		return res;
	}

	public static Element decompressDecodeElement(String s) throws Exception {

		// The input must be Base64 of deflate-compressed XML, as written by compressEncodeElement.
		// Plain Base64 from encodeElement fails in the inflater while the parser reads it.
		if (s == null || s.length() == 0) {
			return null;
		}
		double time = System.currentTimeMillis();
		byte[] data = DatatypeConverter.parseBase64Binary(s);
		InflaterInputStream gis = new InflaterInputStream(new ByteArrayInputStream(data));
		Document document;
		try {
			synchronized (XdsDsubDatabaseAccess.class) {
				document = getDocumentBuilder().parse(gis);
			}
		} finally {
			gis.close();
		}
		return document.getDocumentElement();

	}

	/**
	 * This is plain Base64 with no compression. Only decodeElement reads it back;
	 * decompressDecodeElement cannot.
	 */
	public static String encodeElement(Element e) throws Exception {
		if (e == null) {
			return "";
		}
		// no compression.
		byte[] data = XmlDumpUtil.elemToByteATransformer(e, true);
		return DatatypeConverter.printBase64Binary(data);
	}

	public static Element decodeElement(String s) throws Exception {

		if (s == null || s.length() == 0) {
			return null;
		}
		// no compression
		byte[] data = DatatypeConverter.parseBase64Binary(s);
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		Document document;
		synchronized (XdsDsubDatabaseAccess.class) {
			document = getDocumentBuilder().parse(bin);
		}
		return document.getDocumentElement();
	}

	/**
	 * Lazily creates and caches a namespace aware {@link DocumentBuilder}
	 * 
	 * @return {@link DocumentBuilder}
	 * @throws Exception
	 */
	protected static synchronized DocumentBuilder getDocumentBuilder() throws Exception {
		// The builder is created on first use and then shared by every caller of the static decode
		// methods.
		if (documentBuilder != null) {
			return documentBuilder;
		}
		// Namespace awareness keeps element namespace URIs in the parsed documents. External
		// general and parameter entities, external DTD loading and XInclude are all switched off,
		// so parsing does not fetch outside resources.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// important !!
		dbFactory.setNamespaceAware( true );
		// no external entities / DTDs
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setXIncludeAware(false);
		documentBuilder = dbFactory.newDocumentBuilder();
		return documentBuilder;
	}

	/**
	 * Creates, for Prepared-Statements, a multi value wildcard String with the
	 * given amount of wildcards. Operator is used to put between multiValues
	 * (comma, OR, AND, NOT, ...)
	 * 
	 * @param amount   --&gt; amount of wildcard entries
	 * @param operator --&gt; multi value operator (comma, OR,
	 *                 AND, ...)
	 * @return String that includes wildcards
	 */
	protected String createMultiValueWildcardString(int amount, String operator) {
		// For amount 3 and operator "," the result is " ? , ? , ?". Each wildcard gets a leading
		// space, and the operator goes only between wildcards, never after the last. An amount of
		// 0 or less gives an empty string. A null or empty operator gives a single "?" whatever
		// the amount.
		StringBuilder stringBuilderCreatedString = new StringBuilder(0);

		if (operator != null && !operator.isEmpty()) {
			for (int i = 0; i < amount; i++) {
				stringBuilderCreatedString.append(" ");
				stringBuilderCreatedString.append(DB_STATEMENT_OPERATOR_WILDCARD);

				if (i + 1 < amount) {
					stringBuilderCreatedString.append(" ");
					stringBuilderCreatedString.append(operator);
				}
			}
		} else {
			stringBuilderCreatedString.append(DB_STATEMENT_OPERATOR_WILDCARD);
		}

		return stringBuilderCreatedString.toString();
	}

	/**
	 * Creates and inserts / adds values, for a Prepare-Statement,
	 * into the given sqlStatement using the given operator,
	 * @param sqlStatement -- statement to add the multiValues to
	 * @param values       -- values to add to the given sqlStatement
	 * @param operator     -- operator to group given sqlStatement values
	 * @param readOnly     -- defines if the prepared statement is ReadOnly (true)
	 * 
	 * @return PreparedStatement --&gt; with added / inserted values
	 * @throws Exception
	 */
	protected PreparedStatement createAndInsertMultiValuesIntoStatement(String sqlStatement, List<String> values, String operator, boolean readOnly) throws Exception {
		// The statement stays null when any input is null or blank. The shown callers reject empty
		// id lists before they get here.
		PreparedStatement preparedStatement = null;

		if (values != null && !values.isEmpty() && sqlStatement != null && !sqlStatement.trim().isEmpty() && operator != null && !operator.trim().isEmpty()) {
			String createdMultiValues = createMultiValueWildcardString(values.size(), operator);

			// With non-empty values and an operator, the marker string is never blank. This check
			// only guards the statement creation.
			if (createdMultiValues != null && !createdMultiValues.trim().isEmpty()) {
				// The second MessageFormat pass fills the "{0}" that the constant templates kept,
				// so three values turn "... where subid IN ({0})" into "... where subid IN ( ? , ?
				// , ?)". MessageFormat treats single quotes as escape characters and drops them,
				// so a template sent through here must contain no quote characters, or its SQL
				// changes.
				String modifiedSqlStatement = MessageFormat.format(sqlStatement, createdMultiValues);
				preparedStatement = this.dbConnect.createPrepareStatment(modifiedSqlStatement, readOnly);
				insertMultiValuesIntoStatement(preparedStatement, values);
			}
		}

		return preparedStatement;
	}

	/**
	 * Inserts multi values (entries from values) into the given PreparedStatement
	 * 
	 * @param preparedStatement - statement to add the multiValues to
	 * @param values            - values to add to the given preparedStatement
	 * @throws Exception
	 */
	protected void insertMultiValuesIntoStatement(PreparedStatement preparedStatement, List<String> values) throws Exception {
		// JDBC parameters are 1-based, so parameter i takes list element i - 1. The list must hold
		// exactly as many entries as the statement has "?" markers.
		for (int i = 1; i <= values.size(); i++) {
			preparedStatement.setString(i, values.get(i - 1));
		}
	}

	/**
	 * Inserts multi values (entries from values) into the given PreparedStatement
	 * 
	 * @param preparedStatement - statement to add the multiValues to
	 * @param values            - values to add to the given preparedStatement
	 * @throws Exception
	 */
	protected void insertMultiValuesIntoStatementInteger(PreparedStatement preparedStatement, List<Integer> values) throws Exception {
		for (int i = 1; i <= values.size(); i++) {
			preparedStatement.setInt(i, values.get(i - 1));
		}
	}

	/**
	 * Decompresses / Decodes the RESO linked to a IhesubsorderDto
	 * 
	 * @param dto
	 */
	public static void decompressResoForDto(IhesubsorderDto dto) throws Exception {
		if (dto != null) {
			String reso = dto.getReso();

			// A null or blank reso stays as it is. Otherwise the compressed value is replaced by
			// XML text, so a dto must go through this only once: a second call would try to
			// Base64-decode the XML.
			if (reso != null && !reso.trim().isEmpty()) {
				Element resoDecompressedElement = decompressDecodeElement(reso);

				if (resoDecompressedElement != null) {
					String resoDecompressedString = XmlDumpUtil.xmlToString(resoDecompressedElement);

					// If the element serializes to blank text, the dto keeps the compressed value.
					if (resoDecompressedString != null && !resoDecompressedString.trim().isEmpty()) {
						dto.setReso(resoDecompressedString);
					}
				}
			}
		}
	}

	/**
	 * Decodes the Base64-encoded query for the AdQuery linked to a {@link IhesubsDto}
	 * 
	 * @param dto
	 * @throws Exception
	 */
	public static void decodeAdQueryForDto(IhesubsDto dto) throws Exception {
		// The Base64 value is replaced in place by the decoded text, so a dto must not be decoded
		// twice.
		if (dto != null) {
			String adQuery = dto.getAdquery();

			if (adQuery != null && !adQuery.trim().isEmpty()) {
				// This uses java.util.Base64, unlike the DatatypeConverter used for reso. Its
				// decoder throws IllegalArgumentException on input that is not valid Base64. The
				// decoded bytes are read as UTF-8.
				byte[] adQueryBytes = Base64.getDecoder().decode(adQuery);

				if (adQueryBytes != null) {
					dto.setAdquery(new String(adQueryBytes, "UTF-8"));
				}
			}
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Throwable {
		// This reads the datasource configuration named below, connects, and prints every OPEN
		// notification without reso.
		STL stl = new STLSoapSysOut();

		SUSICfgAccess csAccess = new SUSICfgAccess("XdsDsubDatabaseAccess");
		SusiCfg cs = (SusiCfg) csAccess.cs();

		String dtoServiceConfigName = "XdsDatasourceDsubSpirit0";

		DtoDSService dtoReadService = (DtoDSService) cs.filter().resolveHierarchicalNN(dtoServiceConfigName);
		dtoReadService.serviceStart(stl);
		dbConnection connectionHelper = new dbConnection(dtoReadService, true, stl);
		DBConnect dbConnect = connectionHelper.getConnectedDS(false);

		XdsDsubDatabaseAccess dbAccess = new XdsDsubDatabaseAccess(dbConnect);

		try {
			/**
			 * Show Notifications with status OPEN (0)
			 */
			List<IhesubsorderDto> foundIhesubsorder = dbAccess.queryNotificationsOpen(true, stl);
			for (IhesubsorderDto current : foundIhesubsorder) {
				printDto(current);
			}
		} finally {
			dbAccess.close();
		}

		// Ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}
}
