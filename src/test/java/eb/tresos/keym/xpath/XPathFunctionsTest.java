package eb.tresos.keym.xpath;

import static eb.tresos.keym.xpath.KeyMExample.condition;
import static eb.tresos.keym.xpath.KeyMExample.reference;
import static eb.tresos.keym.xpath.KeyMExample.rule;
import static org.junit.Assert.assertEquals;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * 
 * Tests of the XPath functions on the example's configuration, called as the host calls them.
 */
public class XPathFunctionsTest {

	private final DCtxt vKeyM = KeyMExample.configuration();
	private final DCtxt vEcuCert = vKeyM.get("KeyMCertificate/EcuCert");
	private final DCtxt vRules = vKeyM.get("KeyMCertificateElementRule");

	@Test
	public void chainOfThreeCertificatesIsOkWithMaxDepthThree() throws Exception {
		assertEquals(true, chainDepthOk(3));
	}

	@Test
	public void chainLongerThanMaxDepthIsNotOk() throws Exception {
		assertEquals(false, chainDepthOk(2));
		assertEquals(false, chainDepthOk(0));
	}

	@Test
	public void ruleSetWithConditionsOnOwnCertificateIsOk() throws Exception {
		assertEquals(true, ruleSetOk(vRules.get("EcuRule")));
		// two rules that reference the same rule with rule references are no loop
		DCtxt vShared = rule(vRules, "Shared", vRules.get("EcuRule"));
		assertEquals(true, ruleSetOk(rule(vRules, "Both", vShared, rule(vRules, "Other", vShared))));
	}

	@Test
	public void ruleSetWithLoopIsNotOk() throws Exception {
		DCtxt vFirst = rule(vRules, "First");
		reference(vFirst.get("KeyMArgumentRef"), "0", rule(vRules, "Second", vFirst));
		assertEquals(false, ruleSetOk(vFirst));
		// a rule whose argument list is empty counts as a loop
		assertEquals(false, ruleSetOk(rule(vRules, "Outer", rule(vRules, "Empty"))));
	}

	@Test
	public void ruleSetConditionsMustPointIntoOwnCertificate() throws Exception {
		DCtxt vConditions = vKeyM.get("KeyMCertificateElementCondition");
		DCtxt vRootCA = vKeyM.get("KeyMCertificate/RootCA");
		assertEquals(false, ruleSetOk(rule(vRules, "Foreign", condition(vConditions, "RootCondition", vRootCA))));
		// a condition without a certificate element reference is skipped
		assertEquals(true, ruleSetOk(rule(vRules, "Unbound", condition(vConditions, "NoElement", null))));
	}

	@Test
	public void ruleSetHoldsEveryRuleReached() throws Exception {
		assertEquals(Arrays.asList("EcuRule", "SubjectRule"), ruleSet("EcuRule"));
		// a listed rule reached again does not cut short the walk of the rules after it
		rule(vRules, "Other", vRules.get("EcuRule"), rule(vRules, "Deep", rule(vRules, "Leaf",
				vKeyM.get("KeyMCertificateElementCondition/EcuCondition"))));
		assertEquals(Arrays.asList("Deep", "EcuRule", "Leaf", "Other", "SubjectRule"), ruleSet("EcuRule", "Other"));
	}

	@Test
	public void ruleSetHoldsEachRuleOnceAndIsReturnedOnLoop() throws Exception {
		assertEquals(Arrays.asList("EcuRule", "SubjectRule"), ruleSet("EcuRule", "SubjectRule"));
		reference(vRules.get("SubjectRule/KeyMArgumentRef"), "1", vRules.get("EcuRule"));
		assertEquals(Arrays.asList("EcuRule", "SubjectRule"), ruleSet("EcuRule"));
	}

	private Object chainDepthOk(int aMaxDepth) throws Exception {
		return XPathFunctions.IsCertificateChainDepthOk(new CurrentContext(vEcuCert), vEcuCert, aMaxDepth);
	}

	/** a new reference from EcuCert to aRule: the node that the host's checks run at */
	private DCtxt ruleRef(DCtxt aRule) {
		return reference(vEcuCert.get("KeyMCertCertificateElementRuleRef"), aRule.getName(), aRule);
	}

	/** checks the rule set of aRule, referenced from EcuCert as the host does */
	private Object ruleSetOk(DCtxt aRule) throws Exception {
		DCtxt vRuleRef = ruleRef(aRule);
		return XPathFunctions.IsCertificateVerificationRuleSetOk(new CurrentContext(vRuleRef), vRuleRef);
	}

	/** the names of the rules that the rule set of aRules holds, sorted */
	private List<String> ruleSet(String... aRules) throws Exception {
		List<DCtxt> vRuleRefs = new ArrayList<DCtxt>();
		for (String vRule : aRules) {
			vRuleRefs.add(ruleRef(vRules.get(vRule)));
		}
		List<String> vNames = KeyMExample.names(XPathFunctions.GetCertificateVerificationRuleSet(
				new CurrentContext(vRuleRefs.get(0)), vRuleRefs));
		Collections.sort(vNames);
		return vNames;
	}
}
