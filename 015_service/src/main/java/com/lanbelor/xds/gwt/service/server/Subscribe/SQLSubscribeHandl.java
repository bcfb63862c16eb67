/*
 * Stores and reads subscription and notification-order rows through JDBC, using a data source
 * named by JNDI. Each public method opens its own connection, runs one private helper, commits if
 * it wrote, and closes the connection in finally, so no connection or transaction spans two calls.
 * Reads build ihesubsC objects from the Ihesubs and Ihesubsorder tables. They decode the Base64
 * stored query into text and, for orders, pull a patient id from it and inflate the stored
 * notification body.
 */
package com.lanbelor.xds.gwt.service.server.Subscribe;

import com.lanbelor.xds.gwt.service.client.subscribe.ihesubsC;
import com.lanbelor.xds.gwt.service.server.dbview.DBHandl;
import com.lanbelor.xds.gwt.service.server.service.XMLTool;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;


public class SQLSubscribeHandl {
		
	/**
	 * JNDI name of the data source; each call opens a fresh connection by this name instead of
	 * holding one.
	 */
	String jndiName;
	
	public SQLSubscribeHandl(String jndiName){
		this.jndiName = jndiName;
	}
	
	public void updateOrder(String id, String errtxt, int stat) throws Exception{
		Connection conn = null;
		try {
			conn = _openConnection();
			_updateOrder(conn,id, errtxt, stat);
			// The commit runs only when the helper returned normally; if the helper throws,
			// control goes straight to closing without a commit.
			conn.commit();
		}finally{
			_closeConnection(conn);
		}
		
	}
	
	/**
	 * Sets the stop time of one subscription row; the termination time is stored as the given
	 * text.
	 */
	public void update(String subscribeID, String terminationTime) throws Exception{
		Connection conn = null;
		try {
			conn = _openConnection();
			_update(conn,subscribeID, terminationTime);
			conn.commit();
		}finally{
			_closeConnection(conn);
		}
	}

	public void delete(String subscribeID) throws Exception{
		Connection conn = null;
		try {
			conn = _openConnection();
			_delete(conn,subscribeID);
			conn.commit();
		}finally{
			_closeConnection(conn);
		}
	}

	public void deleteOrder(String id) throws Exception{
		Connection conn = null;
		try {
			conn = _openConnection();
			_deleteOrder(conn,id);
			conn.commit();
		}finally{
			_closeConnection(conn);
		}
	}

	/**
	 * maxStat is an exclusive upper bound on errstat, and a URL that is null or at most two
	 * characters long returns orders for all consumers.
	 */
	public Vector<ihesubsC> selectOrder(String clNotifyUrlOR_NULL, int maxStat)throws Exception {
		Connection conn = null;
		try {
			conn = _openConnection();
			Vector<ihesubsC> v = _selectOrder(conn,clNotifyUrlOR_NULL,maxStat);
			return v;
		}finally{
			_closeConnection(conn);
		}
	}

	/**
	 * Returns each distinct consumer URL among the subscriptions once; an empty table gives a
	 * zero-length array.
	 */
	public String[] selectSubscribeUrls() throws Exception{
		Connection conn = null;
		try {
			conn = _openConnection();
			String[] v = _selectSubscribeUrls(conn);
			return v;
		}finally{
			_closeConnection(conn);
		}
	}

	
	public Vector<ihesubsC> select(String clNotifyUrlOR_NULL)throws Exception {
		Connection conn = null;
		try {
			conn = _openConnection();
			Vector<ihesubsC> v = _select(conn,clNotifyUrlOR_NULL);
			return v;
		}finally{
			_closeConnection(conn);
		}
	}
	
	private Connection _openConnection() throws Exception {
		DBHandl handl = new DBHandl();
		return handl.connect(jndiName);
	}
	
