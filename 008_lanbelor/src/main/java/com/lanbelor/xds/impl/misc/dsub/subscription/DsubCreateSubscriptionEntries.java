/*
 * Builds rows for the subscription tables from the slots of an AdhocQuery element, then inserts
 * them. _readSlots collects each slot name with its distinct values and records the query's id
 * attribute, and that id later selects the target table. createAndInsertEntries then forms every
 * combination of one value per slot. Each combination is an SLi that accumulates a column list,
 * placeholders and bound parameters, and each SLi becomes one insert executed on the registry
 * modify connection. Nothing is read or written unless DsubSubscriptionDefinition.inUse returns
 * true for the ident.
 */
package com.lanbelor.xds.impl.misc.dsub.subscription;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.utils.DateTimeUtil;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * create the subscription entries from the slots of an AdhocQuery
 */

public class DsubCreateSubscriptionEntries 
{
	private STL log;
	/**
	 * Set inside _readSlots and read by getSQL through _getStoredQueryID, so the slots must be
	 * read before any SQL is built.
	 */
	private String storedQueryID = null; 
	private static final String DSUBSubscriptionID = "id";

	public DsubCreateSubscriptionEntries(STL login)	throws Exception	
	{
		log = login;
	}

	/**
	 * Each call builds a fresh DateTimeUtil for the value; this variant returns the end of the
	 * computed range and the From variant below returns its start.
	 */
	private long _convert2DateTimeTo(String value)
	{
		DateTimeUtil dt = new DateTimeUtil(log);

		dt.calculate(value);
		return dt.getEndTime();  
	}

	private long _convert2DateTimeFrom(String value)
	{
		DateTimeUtil dt = new DateTimeUtil(log);

		dt.calculate(value);
		return dt.getStartTime(); 
	}

	public void createAndInsertEntries(String subID, Element adquery, IdentC ident)	
		throws Exception 
	{

		if (!DsubSubscriptionDefinition.inUse(ident))
			return;

		// Besides returning the slot map, this also sets storedQueryID, which getSQL needs further
		// down.
		Map<String, List<String>> map = _readSlots(adquery);
		List<SLi> sliL = new ArrayList<SLi>();
		SLi baseSli = new SLi();
		sliL.add(baseSli);
		// The subscription id is always the first parameter, bound to the leading id column that
		// every SLi starts with.
		baseSli.getParams().add(subID);

		// Each slot multiplies the row list by its value count, so two values for one slot and
		// three for another give 2 x 3 = 6 rows. A slot whose values were all blank leaves its
		// list empty, and then no rows at all are inserted.
		Set<String> names = map.keySet();
		for (String name : names) 
		{
			List<String> values = map.get(name);
			List<SLi> newSliL = new ArrayList<SLi>();

			for (SLi sLi : sliL) 
			{
				// for every SLI merge in each slot value
				for (String slotValue : values) 
				{
					// The copy gets its own params list, so adding a value for one branch leaves
					// the parent and its other branches untouched.
					SLi copy = new SLi(sLi.sqlValueCol, sLi.sqlValues, sLi.params);
					// TIMETO is tested before TIMEFROM, and the match ignores case and may occur
					// anywhere in the slot name.
					if (name.toUpperCase().indexOf("TIMETO") != -1) 
					{
						long dt = _convert2DateTimeTo(slotValue);
						copy.addNumber(dt, name);
					}
					else if (name.toUpperCase().indexOf("TIMEFROM") != -1) 
					{
						long dt = _convert2DateTimeFrom(slotValue);
						copy.addNumber(dt, name);
					}
					else 
					{
						// everything else is stored as a string
						copy.addString(slotValue, name); 
					}

					newSliL.add(copy);
				}
			}
			sliL = new ArrayList<SLi>(newSliL.size());
			sliL.addAll(newSliL);
		}
		log.info("[" + sliL.size() + "] Dsub Subscription Entries created.");

		Connection conn = ident.getRegistryModifyDBConnection();

		for (SLi sLi : sliL) 
		{
			PreparedStatement statement = ident.prepareStatement(conn, sLi.getSQL(_getStoredQueryID()));
			try 
			{
				// JDBC parameter indexes start at 1 and follow the order in which columns were
				// appended to the SLi.
				int i = 1;
				for (Object o : sLi.getParams()) 
				{
					if (o instanceof String) 
					{
						log.info("parameter as string [" + i + "] -> [" + (String) o + "]" );
						statement.setString(i++, (String) o);
					}
					else if (o instanceof Long) 
					{
						log.info("parameter as Long   [" + i + "] -> [" + (Long) o + "]" );
						statement.setLong(i++, (Long) o);
					}
					else 
					{
						// addString and addNumber only ever add String or Long values, so any
						// other type stops the insert here.
						throw new Exception("insert: create preparestmt found parameter of [" + o.getClass() + "] value [" + o.toString() + "]"); 
					}
				}
				ident.execute(statement);
			}
			finally 
			{
				// Closing in finally releases the statement even when binding or execution throws.
				ident.closeStatement(statement);
			}
		}
	}


	private String _getStoredQueryID() 
	{
		return storedQueryID;
	}

	private void _setStoredQueryID(String id)	throws Exception 
	{
		// A null or whitespace-only id attribute is rejected, since the table name is derived from
		// it.
		if ((id == null) || (id.trim().length() == 0))
			throw new Exception("Missing attribute stored query id (AdhocQuery id='...')");

		storedQueryID = id;
	}

