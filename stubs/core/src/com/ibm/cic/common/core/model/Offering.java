/* Stand-in for the installer core's offering model, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.repository.IRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An offering read from its properties file: the keys of OfferingOrFix plus featureGroups (ids),
 * featureGroup.&lt;g&gt;.name/description/features (feature ids) and feature.&lt;f&gt;.name/description.
 */
public class Offering extends OfferingOrFix implements IOffering {
	private final IFeatureGroup[] featureGroups;

	/** @throws IllegalArgumentException when id or version is missing or malformed */
	public Offering(Properties props, IRepository repository) {
		super(props, repository);
		List<IFeatureGroup> groups = new ArrayList<>();
		for (String g : list(props, "featureGroups")) { //$NON-NLS-1$
			List<IFeature> features = new ArrayList<>();
			for (String f : list(props, "featureGroup." + g + ".features")) { //$NON-NLS-1$ //$NON-NLS-2$
				features.add(new Feature(IIdentity.of(f), info("feature." + f + ".", null))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			groups.add(new FeatureGroup(IIdentity.of(g), info("featureGroup." + g + ".", null), features.toArray(new IFeature[0]))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		featureGroups = groups.toArray(new IFeatureGroup[0]);
	}

	@Override
	public IFeatureGroup[] getFeatureGroups() {
		return featureGroups.clone();
	}

	private static final class Feature implements IFeature {
		private final IIdentity id;
		private final Information info;

		Feature(IIdentity id, Information info) {
			this.id = id;
			this.info = info;
		}

		public IIdentity getIdentity() {
			return id;
		}

		public Kind getKind() {
			return Kind.FEATURE;
		}

		public Information getInformation() {
			return info;
		}
	}

	private static final class FeatureGroup implements IFeatureGroup {
		private final IIdentity id;
		private final Information info;
		private final IFeature[] features;

		FeatureGroup(IIdentity id, Information info, IFeature[] features) {
			this.id = id;
			this.info = info;
			this.features = features;
		}

		public IIdentity getIdentity() {
			return id;
		}

		public Kind getKind() {
			return Kind.FEATURE_GROUP;
		}

		public Information getInformation() {
			return info;
		}

		public IFeature[] getFeatures() {
			return features.clone();
		}
	}
}
