package ca.pelvirex.packager.resource;

import ca.pelvirex.pkg.jar.resources.ResourceEntry;
import ca.pelvirex.pkg.jar.resources.ResourceItem;
import ca.pelvirex.service.Service;

import java.util.List;

/**
 * A service to retrieve information about potential resources.  These
 * may be loaded already, or may be loaded automatically when testing,
 * or through some other means.
 */
public interface ResourceService extends Service {

	/**
	 * <p>
	 * Get all resources that have yet to be loaded under the resource path.
	 * This should be overriden by the implementation service to return the
	 * resources that are already loaded as well.
	 * </p>
	 * <p>
	 * Each string key denotes one resource under the given path.
	 * </p>
	 *
	 * @param pathUnderWhich
	 */
	public List<ResourceItem> getResourcesWithin(String pathUnderWhich);

	/**
	 * Get the root resources.  These keys may be formatted differently
	 * than other resources.  For instance,<br/>
	 * /resources/ will be included in all resources, and will return
	 * the keys starting at {@link ResourceService#getResourcesWithin(String)}("/resources/")
	 */
	public List<ResourceItem> getRootResources();

	/**
	 * Looks up one resource by its full key, unlike getResourcesWithin, which takes a path prefix
	 * and lists what is under it.
	 */
	public ResourceEntry getResourceInfo(String completeKey);

}
