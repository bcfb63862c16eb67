package com.lanbelor.xds.impl.misc.sq.hint;

import com.lanbelor.translog.log.msg.STL;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlHelper {

    /**
     * SQL mit ? (für normale Prepared Statement Handhabung) in $1 Format umformen
     */
    public static String toDollarSql(String sql) {
        // Every ? is numbered, including one inside a string literal, e.g. "a=? and b=?" becomes
        // "a=$1 and b=$2".
        StringBuilder sb = new StringBuilder();
        int counter = 1;
        for (char c : sql.toCharArray()) {
            if(c ==  '?') {
                sb.append("$").append(counter++);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Convert $1 to ? format
     * 
     * @param sqlWithDollarParams
     * @return
     */
    public static String toQuestionMarkSql(String sqlWithDollarParams) {
        // Any $ followed by digits becomes ?, so the numbers and their order are lost.
        return sqlWithDollarParams.replaceAll("\\$\\d+", "?");
    }

    /**
     * Reindex Parameters based on $1,$2 order.
     * This list can then be inserted into a normal prepared statement as 1,2,3...
     * 
     * @param dollarSql the SQL-String with $-Parameter (e.g. "SELECT * FROM tab WHERE col1 = $1 AND col2 = $2")
     * @param values    the individual parameter values
     * @return list of reindexed parameters
     * @throws SQLException
     */
    public static List<Object> reIndexParams(String dollarSql, List<Object> values,  STL stl) throws SQLException {
        // Null or empty input is returned as is, not copied.
        if( values==null||values.size()==0 )
            return values;

        List<Object> newParams = new ArrayList<>();
        
        stl.info("search for Param Index ["+dollarSql+"]");

        Matcher matcher = Pattern.compile("\\$(\\d+)").matcher(dollarSql);
        List<Integer> indices = new ArrayList<>();

        while (matcher.find()) {
            stl.info("found param ["+indices.size()+"] with new index " + matcher.group(1));
            // A digit run beyond the int range makes parseInt throw NumberFormatException.
            indices.add(Integer.parseInt(matcher.group(1)));
        }
        for (Integer index : indices) {
            // One value is added per marker occurrence, in text order. A marker beyond the values
            // is logged and skipped, so the result is then shorter.
            if( index <= values.size() ) {
                Object value = values.get(index - 1);
                stl.info("add value [" + value +"] to index [" + newParams.size() +"] from old index ["+(index-1)+"] ");
                newParams.add(value);
            } else {
                stl.error("reIndexParams error: Can't find value for index ["+(index - 1)+"] params " +values);
            }            
        }

        return newParams;
    }
    
    /**
     * For debuging : simulation of prepared statement by substituiing the params
     * @param sqlWithDollar  $1,$2,$3 format
     * @param values
     * @return
     */
    public static String buildDebugSql(String sqlWithDollar, List<?> values) {
        String result = sqlWithDollar;
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            String replacement;

            if (value == null) {
                replacement = "NULL";
            } else {
                // Single quotes are doubled and every non-null value is quoted, e.g. [5, null,
                // "O'Hara"] gives '5', NULL and 'O''Hara'.
                String escaped = value.toString().replace("'", "''");
                replacement = "'" + escaped + "'";
            }
            result = result.replaceAll("\\$" + (i + 1) + "(?!\\d)", Matcher.quoteReplacement(replacement));
        }
        return result;
    }

}
