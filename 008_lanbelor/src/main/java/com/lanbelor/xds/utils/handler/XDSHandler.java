/*
 * Serves as the base for XDS handlers and prepares per-transaction state before delegating to a
 * subclass's _execute. execute looks up one database connection cached in the transaction data, or
 * creates it and registers a close callback for it. It then wraps that connection, the transaction
 * and the log into an IdentC, runs the license check, and verifies the ebXML request for XDS
 * transactions. After _execute returns, the elapsed time is compared with a configurable limit,
 * and every failure leaves as an SException. All instances share one static license-counting
 * thread, which is started once.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.license.LicenseEnforcer;
import com.lanbelor.license.enforcement.ComponentLimitCallback;
import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;
import com.lanbelor.xds.utils.persitance.xdsDBConnection;
import com.lanbelor.xds.utils.verify.VerifyEbxml;
import com.melvitro.dto.susi.DtoDSService;

public abstract class XDSHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	/**
	 * Cache key under which execute stores the connection in the transaction data;
	 * _getTransactionDBHanlder reads it back, so later handlers in the same transaction reuse that
	 * connection.
	 */
	private static final String XdsDBHanlderKey = "XDSDBH";
	/**
	 * Cache key for the prepared-statement summary that execute's finally block writes, even after
	 * a failure, once an IdentC exists.
	 */
	public static final String XdsPreparedStatmentInfo = "XdsPreparedStatmentInfo";

	/**
	 * A maxExecutionTime of this value switches off the duration check in execute.
	 */
	public static final int TransationTimeoutSecNotSet = -1;
	public static final int DefaultTransationTimeoutSec = 25;

	protected abstract STLActor _getActor();

	protected abstract HandlerTerminationCondition _execute(SusiTransactionInstance trans, IdentC ident)
			throws Exception;

	/**
	 * Reads the connection from the transaction cache, so it must run after execute has stored one
	 * there.
	 */
	private IdentC _startHanlder(SusiTransactionInstance trans) throws CodeSystemException {
		xdsDBConnection db = _getTransactionDBHanlder(trans);
		return new IdentC(trans, trans.actHandlerExecuted(), db, trans.stl());
	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
	}

	/**
	 * Unlike execute, this builds a fresh connection from the read and write datasources, and it
	 * neither caches it in the transaction nor registers a close callback for it.
	 */
	public IdentC createIdent(SusiTransactionInstance trans, STL log) throws CodeSystemException {
		DtoDSService dtoReadService = _getDtoReadService(trans.actHandlerExecuted(), log);
		DtoDSService dtoWriteService = _getDtoWriteService(trans.actHandlerExecuted(), log);
		xdsDBConnection xdsdb = new xdsDBConnection(dtoReadService, dtoWriteService, log);
		return new IdentC(trans, trans.actHandlerExecuted(), xdsdb, log);
	}

	protected abstract int _getDefaultTransationTimeoutSec();

	/**
	 * Reads the handler attribute maxExecutionTime, in seconds, and falls back to the subclass
	 * default when the attribute is absent.
	 */
	private int _getTransationTimeoutSec(SusiTransactionInstance trans) {
		return trans.actHandlerExecuted().getAttrValInt("maxExecutionTime", _getDefaultTransationTimeoutSec());
	}

	/**
	 * Only the registry and repository actors are checked, and only when the system property
	 * com.lanbelor.ELC parses as true; in every other case the method logs and returns.
	 */
	private void _checkLic(SusiHandler handler, STL stl) throws CodeSystemException {
		STLActor actor = _getActor();
		boolean check = false;
		if (STLActor.XdsRegistry.equals(actor)) {
			check = true;
		}
		if (STLActor.XdsRepository.equals(actor)) {
			check = true;
		}
		if (!check) {
			stl.info("1) No LicenseEnforcer active.");
			return;
		}

		// parseBoolean gives false for any value other than a case-insensitive "true", so
		// enforcement is off unless the property is set that way.
		boolean ELC = Boolean.parseBoolean(System.getProperty("com.lanbelor.ELC", Boolean.FALSE.toString()));
		if (!ELC) {
			stl.info("2) No LicenseEnforcer active.");
			return;
		}

		stl.info("Start LicenseEnforcer.");
		int rows = _checkLicCountThread(actor, handler, stl);

		// The first call starts the counting thread and gets -1, so it enforces the plain
		// component; later calls pass the thread's document count as the limit for component
		// XDS_b.
		if (rows != -1) {
			LicenseEnforcer.enforceComponentWithLimit(Product.XDS, new ComponentLimitCallback() {
				@Override
				public int calculateComponentLimit() {
					return rows;
				}

				@Override
				public Component assignedComponent() {
					return Component.XDS_b;
				}

			}, stl);
		} else {
			LicenseEnforcer.enforceComponent(Product.XDS, null, stl);
		}
	}

	/**
	 * Static, so every handler instance shares it; _checkLicCountThread sets it once, and nothing
	 * here resets it.
	 */
	private static MyLicThread licCountThread = null;

	/**
	 * Starts the shared document count thread on the first call.
	 * 
	 * @param actor
	 * @param handler
	 * @param stl
	 * @return amount of documents counted by the thread, or -1 if the thread was just started
	 * @throws CodeSystemException
	 */
	public synchronized int _checkLicCountThread(STLActor actor, SusiHandler handler, STL stl)
			throws CodeSystemException {
		// Once the thread exists, each call only reads its current document count.
		if (licCountThread != null) {
			return licCountThread.getAmountOfDocs();
		}
		DtoDSService dtoReadService = _getDtoReadService(handler, stl);
		licCountThread = new MyLicThread(dtoReadService, actor);
		licCountThread.start();
		return -1;
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {

		trans.stl().info("levelLogged(STLLevel.DEBUG) -> " + trans.stl().levelLogged(STLLevel.DEBUG));

		IdentC ident = null;
		// The start time is taken before connection setup, so the measured duration covers
		// connection creation, the license check and ebXML verification as well as _execute.
		long startDbConnection = System.currentTimeMillis();

		int cfgTransationTimeoutSec = _getTransationTimeoutSec(trans);
		trans.stl().info("maxExecutionTime = [" + cfgTransationTimeoutSec + "] sec.");

		try {

			// reuse the DB connection cached in the transaction, create it only once

			xdsDBConnection xdsdb = _getTransactionDBHanlder(trans);
			if (xdsdb == null) {
				trans.stl().debug("new xdsDBConnection/addCloseDatabaseCallback for trans hash [" + trans.hashCode() + "]");
				DtoDSService dtoReadService = _getDtoReadService(trans.actHandlerExecuted(), trans.stl());
				DtoDSService dtoWriteService = _getDtoWriteService(trans.actHandlerExecuted(), trans.stl());
				xdsdb = new xdsDBConnection(dtoReadService, dtoWriteService, trans.stl());
				// The close callback is registered only where the connection is created, so a
				// transaction that reuses its cached connection does not register a second
				// callback.
				new CloseDatabaseHandler(xdsdb).addCloseDatabaseCallback(trans);
				trans.data().storeCachedObject(XdsDBHanlderKey, xdsdb);
			} else {
				trans.stl().debug("old xdsDBConnection:" + trans.hashCode());
			}
			ident = _startHanlder(trans); 
			// A license failure thrown here goes through the same catch blocks below as any
			// handler error.
			_checkLic(trans.actHandlerExecuted(), trans.stl());
			// Only XDS transactions get their SOAP request root element and action verified before
			// _execute runs.
			if (trans instanceof XdsTransactionInstance) {
				XdsTransactionInstance transaction = (XdsTransactionInstance) trans;
				new VerifyEbxml().verifyXMLAndRemoveSlots(transaction.data().soapRqBodyRootElem(), transaction.data().soapActionRqStr(), ident);
			}

			HandlerTerminationCondition stat = _execute(trans, ident);

			long stopDbConnection = System.currentTimeMillis();
			trans.stl().info("execution time:" + (stopDbConnection - startDbConnection) + " ms.");

			// The check happens only after _execute has finished, so a slow run completes its work
			// but is still reported as failed: with 25 sec the limit is 25000 ms, and a run of
			// 25001 ms throws.
			if (cfgTransationTimeoutSec != TransationTimeoutSecNotSet
					&& (stopDbConnection - startDbConnection) > (cfgTransationTimeoutSec * 1000)) {
				throw new SException(SExceptionInfoXDS.HandlerExecutionDurationError,
						"Timeout: " + trans.actHandlerExecuted().getKey() + " took longer than ["
								+ cfgTransationTimeoutSec + "] sec. ",
						"");
			} else {
				return stat;
			}

		} catch (SException e) {
			// An SException passes through unchanged, except that its location is set to its own
			// stack trace.
			String location = SUtil.stacktraceToString(e);
			e.setLocation(location);
			throw e;
		} catch (XDSException e) {
			// An XDSException is converted with getAsSException, and no location is added.
			throw e.getAsSException();
		} catch (Exception e) {
			SException exp = null;
			// The stack trace is printed only when DEBUG is logged; the exception is then wrapped
			// with actor-specific error info.
			if (trans.stl().levelLogged(STLLevel.DEBUG)) {
				e.printStackTrace();
			}
			exp = _createSException(trans, _getActor(), e);
			throw exp;
		} finally {
			// ident stays null when the failure came before _startHanlder, and in that case no
			// summary is stored.
			if (ident != null) {
				StringBuffer preparedStatmentInfo = ident.showPreparedStatmentMap();
				trans.data().storeCachedObject(XdsPreparedStatmentInfo, preparedStatmentInfo);
			}
		}
	}

	/**
	 * SException zusammenstellen (mit fehler Text in Registry standard Message)
	 * 
	 * @param trans
	 * @param actor
	 * @param e
	 * @return
	 */
	private SException _createSException(SusiTransactionInstance trans, STLActor actor, Exception e) {
		String location = "";
		// The registry metadata error is the default, and only the repository actor switches it;
		// for example, a DsubBroker failure is reported with the registry info.
		SExceptionInfo info = SExceptionInfoXDS.IHE_XDSRegistryMetadataError;
		if (actor.equals(STLActor.XdsRepository)) {
			info = SExceptionInfoXDS.IHE_XDSRepositoryMetadataError;
		}
		if (trans.service() instanceof XdsService
				&& !((XdsService) trans.service()).addStackTraceToRegistryError()) {
			trans.stl().debug("add exception to location.");
			location = SUtil.stacktraceToString(e);
		}
		SException exp = new SException(info, location, e);
		return exp;
	}

	/**
	 * Chooses the read datasource by actor; each key list runs from the actor-specific name
	 * through the shared read name to DtoDatasource, and actors outside these three pass only
	 * DtoDatasource.
	 */
	private DtoDSService _getDtoReadService(SusiHandler handler, STL stl) throws CodeSystemException {
		STLActor actor = _getActor();
		if (actor.equals(STLActor.XdsRepository)) {
			return (DtoDSService) handler.filter()
					.resolveHierarchicalNN(new String[] { "XdsDatasourceRepRead", "XdsDatasourceRead",
							"DtoDatasource" });
		} else if (actor.equals(STLActor.XdsRegistry)) {
			return (DtoDSService) handler.filter()
					.resolveHierarchicalNN(new String[] { "XdsDatasourceRegRead", "XdsDatasourceRead",
							"DtoDatasource" });
		} else if (actor.equals(STLActor.XdsDsubBroker)) {
			return (DtoDSService) handler.filter()
					.resolveHierarchicalNN(new String[] { "XdsDatasourceDsubRead", "XdsDatasourceRead",
							"DtoDatasource" });
		} else {
			return (DtoDSService) handler.filter().resolveHierarchicalNN("DtoDatasource");
		}
	}

	/**
	 * Mirrors _getDtoReadService with write keys, in the same order from specific to generic.
	 */
	private DtoDSService _getDtoWriteService(SusiHandler handler, STL stl) throws CodeSystemException {
		STLActor actor = _getActor();
		if (actor.equals(STLActor.XdsRepository)) {
			return (DtoDSService) handler.filter()
					.resolveHierarchicalNN(new String[] { "XdsDatasourceRepWrite", "XdsDatasourceWrite",
							"DtoDatasource" });
		} else if (actor.equals(STLActor.XdsRegistry)) {
			return (DtoDSService) handler.filter()
					.resolveHierarchicalNN(new String[] { "XdsDatasourceRegWrite", "XdsDatasourceWrite",
							"DtoDatasource" });
		} else if (actor.equals(STLActor.XdsDsubBroker)) {
			return (DtoDSService) handler.filter()
					.resolveHierarchicalNN(new String[] { "XdsDatasourceDsubWrite", "XdsDatasourceWrite",
							"DtoDatasource" });
		} else {
			return (DtoDSService) handler.filter().resolveHierarchicalNN("DtoDatasource");
		}
	}

	/**
	 * execute treats a null result as no connection cached yet for this transaction.
	 */
	private xdsDBConnection _getTransactionDBHanlder(SusiTransactionInstance trans) {
		return (xdsDBConnection) trans.data().getCachedObject(XdsDBHanlderKey);
	}
}
