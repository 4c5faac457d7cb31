/*
 * Stand-in for the host's API, not the host's code: a node of the configuration tree, kept in
 * memory, with the members that the plug-in and the host's part of the example call.
 */
package dreisoft.tresos.datamodel2.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DCtxt {

	/** the node that this node references, for a reference node */
	public final Ref ref = new Ref();
	/** XPath queries that start at this node */
	public final XPath xpath = new XPath();

	private final DCtxt vParent;
	private final String vName;
	private final List<DCtxt> vChildren = new ArrayList<DCtxt>();
	private DCtxt vTarget;

	public DCtxt(DCtxt aParent, String aName) {
		vParent = aParent;
		vName = aName;
		if (null != aParent) {
			aParent.vChildren.add(this);
		}
	}

	public class Ref {
		public DCtxt getRef() {
			return vTarget;
		}

		public void setRef(DCtxt aTarget) {
			vTarget = aTarget;
		}
	}

	public class XPath {
		/**
		 * Steps as in get, plus "*" for all children and node:refs(inner) for the nodes that the
		 * nodes of the inner expression reference. Each node is given once.
		 */
		public List<DCtxt> getAll(String aExpr) {
			return select(Collections.singletonList(DCtxt.this), aExpr);
		}
	}

	/**
	 * Steps are split on "/": ".." is the parent, "." the node itself, anything else a child by
	 * name, with a module qualifier before a colon left out.
	 * 
	 * @return the node found, null where a step leads nowhere
	 */
	public DCtxt get(String aPath) {
		List<DCtxt> vNodes = xpath.getAll(aPath);
		return vNodes.isEmpty() ? null : vNodes.get(0);
	}

	public boolean isExisting(String aPath) {
		return null != get(aPath);
	}

	public String getName() {
		return vName;
	}

	public String getPath() {
		return null == vParent ? vName : vParent.getPath() + "/" + vName;
	}

	public List<DCtxt> getChildren() {
		return vChildren;
	}

	private static List<DCtxt> select(List<DCtxt> aNodes, String aExpr) {
		String vSteps = aExpr;
		if (aExpr.startsWith("node:refs(")) {
			int vEnd = aExpr.lastIndexOf(')');
			List<DCtxt> vTargets = new ArrayList<DCtxt>();
			for (DCtxt vNode : select(aNodes, aExpr.substring("node:refs(".length(), vEnd))) {
				addOnce(vTargets, vNode.vTarget);
			}
			aNodes = vTargets;
			vSteps = aExpr.substring(vEnd + 1);
		}
		for (String vStep : vSteps.split("/")) {
			if (vStep.isEmpty() || vStep.equals(".")) {
				continue;
			}
			String vName = vStep.substring(vStep.indexOf(':') + 1).trim();
			List<DCtxt> vNext = new ArrayList<DCtxt>();
			for (DCtxt vNode : aNodes) {
				if (vName.equals("..")) {
					addOnce(vNext, vNode.vParent);
				}
				for (DCtxt vChild : vNode.vChildren) {
					if (vName.equals("*") || vName.equals(vChild.vName)) {
						addOnce(vNext, vChild);
					}
				}
			}
			aNodes = vNext;
		}
		return aNodes;
	}

	private static void addOnce(List<DCtxt> aNodes, DCtxt aNode) {
		if (null != aNode && !aNodes.contains(aNode)) {
			aNodes.add(aNode);
		}
	}
}
