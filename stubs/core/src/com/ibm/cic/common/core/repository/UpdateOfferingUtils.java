/* Stand-in for the installer core's UpdateOfferingUtils, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class UpdateOfferingUtils {

	/** The repository's offerings, then its updates, then its fixes. */
	public static List<Object> getAllOfferingsUpdatesAndFixes(IRepository repository, IProgressMonitor monitor) {
		List<Object> result = new ArrayList<>(repository.getAllOfferings(monitor));
		result.addAll(repository.getAllUpdates(null, null, monitor));
		result.addAll(repository.getAllFixes(monitor));
		return result;
	}
}
