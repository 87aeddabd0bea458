/* Stand-in for the installer core's RepositoryDescriptor, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

/** A repository type: its name, default format version and the settings it takes. */
public class RepositoryDescriptor {
	private final String type;
	private final String version;
	private final RepositoryParameter[] parameters;

	RepositoryDescriptor(String type, String version, RepositoryParameter... parameters) {
		this.type = type;
		this.version = version;
		this.parameters = parameters;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public RepositoryParameter[] getRepositoryParameters() {
		return parameters.clone();
	}

	public static class RepositoryParameter {
		/** tag.label() is the setting's name. */
		public final Tag tag;
		public final boolean isPassword;
		public final String defaultValue;

		RepositoryParameter(String label, boolean isPassword, String defaultValue) {
			this.tag = new Tag(label);
			this.isPassword = isPassword;
			this.defaultValue = defaultValue;
		}
	}

	public record Tag(String label) {
	}
}
