/*
 * Reads XDS service settings for a request through a SusiHandler: the local community, its
 * repositories, registry ID and domain come from the handler's hierarchical configuration, while
 * scalar options come from the XdsSrv code object, resolved on first use and kept in XDSSrv. The
 * typed attribute getters return the caller's default when that object is absent. getCacheFormat
 * and getDBType also catch lookup errors, log them to the given STL as warnings and return fixed
 * defaults. Repository lookups go through _getLocalXDSCommunity first, so a missing community
 * setup fails with CodeSystemException before any repository is chosen.
 */
package com.lanbelor.xds.utils.base;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.community.CommunityCfgImpl;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.config.CDRConfig;
import com.lanbelor.xds.utils.config.ConfigKeys;

public class XDSConfig {

  /**
   * Prefers a Community found directly in the hierarchy and falls back to the local community of
   * the enclosing Communities entry only when none is found. Any exception in that fallback is
   * rethrown as CodeSystemException, including the NullPointerException raised when no Communities
   * entry resolves.
   */
  private Community _getLocalXDSCommunity(final SusiHandler handler) throws CodeSystemException {
    Community community =
        (Community) handler.filter()
            .resolveHierarchical(new COBIteratorFilterClass(Community.class));
    if (community == null) {
      try {
        community =
            ((Communities) handler.filter().resolveHierarchical(
                new COBIteratorFilterClass(Communities.class))).localCommunityNN();
      } catch (final Exception e) {
        throw new CodeSystemException(e);
      }
    }
    return community;
  }

  protected XdsRepositoryResource _getXDSRepositoryResource(final Community community,
      final SusiHandler handler) throws CodeSystemException {
    XdsRepositoryResource repoResource = null;

    // A single configured repository is taken without reading the repoUniqueID attribute. With
    // zero or several repositories the attribute decides, and getAttrValNotNull is called a second
    // time only to build the error text.
    if (community.repositories().size() == 1) {
      // Normaler Fall
      repoResource = community.repositories().get(0);
    } else {
      repoResource = community.repository(handler.getAttrValNotNull("repoUniqueID"));
      if (repoResource == null) {
        throw new CodeSystemException("Configured repository '"
            + handler.getAttrValNotNull("repoUniqueID") + "' not found in used community :"
            + ((CommunityCfgImpl) community).buildCfgHierarchyInfo());
      }
    }
    // Still reachable in the single-repository branch when that list entry is itself null.
    if (repoResource == null) {
      throw new CodeSystemException(
          "_getXDSRepositoryResource: Can't find any configured XdsRepository for this Community:"
              + community);
    }

    return repoResource;
  }

  protected String[] getAttrValStrgA(final SusiHandler handler, final String attrib)
      throws CodeSystemException {
    final CodeObject co = _getCodeObjectKey(handler);
    if (co == null) {
      return null;
    }
    return co.getAttrValStrgA(attrib);
  }

  /**
   * Picks the repository by the explicit repoUID rather than by the repoUniqueID attribute or the
   * single-repository rule.
   */
  protected WSE getXDSRemoveRepositoryWSEForUniqueID(final SusiHandler handler, final String repoUID)
      throws CodeSystemException {
    final Community c = _getLocalXDSCommunity(handler);
    final XdsRepositoryResource repo = c.repository(repoUID);
    if (repo == null) {
      throw new CodeSystemException("Configured repository '" + repoUID
          + "' not found in used community :"
          + ((CommunityCfgImpl) c).buildCfgHierarchyInfo());
    }
    return repo.getRemoveDocumentEndpoint();
  }

  /**
   * @param handler
   * @return Die Repository UniqueID.
   * @throws CodeSystemException
   */
  protected String getXDSRepositoryUniqueID(final SusiHandler handler)
      throws CodeSystemException {
    final Community c = _getLocalXDSCommunity(handler);
    final XdsRepositoryResource rep = _getXDSRepositoryResource(c, handler);
    return rep.getUniqueID();
  }

  protected int getAttrValInt(final SusiHandler handler, final String attrib, final int defval)
      throws CodeSystemException {
    final CodeObject co = _getCodeObjectKey(handler);
    if (co == null) {
      return defval;
    }
    return co.getAttrValInt(attrib, defval);
  }

  protected String getAttrVal(final SusiHandler handler, final String attrib, final String defval)
      throws CodeSystemException {
    final CodeObject co = _getCodeObjectKey(handler);
    if (co == null) {
      return defval;
    }
    return co.getAttrVal(attrib, defval);
  }

  protected boolean getAttrValBool(final SusiHandler handler, final String attrib,
      final boolean defval) throws CodeSystemException {
    final CodeObject co = _getCodeObjectKey(handler);
    if (co == null) {
      return defval;
    }
    return co.getAttrValBool(attrib, defval);
  }

  /**
   * @param handler
   * @return Eine Registry HomeCommunityID.
   * @throws CodeSystemException
   */
  public String getXDSRegistryHomeCommunityID(final SusiHandler handler) throws CodeSystemException {
    final Community c = _getLocalXDSCommunity(handler);
    return c.communityID();
  }

  /**
   * @param handler
   * @return Die XDS Domain der lokalen Community.
   * @throws CodeSystemException
   * @throws Exception
   */
  public Domain getXDSDomain(final SusiHandler handler) throws CodeSystemException, Exception {
    final Community c = _getLocalXDSCommunity(handler);
    final Domain xdsdomain = c.domains().singleDomain(Domain.DomainType.XDS, true, true);
    return xdsdomain;
  }

  /**
   * Returns CdrJsonXmlCacheFormat (4) both when the key is unset and when resolving the XdsSrv
   * object fails.
   */
  public int getCacheFormat(final SusiHandler handler, final STL stl) {
    try {
      return getAttrValInt(handler, ConfigKeys.CDRcacheFormat, CDRConfig.CdrJsonXmlCacheFormat);
    } catch (final Exception e) {
      stl.warn(e);
      return CDRConfig.CdrJsonXmlCacheFormat;
    }
  }

  public int getDBType(final SusiHandler handler, final STL stl) {
    try {
      final String val = getAttrVal(handler, ConfigKeys.dbType, "SQL");
      // Only an absent key or a value equal to SQL ignoring case selects DbTypeSQL. For example,
      // sql gives 2, while cdr or any other text gives DbTypeCDR (1).
      if (!"SQL".equalsIgnoreCase(val)) {
        return CDRConfig.DbTypeCDR;
      }
      return CDRConfig.DbTypeSQL;
    } catch (final Exception e) {
      stl.warn(e);
      return CDRConfig.DbTypeSQL;
    }
  }

  /**
   * Resolved on first use and then reused for every later call on this instance, whatever handler
   * is passed. A null result is not kept, so a missing key is looked up again on each call.
   */
  private CodeObject XDSSrv = null;

  private CodeObject _getCodeObjectKey(final SusiHandler handler) throws CodeSystemException {
    if (XDSSrv != null) {
      return XDSSrv;
    }
    final String key = ConfigKeys.XdsSrvResourceKey;
    XDSSrv = handler.resolveHierarchical(key);
    return XDSSrv;
  }

  public CodeObject getMPQDefinition(SusiHandler handler) throws CodeSystemException {
    final CodeObject co = _getCodeObjectKey(handler);
    if (co == null) {
      return null;
    }
    // Looks for the MPQDefinition child with getCI first and with getCL only when that yields
    // null; the result is cast to CodeObject.
    Object ci = co.getCI("MPQDefinition");
    if (ci == null) {
      ci = co.getCL("MPQDefinition");
    }
    return (CodeObject) ci;
  }

}
