/*
 * Maps a stored query id to one or more query classes named in a classpath properties file,
 * creates them reflectively and gives each the id and ident. The properties are loaded once and
 * cached in a static field; the factory is a lazily created singleton reached through getInstance.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.utils.base.IdentC;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * QueryFactory.
 * Creates the query implementations configured for a stored query id.
 */
public class QueryFactory {

    //----------------------------------  Singleton    
    private static QueryFactory factory = null;
    
    private QueryFactory(){}
    
    public static synchronized QueryFactory getInstance(){
        if(factory == null) {
            factory = new QueryFactory();
        }
        return factory;
    }
    
	/**
	 * Looks up the comma separated class names for the query id; the names are returned in reverse order.
	 */
	private String[] _getNamesForQueryID(String id) throws Exception {
		// Property keys use underscores where the id has colons, so urn:a:b is looked up as
		// urn_a_b.
		id = id.replaceAll(":", "_");
		String className = _readProperties().getProperty(id);
		if ( (className ==null) || (className.length() == 0)) {
			throw new Exception("Unknown StoredQueryID:"+id+". Can't get Class for id.");
		}
		// A value without commas is one name; otherwise the tokens are trimmed and stored from the
		// end, so "A, B, C" yields [C, B, A].
		if (className.indexOf(",") == -1) { return new String[] { className }; }
		StringTokenizer values = new StringTokenizer(className, ",");
		int cnt = values.countTokens();
		String [] names = new String[cnt];

		while (values.hasMoreTokens()) {
			names[--cnt] = values.nextToken().trim();
		}

		return names;
	}

	public AbstractQuery[] loadQuery(String id, IdentC ident) throws Exception {
		String[] classNames = _getNamesForQueryID(id);
		AbstractQuery [] abq = new AbstractQuery[classNames.length];
		Class theClass = null;

		for (int i=0;i<classNames.length;i++) {

			String nm = classNames[i];
			theClass = Class.forName(nm);

			Constructor constructor = theClass.getConstructor();

			abq[i] = (AbstractQuery)constructor.newInstance();
			// The query gets the id as passed, colons included; only the properties lookup uses
			// the converted form.
			abq[i].setQueryID(id);
			abq[i].setIdent(ident);
		}
		return abq;
	}

    private static Properties qrprop = null;
    
	/**
	 * Read properties.
	 */
	private synchronized Properties _readProperties() throws Exception {
		// The cache is set only after a successful load, so a failure leaves it null and the next
		// call reads the file again.
		if (qrprop != null) { return qrprop; }
		Properties loaded = new Properties();
	    // Resolves to com/lanbelor/xds/impl/misc/sq/log.properties on the classpath.
	    String propname = "com.lanbelor.xds.impl.misc.sq".replaceAll("\\.","/").concat("/log.properties");
		InputStream in=this.getClass().getClassLoader().getResourceAsStream(propname);
		loaded.load(in);
		in.close();
		qrprop = loaded;
		return qrprop;
	}
}
