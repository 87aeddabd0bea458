/*
 * Base for adapters that read and write a tree node's properties, tagged with the content type
 * they serve.
 */
package com.ibm.cic.common.ui.internal.model;

public abstract class ModelAdapter {
	private final Class contentType;

	public ModelAdapter(Class contentType) {
		this.contentType = contentType;
	}

	public Class getContentType() {
		return contentType;
	}

	public abstract boolean write(ITreeNode node, Property property, Object value);

	public abstract Object read(ITreeNode node, Property property);
}