	private Map<String, List<String>> _readSlots(Element adquery)	throws Exception 
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		Element el = null;

		String elname = adquery.getNodeName();
		// When the given element is not itself an AdhocQuery, exactly one descendant AdhocQuery in
		// the rim 3.0 namespace must exist; zero or several throw.
		if (elname.indexOf("AdhocQuery") == -1)
		{
			NodeList nodes = adquery.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "AdhocQuery");
			if ((nodes == null) || (nodes.getLength() != 1))
				throw new Exception("Can't find Element AdhocQuery.");
			el = (Element) nodes.item(0);
		}
		else 
		{
			el = adquery;
		}

		_setStoredQueryID( el.getAttribute(DSUBSubscriptionID) );

		NodeList list = el.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		if ((list == null) || (list.getLength() == 0))
			throw new Exception("Can't find Query Arguments from Element Slot.");

		// slot is like <Slot name="$XDSDocumentEntry.creationTimeFrom"> <ValueList>
		int len = list.getLength();
		for (int i = 0; i < len; i++) 
		{
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) 
			{
				Element slotE = (Element) node;
				String name = slotE.getAttribute("name");

				// Slots that repeat the same name share one value list, so their values are merged
				// under that name.
				List<String> valuesL = map.get(name);
				if (valuesL == null) 
				{
					valuesL = new ArrayList<String>();
					map.put(name, valuesL);
				}
				_readSlotValues(slotE, valuesL);
			}
		}
		return map;
	}

	private void _readSlotValues(Element slot, List<String> valuesL)	throws Exception 
	{
		// Value elements at any depth under the slot are found; a slot with none throws, while
		// blank values are only skipped.
		NodeList list = slot.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");
		if ((list == null) || (list.getLength() == 0))
			throw new Exception("Can't find Query Values from Element Slot.");

		int len = list.getLength();
		for (int i = 0; i < len; i++) 
		{
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) 
			{
				Element valueE = (Element) n;
				String value = valueE.getTextContent();

				if ((value != null) && (value.trim().length() != 0)) 
				{
					List<String> slotvaluesL = _splitValues(value);
					for (String string : slotvaluesL) 
					{
						// Duplicates across all Value elements of one name are dropped, keeping
						// first-seen order.
						if (valuesL.contains(string))
							continue;

						valuesL.add(string);
					}
				}
			}
		}
	}

	private List<String> _splitValues(String values)	
	{
		// Example: "('a','b')" loses every "('" and "')" to become "a','b", splits into "a'" and
		// "'b", and the quote trimming below yields a and b.
		values = values.trim().replaceAll("\\('", "");
		values = values.trim().replaceAll("'\\)", "");

		List<String> valuesL = new ArrayList<String>();

		String[] v = values.split(",");
		for (String string : v) 
		{
			if ((string == null) || (string.trim().length() == 0))
				continue;
			string = string.trim();
			if (string.startsWith("'"))
				string = string.substring(1);
			if (string.endsWith("'"))
				string = string.substring(0, string.length() - 1);

			valuesL.add(string);
		}
		return valuesL;
	}

	/**
	 * One pending insert row. sqlValueCol and sqlValues start with the id column and its
	 * placeholder and are left unclosed so getSQL can append the closing parentheses; params holds
	 * the values in column order.
	 */
	private class SLi 
	{
		public String sqlValueCol = "(id";
		public String sqlValues = "(?";
		public List<Object> params = new ArrayList<Object>();

		@Override
		public String toString() 
		{
			return "SLi sqlValueCol [" + sqlValueCol + "] sqlValues [" + sqlValues + "] params " + params;
		}

		public SLi() 
		{
		}

		public SLi(String sqlValueCol, String sqlValues, List<Object> params) 
		{
			this.sqlValueCol = sqlValueCol;
			this.sqlValues = sqlValues;
			this.params = new ArrayList<Object>(params.size());
			this.params.addAll(params);
		}
	
		private String _convertColumnName(String name)	
			throws Exception 
		{
			return  DsubSubscriptionDefinition.getColumnNameFor(name);
		}
	
		public boolean addString(String value, String colName)  
			throws Exception 
		{
			// A null or empty value adds no column, so that column is simply absent from this row.
			if ((value == null) || (value.length() == 0))
				return false;

			// The slot name is mapped to a database column by DsubSubscriptionDefinition.
			colName = _convertColumnName(colName);
			sqlValueCol = sqlValueCol.concat("," + colName);
			sqlValues = sqlValues.concat(",?");
			params.add(value);
			return true;
		}
		
		private String _getTableName(String sqID)    
			throws Exception 
		{
			return DsubSubscriptionDefinition.getTableNameFor(sqID);
		}

		public String getSQL(String sqID)    
			throws Exception 
		{
			String sql = "insert into "	+ _getTableName(sqID) + " "; 
			
			// Example: with one string column c the result is "insert into T  (id,c) VALUES
			// (?,?)", where T is the table chosen for the stored query id.
			return sql + " " + sqlValueCol + ") VALUES " + sqlValues + ")";
		}

		public List<Object> getParams() 
		{
			return params;
		}
	
		private void addNumber(long dt, String colName)	
			throws Exception 
		{
			// A converted time of -1 means no value, and the column is left out just as an empty
			// string would be.
			if (dt == -1)
			{
				return; // do nothing if we did not get a value.
			}
		 
			colName = _convertColumnName(colName);
			sqlValueCol = sqlValueCol.concat("," + colName);
			sqlValues = sqlValues.concat(",?");
			params.add(new Long(dt));
		}
	}
}
