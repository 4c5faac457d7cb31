/*
 * Stand-in for the host's API, not the host's code: the node that an XPath check runs at.
 */
package dreisoft.tresos.datamodel2.api.model.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

public class CurrentContext {

	private final DCtxt vNode;

	public CurrentContext(DCtxt aNode) {
		vNode = aNode;
	}

	public DCtxt getDCtxt() {
		return vNode;
	}
}
