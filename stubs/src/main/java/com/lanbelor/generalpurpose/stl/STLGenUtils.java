/*
 * Stand-in for the maker's general-purpose transaction log (com.lanbelor.generalpurpose.stl),
 * which no registry serves: a transaction log seen as the general-purpose utilities' log.
 */
package com.lanbelor.generalpurpose.stl;

import com.lanbelor.translog.log.msg.STL;

public interface STLGenUtils extends STL
{
}
