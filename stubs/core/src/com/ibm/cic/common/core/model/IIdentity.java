/* Stand-in for the installer core's IIdentity, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

/**
 * The id of an offering or fix. Implementations compare and hash by the id value and answer the
 * id from toString(), since identities are used as map keys and shown as text.
 */
public interface IIdentity {
	String getId();

	/** An identity for the given id. */
	static IIdentity of(String id) {
		return new Identity(id);
	}

	record Identity(String id) implements IIdentity {
		@Override
		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return id;
		}
	}
}
