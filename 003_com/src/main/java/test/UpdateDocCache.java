/*
 * Changes one slot value of a registry document and applies the same text edit to the document's
 * cached copy, all in one database transaction. The URL-based updateRefID opens a connection with
 * auto-commit off and hands it to the connection-based updateRefID. That method finds the registry
 * object through its external identifier, checks that exactly one matching slot row exists, and
 * updates it. It then loads the cached message, inflating it when stored compressed, replaces the
 * single escaped occurrence of the old value, and writes the message back. The outer method
 * commits or rolls back, and the static test flag, which main sets, forces a rollback.
 */
package test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class UpdateDocCache {
	public UpdateDocCache(String jdbc) throws Exception {
		// Loads the driver class by name so DriverManager can find it when _connect runs later; a
		// wrong name fails here, before any connection is tried.
		Class.forName(jdbc);
	}

	private Connection _connect(String dburl, String user, String pwd)
			throws Exception {
		Connection connection = null;
		System.out.println("connect to db:" + dburl);
		connection = DriverManager.getConnection(dburl, user, pwd);
		// Auto-commit is off so the slot update and the cache update stay uncommitted until the
		// caller commits or rolls them back together.
		connection.setAutoCommit(false);
		connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		return connection;
	}

	/**
	 * Returns the registryObject of the single externalidentifier row whose value is docuid under
	 * the fixed IdentificationScheme. This id is used as the slot parent and as the objex uuid.
	 * Two or more rows, no row, or an empty id each throw.
	 */
	private String _getExtrinsicObjectID(Connection connection, String docuid)
			throws Exception {
		String sql = "Select registryObject from externalidentifier where value = ? and identificationScheme = ?";
		System.out.println("_getExtrinsicObjectID:" + sql + " [" + docuid + ","
				+ IdentificationScheme + "]");
		PreparedStatement stmt = connection.prepareStatement(sql);
		ResultSet res = null;
		try {
			stmt.setString(1, docuid);
			stmt.setString(2, IdentificationScheme);
			String registryObject = null;
			res = stmt.executeQuery();
			while (res.next()) {
				String tmp = res.getString(1);
				// A second row throws at once, so the id can never be ambiguous.
				if (registryObject != null) {
					throw new Exception(
							"Got more than one Document for uniqueID:" + docuid);
				} else {
					registryObject = tmp;
				}
			}
			System.out.println("_getExtrinsicObjectID: registryObject="
					+ registryObject);
			if (registryObject == null || registryObject.length() == 0) {
				throw new Exception("No Document for uniqueID:" + docuid
						+ " found.");
			}
			return registryObject;
		} finally {
			if (res != null)
				res.close();
			stmt.close();
		}
	}

	/**
	 * check if slot exists
	 * 
	 **/
	private void _checkSlotExists(Connection connection, String exID,
			String oldValue, String slotname) throws Exception {
		// The row must match parent, slot name and the exact old value. Zero rows or more than one
		// row both throw, so the update that follows can only hit a single known row.
		String sql = "select value from slot  where parent = ? and name_ = ? and value = ?";
		System.out.println("_checkSlotExists:" + sql + " [" + exID + ","
				+ slotname + "," + oldValue + "]");
		PreparedStatement stmt = connection.prepareStatement(sql);
		ResultSet res = null;
		try {
			stmt.setString(1, exID);
			stmt.setString(2, slotname);
			stmt.setString(3, oldValue);
			String selectValue = null;
			res = stmt.executeQuery();
			while (res.next()) {
				String tmp = res.getString(1);
				if (selectValue != null) {
					throw new Exception(
							"Got more than one Slot with slotName=" + slotname
									+ " parent=" + exID + " Value=" + oldValue);
				} else {
					selectValue = tmp;
				}
			}
			System.out.println("_checkSlotExists: selectValue=" + selectValue);
			if (selectValue == null || selectValue.length() == 0) {
				throw new Exception("Can't find Slot with slotName=" + slotname
						+ " parent=" + exID + " Value=" + oldValue);
			}
		} finally {
			if (res != null)
				res.close();
			stmt.close();
		}
	}

	/**
	 * update the referenceIdList.
	 * 
	 *            oldValue= 82748^^^&1.2.3.4&ISO
	 * 
	 * newValue= 82748^^^&1.2.3.4&ISO^&1.2.40.0.10.1.7.1.4.1.731.1.1.2.110&ISO~82749^^^&1.2.3.4&ISO
	 * 
	 * @param connection
	 * @param exID
	 * @param oldValue
	 * @param newValue
	 * @param slotname
	 * @throws Exception
	 */
	private void _updateSlot(Connection connection, String exID,
			String oldValue, String newValue, String slotname) throws Exception {
		String sql = "update slot set slot.value = ? where parent = ? and name_ = ? and value = ?";
		System.out.println("_updateSlot:" + sql + " [" + newValue + "," + exID
				+ "," + slotname + "," + oldValue + "]");
		PreparedStatement stmt = connection.prepareStatement(sql);
		try {
			stmt.setString(1, newValue);
			stmt.setString(2, exID);
			stmt.setString(3, slotname);
			stmt.setString(4, oldValue);
			stmt.execute();
			int cnt = stmt.getUpdateCount();
			System.out.println("_updateSlot:  getUpdateCount=" + cnt);
			// Any count other than 1 throws, and the outer updateRefID then rolls back the whole
			// transaction.
			if (cnt != 1) {
				throw new Exception(
						"Update fails. Should be exectly 1 row but updateCount="
								+ cnt);

			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Holds the cache message decoded as UTF-8 text, plus whether it must be deflated again when
	 * written back.
	 */
	private class cacheData {
		public String data = null;
		public boolean compress = false;

		public cacheData(byte[] mess, boolean compress) throws Exception {
			data = new String(mess, "UTF-8");
			this.compress = compress;
		}
	}

	/**
	 * Returns null only when objex has no row for exID, or when inflation yields no bytes. An
	 * empty stored buffer, a second row, or a cmode other than 0 or 1 throws.
	 */
	private cacheData _selectCache(Connection connection, String exID)
			throws Exception {
		String sql = "select objmessb,cmode from objex where uuid = ?";
		System.out.println("_selectCache:" + sql + " [" + exID + "]");
		PreparedStatement stmt = connection.prepareStatement(sql);
		ResultSet res = null;
		try {
			stmt.setString(1, exID);
			byte[] mess = null;
			int cmode = 0;
			res = stmt.executeQuery();
			while (res.next()) {
				byte[] tmp = res.getBytes(1);
				if (mess != null) {
					throw new Exception(
							"Got more than one cache entry for id=" + exID);
				} else {
					if (tmp == null || tmp.length == 0) {
						throw new Exception("No cache-buffer value for id="
								+ exID + " found.");
					}

					cmode = res.getInt(2);
					if (cmode == 0) ///uncompressed
					{
						mess = tmp;
					} else if (cmode == 1) //compressed
					{
						mess = _decompress(tmp);
					} else {
						throw new Exception("Unknown cmode=" + cmode
								+ " for cache-entry with id=" + exID
								+ " found. ");
					}
				}
			}
			if (mess == null || mess.length == 0) {
				System.out.println("No cache entry for id=" + exID + " found");
				return null;
			}
			// The flag is true only for cmode 1, because any other non-zero cmode already threw in
			// the loop.
			return new cacheData(mess, (cmode != 0));
		} finally {
			if (res != null)
				res.close();
			stmt.close();
		}
	}

	/**
	 * Inflates zlib data in 8 KB chunks until read returns -1. Empty or null input returns null,
	 * which _selectCache treats as having no cache entry.
	 */
	private byte[] _decompress(byte[] compressed) throws Exception {
		if (compressed == null || compressed.length == 0)
			return null;
		InflaterInputStream gis = new InflaterInputStream(new ByteArrayInputStream(
				compressed));
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] cbuf = new byte[8192];
		int len = 0;
		while ((len = gis.read(cbuf)) != -1) {
			bout.write(cbuf, 0, len);
		}
		return bout.toByteArray();
	}

	private byte[] _compress(byte[] data) throws Exception {
		if (data == null || data.length == 0)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream gzip = new DeflaterOutputStream(out);
		gzip.write(data);
		// Closing the deflater writes its final block, so the close must come before toByteArray
		// or the output would be incomplete.
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * Only objmessb is written and cmode is left as stored. The compress flag from _selectCache
	 * therefore decides the encoding, so the stored bytes still match the stored cmode.
	 */
	private void _updateCache(Connection connection, String exID,
			cacheData newValue) throws Exception {
		String sql = "update objex set objmessb = ? where uuid = ?";
		System.out.println("_updateCache:" + sql + " [" + exID + "]");
		PreparedStatement stmt = connection.prepareStatement(sql);
		byte[] mess = newValue.compress == true ? _compress(newValue.data
				.getBytes("UTF-8")) : newValue.data.getBytes("UTF-8");
		try {
			stmt.setBytes(1, mess);
			stmt.setString(2, exID);
			stmt.execute();
			int cnt = stmt.getUpdateCount();
			System.out.println("_updateCache:  getUpdateCount=" + cnt
					+ " compress=" + newValue.compress);
			if (cnt != 1) {
				throw new Exception(
						"Update cache fails. Should be exectly 1 row but updateCount="
								+ cnt);

			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Replaces the single occurrence of oldSlotValue and checks the result. Example: mess
	 * "<v>12&amp;ISO</v>" (17 chars), old "12&amp;ISO" (10), new "12&amp;ISO~13" (13). Then
	 * difflen is 3, posOld is 3, newMess has 20 chars, which equals 17 + 3, and posNew is 3, so
	 * the new text is returned.
	 */
	private String _changeCache(String mess, String oldSlotValue,
			String newSlotValue) throws Exception {
		int difflen = newSlotValue.length() - oldSlotValue.length();
		int messLen = mess.length();
		int posOld = mess.indexOf(oldSlotValue);
		if (posOld == -1)
			throw new Exception("Can't find oldSlotValue=" + oldSlotValue
					+ " in the cache. " + mess);
		// The search starts just past the first match, so a second occurrence anywhere later is
		// rejected. A single replacement point is required.
		if (mess.indexOf(oldSlotValue, posOld + oldSlotValue.length()) != -1)
			throw new Exception("oldSlotValue=" + oldSlotValue
					+ " occurs more than once in the cache. " + mess);
		String newMess = mess.replace(oldSlotValue, newSlotValue);
		int newMessLen = newMess.length();
		int sum = messLen + difflen;
		// Because there was exactly one replacement, the length must grow by exactly difflen.
		if ((sum) != newMessLen)
			throw new Exception("Update cache failed. (messLen=" + messLen
					+ " newMessLen=" + newMessLen + " difflen:" + difflen
					+ ", sum:" + sum + ")");
		int posNew = newMess.indexOf(newSlotValue);
		if (posNew == -1)
			throw new Exception("Can't find newSlotValue=" + newSlotValue
					+ " in the cache. " + newMess);
		// If the new value's text already appeared before the replaced spot, indexOf finds that
		// earlier copy and this check throws.
		if (posOld != posNew)
			throw new Exception("Can't update cache (posOld=" + posOld
					+ ", posNew=" + posNew + ") newMess=[" + newMess
					+ "] oldMess=[" + mess + "]");
		return newMess;
	}

	public void updateRefID(String dburl, String user, String pwd,
			String docuid, String oldSlotValue, String newSlotValue)
			throws Exception {
		System.out.println("++start ++++++++");
		System.out.println("dburl:" + dburl);
		System.out.println("dbuser:" + user);
		System.out.println("docuid:" + docuid);
		Connection connection = _connect(dburl, user, pwd);
		try {
			updateRefID(connection, docuid, oldSlotValue, newSlotValue);
			// When test is set, this throw sends control to the catch block, so the changes are
			// rolled back and the exception is rethrown to the caller.
			if (test)
				throw new Exception("! END");
			System.out.println("commit");
			connection.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("rollback");
			connection.rollback();
			throw ex;
		} finally {
			System.out.println("close db connection");
			connection.close();
			System.out.println("--end ------------");
		}
	}

	/**
	 * Does not commit or roll back; the caller owns the transaction on the given connection. It
	 * checks every argument before any database access.
	 */
	public void updateRefID(Connection connection, String docuid,
			String oldSlotValue, String newSlotValue) throws Exception {
		if (docuid == null || docuid.length() < 1)
			throw new Exception("Missing paramater docuid=" + docuid);
		if (oldSlotValue == null || oldSlotValue.length() < 1)
			throw new Exception("Missing paramater oldSlotValue=" + oldSlotValue);
		if (newSlotValue == null || newSlotValue.length() < 1)
			throw new Exception("Missing paramater newSlotValue=" + newSlotValue);
		// Identical values are rejected, since the update would then change nothing in the slot or
		// the cache.
		if (newSlotValue.equals(oldSlotValue))
			throw new Exception(
					"Parameter oldSlotValue equals newSlotValue.");
		if (connection == null || connection.isClosed() == true)
			throw new Exception("Parameter connection is null or closed.");
		System.out.println("++start ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		System.out.println("docuid:" + docuid);
		System.out.println("oldSlotValue:" + oldSlotValue);
		System.out.println("newSlotValue:" + newSlotValue);

		String slotname = slotNameConfig;
		String exID = _getExtrinsicObjectID(connection, docuid);
		_checkSlotExists(connection, exID, oldSlotValue, slotname);
		// The check above guarantees exactly one row, so this update can only fail on its count if
		// the row changed in between.
		_updateSlot(connection, exID, oldSlotValue, newSlotValue, slotname);

		// The slot table holds the raw value, but the cache holds XML text, so the ampersands are
		// escaped only after the slot update. Example: "1&ISO" becomes "1&amp;ISO".
		oldSlotValue = oldSlotValue.replace("&", "&amp;"); //cache contains &amp;
		newSlotValue = newSlotValue.replace("&", "&amp;");
		System.out.println(" changed old slot Value to xml style:"
				+ oldSlotValue);
		System.out.println(" changed new slot Value to xml style:"
				+ newSlotValue);
		cacheData cdata = _selectCache(connection, exID);
		// With no cache entry, only the slot row is changed and the method returns normally.
		if (cdata == null) {
			System.out.println("No cache entry found. Don't update cache");
		} else {
			cdata.data = _changeCache(cdata.data, oldSlotValue, newSlotValue);
			_updateCache(connection, exID, cdata);
			System.out.println(cdata.data);
			System.out
					.println("--end --------------------------------------------------------------");
		}
	}
	/**
	 * Slot name used for the lookup, the check and the update of the slot row.
	 */
	private static String slotNameConfig = "urn:ihe:iti:xds:2013:referenceIdList";
	/**
	 * Scheme value that restricts the externalidentifier lookup to one kind of identifier.
	 */
	private static String IdentificationScheme = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	/**
	 * When true, the URL-based updateRefID always rolls back instead of committing.
	 */
	private static boolean test = false;

	// -p<dbpwd> -u <dbuser> -jdbcdriver <e.g.: com.mysql.jdbc.Driver> 
	// -dburl <e.g.: jdbc:mysql://localhost:3306/reg2> 
	// -docUniqueID <1.42.20160301103518.81> 
	// -oldSlotValue <value>  -newSlotValue <value>
	public static void main(String[] args) {
		// Defaults apply to every flag that is not given on the command line.
		String user = "root";
		String pwd = "";
		String dbConnectUrl = "jdbc:mysql://localhost:3306/reg2";
		String jdbcDriver = "com.mysql.jdbc.Driver";
		String docUniqueID = "1.42.20160301103518.81";
		String oldSlot = "AB100101062018^^^&1.2.40.0.10.1.6.1.1.1.382.1.1.3.2&ISO^urn:elga:iti:xds:2014:ownDocument_setId";
		String newSlot = "AB100101062018^^^&1.2.40.0.10.1.6.1.1.1.382.1.1.3.2&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&1.2.3.4.5&ISO";

		// With fewer than two arguments, only the usage text is printed, and the run still goes
		// ahead with the defaults.
		if (args.length < 2) {
			System.out
					.println("params: -p<dbpwd> -u <dbuser> -jdbcdriver <e.g.: com.mysql.jdbc.Driver> -dburl <e.g.: jdbc:mysql://localhost:3306/reg2> -docUniqueID <1.42.20160301103518.81> -oldSlotValue <value> -newSlotValue <value>");
		}
		// Each recognised flag takes the following element as its value. The loop then continues
		// from that value element without skipping it.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-u")) {
				user = args[i + 1];
			} else if (args[i].equals("-p")) {
				pwd = args[i + 1];
			} else if (args[i].equals("-jdbcdriver")) {
				jdbcDriver = args[i + 1];
			} else if (args[i].equals("-dburl")) {
				dbConnectUrl = args[i + 1];
			} else if (args[i].equals("-docUniqueID")) {
				docUniqueID = args[i + 1];
			} else if (args[i].equals("-oldSlotValue")) {
				oldSlot = args[i + 1];
			} else if (args[i].equals("-newSlotValue")) {
				newSlot = args[i + 1];
			}
		}
		test = true; //test ==> don't commit the changes.
		try {
			UpdateDocCache updCache = new UpdateDocCache(jdbcDriver);
			updCache.updateRefID(dbConnectUrl, user, pwd, docUniqueID, oldSlot,
					newSlot);
		} catch (Exception ex) {
			// Exceptions are printed here and not rethrown, so the exit status does not show
			// whether the update failed.
			ex.printStackTrace();
		}
	}
}