	/**
	 * Runs in every finally, including when opening failed and conn is still null.
	 */
	private void _closeConnection(Connection conn)throws Exception  {
		DBHandl handl = new DBHandl();
		handl.closeConnection("", conn);
	}
	
	
	/**
	 * Tries the document-entry, submission-set and folder patient-id slots in that order and
	 * returns the first value longer than two characters with single quotes stripped, e.g.
	 * "'P1^^^&1.2&ISO'" becomes "P1^^^&1.2&ISO". If no slot qualifies or the lookup throws, the
	 * result is "???".
	 */
	private String _filterPatientID(Element e){
		try{
			String id = XMLTool.getSlotValue(e, "$XDSDocumentEntryPatientId");
			if (id != null && id.length() > 2){
				return id.replace("'","");
			}
			
			id = XMLTool.getSlotValue(e, "$XDSSubmissionSetPatientId");
			if (id != null && id.length() > 2){
				return id.replace("'","");
			}
			
			id = XMLTool.getSlotValue(e, "$XDSFolderPatientId");
			if (id != null && id.length() > 2){
				return id.replace("'","");
			}
			
			return "???";
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		return "???";
	}
	
	/**
	 * Reverses the stored encoding by MIME Base64 decoding, then zlib inflating and reading the
	 * bytes as UTF-8. Null or empty input yields an empty string, and bad Base64 or deflate data
	 * throws.
	 */
	private String _inflate(String s) throws Exception{
		if (s == null || s.length() == 0)
			return "";
		try (java.util.zip.InflaterInputStream in = new java.util.zip.InflaterInputStream(new ByteArrayInputStream(
				java.util.Base64.getMimeDecoder().decode(s)))) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Returns a pair: index 0 holds the decoded XML text and index 1 the patient id taken from its
	 * root element. Null or empty input gives two empty strings, and text that is not well-formed
	 * XML makes parse throw.
	 */
	private String[] _decodeElement(String s) throws Exception{
		
		if (s == null || s.length() == 0)
			return new String[] {"",""};
		
		
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// Base64 stored with line wrapping still decodes.
		java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
		byte[] data = decoder.decode(s);
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = dbFactory.newDocumentBuilder(); 
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		// The parsed document only serves to find the patient id; result[0] comes from the raw
		// bytes, not from the document.
		Document document = builder.parse(bin);
	
		String[] result = new String[2];
		result[0] = new String(data,"UTF-8");
		result[1] = _filterPatientID(document.getDocumentElement());
	
		return result;
	}


	
	
	private void _update(Connection conn, String subscribeID, String terminationTime) throws Exception{
		String sql = new String("update Ihesubs set stopdt = ? where subid = ? ");
		
		System.out.println("SQLSubscribeHandl update:" + sql);
		
		// Both keys are checked before a statement is prepared, so an empty argument throws
		// without touching the database.
		if (subscribeID==null || subscribeID.length()==0)
			throw new Exception("SQLSubscribeHandl: Key <subscribeID> is null or zero length !");
		
		if (terminationTime==null || terminationTime.length()==0)
			throw new Exception("SQLSubscribeHandl: Key <terminationTime> is null or zero length !");
		
		PreparedStatement stmt = null;
		try{
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, terminationTime);
			stmt.setString(2, subscribeID);
			
			stmt.execute();
		
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
	}
	
	
	private void _updateOrder(Connection conn, String id, String errtxt, int stat) throws Exception{
		String sql = new String("update Ihesubsorder set errtxt = ?, errstat = ? where id = ? ");
		
		System.out.println("SQLSubscribeHandl updateOrders:" + sql);
		
		if (id==null || id.length()==0)
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		
		PreparedStatement stmt = null;
		try{
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, errtxt);
			// stat becomes errstat, which selectOrder later compares against its exclusive bound.
			stmt.setInt(2, stat);
			stmt.setString(3, id);
			
			stmt.execute();
		
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
	}
	

	private void _deleteOrder(Connection conn, String id) throws Exception{
		
		if (id==null || id.length()==0)
			throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
		
		// A delete that matches no row changes nothing and raises no error.
		String sql = new String("delete from Ihesubsorder where id = ? ");
		System.out.println("SQLSubscribeHandl _deleteOrder:" + sql + " id:" + id);
		
		PreparedStatement stmt = null;
		try{
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			stmt.execute();
		
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
	}

	private void _delete(Connection conn, String subscribeID) throws Exception{
		
		if (subscribeID==null || subscribeID.length()==0)
			throw new Exception("SQLSubscribeHandl: Key <subscribeID> is null or zero length !");
		
		String sql = new String("delete from Ihesubs where subid = ?");
		System.out.println("SQLSubscribeHandl _delete:" + sql);
		
		PreparedStatement stmt = null;
		try{
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, subscribeID);
			
			stmt.execute();
		
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
	}


	
	/**
	 * Builds the query with the status bound inlined and the URL filter as the only bind
	 * parameter. For example, stat 999 with a consumer URL gives "... where errstat < 999 and curl
	 * = ? order by odatetime" with one placeholder.
	 */
	private Vector<ihesubsC> _selectOrder(Connection conn, String clNotifyUrl, int stat) throws Exception{
		
		String cl_sql = "";
		// Two characters or fewer, including null, mean no URL filter; parameter 1 is bound only
		// in the filtered case, matching the single placeholder.
		boolean filterUrl = clNotifyUrl != null && clNotifyUrl.length() > 2;
		if (filterUrl){
			cl_sql = " and curl = ?";
		}
		
		String sql = new String("select curl,adquery, reso,id, changeurl, errstat, errtxt,odatetime, subpol, terminationdt from Ihesubsorder where errstat < " + stat + " " + cl_sql + " order by odatetime ");
		
		System.out.println("SQLSubscribeHandl _select:" + sql);
		
		PreparedStatement stmt= null;
		Vector<ihesubsC> v = new Vector<ihesubsC>();
		try{
			stmt = conn.prepareStatement(sql);
			if (filterUrl){
				stmt.setString(1, clNotifyUrl);
			}
			ResultSet rs = stmt.executeQuery();
			// Columns are read by position, so the select list above must keep the order these
			// indices assume.
			while(rs.next()){
				ihesubsC subc = new ihesubsC();
				subc.clNotifyUrl = rs.getString(1);
				String tmp = rs.getString(2);
				// A stored query that fails to decode or parse throws out of the loop and ends the
				// whole read, not just this row.
				String inf[] = _decodeElement(tmp);
				subc.adquery = inf[0];
				subc.patID = inf[1];
				tmp = rs.getString(3);
				// 008 stores reso deflated, then Base64-encoded: inflate it before reading it
				subc.notifE = _inflate(tmp);
				subc.subscribeID = rs.getString(4);
				subc.notifChangeUrl = rs.getString(5);
				subc.errStat = rs.getInt(6);
				subc.errorTxt = rs.getString(7);
				subc.datetime = rs.getString(8);
				subc.topicExpression = rs.getString(9);
				subc.terminationTime = rs.getString(10);
				v.addElement(subc);
			}
		
		}finally{
			// Closing the statement also closes its ResultSet; a failure while closing is only
			// printed, so it does not replace the result or an earlier exception.
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
		return v;
	}

	private String[] _selectSubscribeUrls(Connection conn) throws Exception{
		
		
		String sql = new String("select distinct(curl) from Ihesubs");
		
		System.out.println("SQLSubscribeHandl _selectUrls:" + sql);
		
		Statement stmt= null;
		try{

			Vector list = new Vector();
			
			// With nothing to bind, a plain Statement is enough here.
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while(rs.next()){
				String clNotifyUrl = rs.getString(1);
				list.addElement(clNotifyUrl);
			}
			// copyInto fills the array in result order; a null curl stays a null element.
			String[] nodes = new String[list.size()];
			list.copyInto(nodes);
			return nodes;
		
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
	}
	

	private Vector<ihesubsC> _select(Connection conn, String clNotifyUrl) throws Exception{
		
		String cl_sql = "";
		boolean filterUrl = clNotifyUrl != null && clNotifyUrl.length() > 2;
		if (filterUrl){
			cl_sql = " where curl = ?";
		}
		
		// Unlike the order query there is no status bound, a missing URL filter leaves no where
		// clause at all, and rows come back in ascending sdatetime order.
		String sql = new String("select curl,adquery, stopdt,subid, changeurl,sdatetime, subpol, patid from Ihesubs " + cl_sql + " order by sdatetime");
		
		System.out.println("SQLSubscribeHandl _select:" + sql);
		
		PreparedStatement stmt= null;
		Vector<ihesubsC> v = new Vector<ihesubsC>();
		try{
			stmt = conn.prepareStatement(sql);
			if (filterUrl){
				stmt.setString(1, clNotifyUrl);
			}
			ResultSet rs = stmt.executeQuery();
			while(rs.next()){
				ihesubsC subc = new ihesubsC();
				subc.clNotifyUrl = rs.getString(1);
				String tmp = rs.getString(2);
				String inf[] = _decodeElement(tmp);
				subc.adquery = inf[0];
				subc.terminationTime = rs.getString(3);
				subc.subscribeID = rs.getString(4);
				subc.notifChangeUrl = rs.getString(5);
				subc.datetime = rs.getString(6);
				subc.topicExpression = rs.getString(7);
				// Only the decoded text is used from the stored query; patID comes from the patid
				// column, not from inf[1].
				subc.patID = rs.getString(8);
				v.addElement(subc);
			}
		
		}finally{
			try {
				if (stmt != null)
					stmt.close();
			}catch (SQLException sqle){
				sqle.printStackTrace();
			}
		}
		return v;
	}


	
}
