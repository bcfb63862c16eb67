/*
 * Turns a partial timestamp of digits, from a four-digit year up to a full yyyyMMddHHmmss value,
 * into the earliest and latest 14-digit numbers it covers, so the pair can bound a numeric time
 * range. calculate fills startL and endL through a cascade of length checks and returns the same
 * object, so the getters are read after it. An odd length from 5 to 13 is first cut by one
 * character, and anything longer than 14 is cut to 14. Each step logs through the STL given to the
 * constructor.
 */
package com.lanbelor.xds.impl.misc.mpq.utils;

import com.lanbelor.translog.log.msg.STL;

import java.time.YearMonth;

public class DateTimeUtil 
  {

    /**
     * Both bounds start at -1. They keep their last value when calculate gets null or fewer than
     * four characters, so a rejected input leaves the previous result in place.
     */
    private long startL = -1;
    private long endL   = -1;

    private STL   stl   = null;

    public DateTimeUtil(STL stl)
    {
      this.stl = stl;
    }
    
    public DateTimeUtil calculate(String val)
    {
      _calculate(val);
      
      return this;
    }

    public long getStartTime()
    {
      return startL;
    }

    public long getEndTime()
    {
      return endL;
    }

    /**
     * The length checks run in order, and each padding branch leaves len unchanged, so at most one
     * of them fills startD and endD. Non-digit text ends in a NumberFormatException from the parse
     * calls.
     */
    private void _calculate(String val)
    {
      if(val==null || val.length() < 4)
      {
        stl.info( "_calculate: DateTime Value is NULL or Empty.");
        return;
      }    

      String startD = "";
      String endD   = "";
      
      int len = val.length();
      stl.info( "_calculate: DateTime Value len ["+len+"] Value ["+val+"]");
      
      // #################################################################
      // Handling for DataValues len==5
      if(len == 5)
          {
            // A fifth character is dropped before the four-digit branch, e.g. 20231 becomes 2023
            // and is handled as a whole year.
            stl.info( "_calculate: got len  ["+len+"] -> cut 4. ");
            val = val.substring(0,4);
            len = val.length();
           }

      // #################################################################
      // Handling for DataValues len==4
      if(len == 4)
      {
                      //   1900  MMdd  HH  mmss  -> 14 digits
        startD = val + "" + "0101" + "00" + "0000";
        // Example: 2023 gives start 20230101000000 and end 20231231235959.
        endD   = val + "" + "1231" + "23" + "5959";
      }
      
      // #################################################################
      // Handling for DataValues len==7
      
      if(len == 7)
          {
            stl.info( "_calculate: got len  ["+len+"] -> cut 6. ");
            val = val.substring(0,6);
            len = val.length();
           }

      // #################################################################
      // Handling for DataValues len==6
      
      if(len == 6)
        {
                        //   190001  dd  HH  mmss  -> 14 digits
          startD = val + "" + "01" + "00" + "0000";
          
          
          int yrInt = Integer.parseInt(val.substring(0, 4));
          int mnthInt = Integer.parseInt(val.substring(4, 6));
          
          YearMonth yearMonthObject = YearMonth.of(yrInt, mnthInt);
          int daysInMonth = yearMonthObject.lengthOfMonth();
          
          // The last day comes from YearMonth, so month lengths and leap years hold: 202402 ends
          // at 20240229235959 and 202304 ends at 20230430235959. The day count is always 28 to 31,
          // so it is two digits. A month outside 1 to 12 makes YearMonth.of throw.
          endD   = val + "" + daysInMonth + "" + "23" + "5959";
        }

      // #########################################################################
      
      // #################################################################
      // Handling for DataValues len==9 
      
      if(len == 9)
          {
            stl.info( "_calculate: got len  ["+len+"] -> cut 8. ");
            val = val.substring(0,8);
            len = val.length();
           }
      
      // #################################################################
      // Handling for DataValues len==8 
      
      if(len == 8)
        {
                        //   19000101  HH  mmss  -> 14 digits
          startD = val + "" + "00" + "0000";
          // Example: 20230615 spans 20230615000000 to 20230615235959.
          endD   = val + "" + "23" + "5959";
        }
      
      // #################################################################
      // Handling for DataValues len==11 
      
      if(len == 11)
          {
            stl.info( "_calculate: got len  ["+len+"] -> cut 10. ");
            val = val.substring(0,10);
            len = val.length();
           }
      
      // #################################################################
      // Handling for DataValues len==10 
      
      if(len == 10)
        {
                        //   190001    01   00 00 00 00
          startD = val + "" + "00" + "00";
          // Ten digits end with the hour, so only minutes and seconds are padded: 2023061512 spans
          // 20230615120000 to 20230615125959.
          endD   = val + "" + "59" + "59";
        }
      
      // #################################################################
      // Handling for DataValues len==13 
      
      if(len == 13)
          {
            stl.info( "_calculate: got len  ["+len+"] -> cut 12. ");
            val = val.substring(0,12);
            len = val.length();
           }
      
      // #################################################################
      // Handling for DataValues len==12 
      
      if(len == 12)
        {
                        //   190001    01   00 00 00 00
          startD = val + "" + "00";
          // Twelve digits end with the minute: 202306151230 spans 20230615123000 to
          // 20230615123059.
          endD   = val + "" + "59";
        }
      
      // #################################################################
      // Handling for DataValues len==14 
      
      if(len == 14)
        {
                        //   190001    01   00 00 00 00
          startD = val;
          // A full timestamp is a single instant, so both bounds are equal.
          endD   = val;
        }
      
      // #################################################################
      // Handling for DataValues len>. cut it
      
      if(len > 14)
        {
          stl.info( "_calculate: got len  ["+len+"] -> cut 14. ");          
                        //   190001    01   00 00 00 00
          startD = val.substring(0,14);
          // Digits past the fourteenth are ignored here, but val itself stays uncut and is logged
          // whole below.
          endD   = val.substring(0,14);
        }

      // #########################################################################
      stl.info( "_calculate: calc startL/endL for startD ["+startD+"] and ["+endD+"]. ");
      // lets calculate the DateSearch Time Range        
      startL  = Long.parseLong(startD);
      // The results are numbers shaped like yyyyMMddHHmmss, not epoch milliseconds, so they
      // compare in time order only against values of the same shape.
      endL    = Long.parseLong(endD);

      stl.info( "_calculate: got value ["+ val +"] startL ["+ startL +"] and endL ["+ endL +"]");

    }

  }
