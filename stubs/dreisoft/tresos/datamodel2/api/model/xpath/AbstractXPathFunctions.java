/*
 * Stand-in for the host's API, not the host's code: the conversions between XPath values and
 * the plug-in's Java values.
 */
package dreisoft.tresos.datamodel2.api.model.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractXPathFunctions {

	/** a node, or the first node of a node-set */
	protected static DCtxt toDCtxt(Object aValue) {
		return (DCtxt) (aValue instanceof List ? ((List<?>) aValue).get(0) : aValue);
	}

	/** a node or a node-set as a list of nodes */
	@SuppressWarnings("unchecked")
	protected static List<DCtxt> toDCtxts(CurrentContext aContext, Object aValue) {
		return aValue instanceof List ? new ArrayList<DCtxt>((List<DCtxt>) aValue)
				: Collections.singletonList((DCtxt) aValue);
	}

	/** an XPath number as a whole number */
	protected static long toInt(Object aValue) {
		return ((Number) aValue).longValue();
	}

	/** the value as the host takes it: a Boolean, or a list of nodes */
	protected static Object getReturnValue(CurrentContext aContext, Object aValue) {
		return aValue;
	}
}
