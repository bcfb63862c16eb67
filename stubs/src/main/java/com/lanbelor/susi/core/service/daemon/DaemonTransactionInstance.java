/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: one
 * run of a daemon transaction (no request; run on the simple stack).
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;

public class DaemonTransactionInstance extends SusiTransactionInstanceImpl
{
}
