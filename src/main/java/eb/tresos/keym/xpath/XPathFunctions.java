package eb.tresos.keym.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.AbstractXPathFunctions;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;
import dreisoft.tresos.lib2.api.log.APIInvalidOperationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 
 * XPathFunctions Class which contains methods called by XPath Functions<br>
 */
public class XPathFunctions extends AbstractXPathFunctions{

	/**
	 * IsCertificateChainDepthOk Method checks if the root certificate of a certificate chain has been reached and 
	 * if no certificate chain is longer than the maximum depth specified.
	 * 
	 * @param aContext xpath context
	 * @param aCertificate pointer to certificate from which the chain shall be checked
	 * @param aMaxDepth maximum depth that is allowed 
	 * @return true if root certificate has been reached and maximum depth has not been exceeded, false otherwise
	 * @throws APIInvalidOperationException
	 */
	public static Object IsCertificateChainDepthOk(
			CurrentContext aContext, Object aCertificate, Object aMaxDepth)
			throws APIInvalidOperationException {
		
		DCtxt vCertificate = toDCtxt(aCertificate);
		int vMaxDepth =(int) toInt(aMaxDepth);
		boolean vResult = false;
		
		// At most vMaxDepth certificates are inspected, counting the root. A chain of leaf,
		// intermediate and root needs a vMaxDepth of 3, and a value of 0 or less always gives
		// false.
		for (int i = 0; i < vMaxDepth; ++i)
		{
			// the root certificate references itself as upper certificate
			DCtxt vCertificateUpper = vCertificate.get("KeyM: KeyMCertUpperHierarchicalCertRef").ref.getRef();
			// Certificates are compared by path, not by object identity.
			if (Objects.equals(vCertificateUpper.getPath(), vCertificate.getPath()))
			{
				vResult = true;
				break;
			}					
			vCertificate = vCertificateUpper;
		}
		return getReturnValue(aContext, vResult);
	}
	
	/**
	 * IsCertificateVerificationRuleSetOk Method checks if the specified rule set is ok.
	 * 
	 * @param aContext xpath context
	 * @param aRuleRef pointer to verification rule (root of rule set)
	 * @return true if verification rule set is ok, false otherwise
	 * @throws APIInvalidOperationException
	 */
	public static Object IsCertificateVerificationRuleSetOk(
			CurrentContext aContext, Object aRuleRef)
			throws APIInvalidOperationException {

		DCtxt vRule = toDCtxt(aRuleRef).ref.getRef();
		Boolean vRuleSetHasLoop = false;
		Boolean vHasWrongCertRef = false;
		Set<DCtxt> vConditions = new HashSet<DCtxt>();
		CRuleSetInfo vRuleSetInfo = new CRuleSetInfo();
		// Referenced certificate elements must sit under the certificate two levels above the
		// context node, matched by name.
		String parentCertificateName = aContext.getDCtxt().get("../..").getName();
		// Registering the root first lets the walk detect a cycle that leads back to it.
		vRuleSetInfo.addRule(vRule);

		// inspect rule set
		vRuleSetInfo = WalkRules(vRule, vRuleSetInfo, false);

		// handle rule set info
		vRuleSetHasLoop = vRuleSetInfo.getRuleSetHasLoop();
		vConditions = vRuleSetInfo.getConditions();

		// inspect rule set for cert elements reference not pointing to its parent certificate
		for (DCtxt cond : vConditions) {
			// Conditions without a certificate element reference are skipped.
			if (cond.isExisting("KeyMCertificateElementRef")) {
				if (!parentCertificateName.equals(cond.get(
						"KeyMCertificateElementRef").ref.getRef().get("../..").getName())) {
					vHasWrongCertRef = true;
					break;
				}
			}
		}

		return getReturnValue(aContext, !vRuleSetHasLoop && !vHasWrongCertRef);
	}
	
	/**
	 * GetCertificateVerificationRuleSet Method returns a set of rules referenced by the multi reference aRuleRefs. 
	 * All rules referenced by any rule of the reference list are also part of the set.
	 * 
	 * @param aContext xpath context
	 * @param aRuleRefs multi reference to rules that shall be verified
	 * @return reference list to a set of rules referenced by the multi reference aRuleRefs
	 * @throws APIInvalidOperationException
	 */	
	public static Object GetCertificateVerificationRuleSet(

			CurrentContext aContext, Object aRuleRefs)
					throws APIInvalidOperationException {
		List<DCtxt> vRules = toDCtxts(aContext, aRuleRefs);
		Iterator<DCtxt> vItr = vRules.iterator();
		Set<DCtxt> vRuleSet = new HashSet<DCtxt>();
		// One info object is shared by all listed references. A rule reached from several entries
		// appears once, and a rule that is met again on its own walk sets the loop flag.
		CRuleSetInfo vRuleSetInfo = new CRuleSetInfo();
		
		while (vItr.hasNext()) {

			// vRule is reference to rule or some rule.
			DCtxt vRule = vItr.next().ref.getRef();
			vRuleSetInfo.addRule(vRule);

			// inspect rule set, stop walking if a loop was already found
			vRuleSetInfo = WalkRules(vRule, vRuleSetInfo,
					vRuleSetInfo.getRuleSetHasLoop());
		}

		// treat condition and rule list, and loops
		vRuleSet.addAll(vRuleSetInfo.getRuleSetConds());
		// Only rules are returned, never leaf conditions, and their order follows the hash set. A
		// loop only cuts the walk short, so a result is still returned.
		vRuleSet.addAll(vRuleSetInfo.getRuleSetMixed());
		return getReturnValue(aContext, new ArrayList<DCtxt>(vRuleSet));
	}
	
	/**
	 * WalkRules collects all rules of a rule set. 
	 * 
	 * @param aRule DCtxt of a rule / root of rule set
	 * @param aRuleSetInfo an instance of CRuleSetInfo to collect information
	 * @param aStopOnLoop stop processing on finding a loop
	 * @return CRuleSetInfo to collect information
	 * @throws APIInvalidOperationException
	 */	
	private static CRuleSetInfo WalkRules(DCtxt aRule,
			CRuleSetInfo aRuleSetInfo, Boolean aStopOnLoop)
					throws APIInvalidOperationException {
		Iterator<DCtxt> vItr = aRule.get("KeyM: KeyMArgumentRef").getChildren()
				.iterator();
		while (vItr.hasNext()) {
			// This early return ends recursion around a cycle. addRule returns early for a rule
			// already on the path of the walk, but the walk still recurses into it with the flag set.
			if (aRuleSetInfo.getRuleSetHasLoop() && aStopOnLoop) {
				return aRuleSetInfo;
			}
			DCtxt vRule = vItr.next().ref.getRef();
			// Anything carrying its own argument references is walked as a rule, and everything
			// else is a leaf condition.
			if (vRule.isExisting("KeyMArgumentRef")) {
				aRuleSetInfo.addRule(vRule);

				// inspect rule set, stop walking if a loop was already found
				aRuleSetInfo = WalkRules(vRule, aRuleSetInfo, aRuleSetInfo.getRuleSetHasLoop());
			} else {
				// condition, treat it as leaf.
				aRuleSetInfo.addCondition(vRule);
			}
		}
		aRuleSetInfo.leaveRule(aRule);
		return aRuleSetInfo;
	}
}
