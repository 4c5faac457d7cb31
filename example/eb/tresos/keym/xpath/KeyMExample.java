package eb.tresos.keym.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * KeyMExample does the host's part: it builds a small KeyM configuration in the stand-in for the
 * host's API and calls the three XPath functions, printing each call and its result.
 */
public class KeyMExample {

	public static void main(String[] aArgs) throws Exception {
		DCtxt vKeyM = configuration();
		DCtxt vEcuCert = vKeyM.get("KeyMCertificate/EcuCert");
		// the rule reference of EcuCert is the node that the checks run at
		DCtxt vRuleRef = vEcuCert.get("KeyMCertCertificateElementRuleRef/0");
		CurrentContext vContext = new CurrentContext(vRuleRef);

		print("IsCertificateChainDepthOk(EcuCert, 3)",
				XPathFunctions.IsCertificateChainDepthOk(vContext, vEcuCert, 3));
		print("IsCertificateVerificationRuleSetOk(EcuRule)",
				XPathFunctions.IsCertificateVerificationRuleSetOk(vContext, vRuleRef));
		print("GetCertificateVerificationRuleSet(EcuRule)",
				XPathFunctions.GetCertificateVerificationRuleSet(vContext, Collections.singletonList(vRuleRef)));
	}

	/**
	 * Certificates RootCA, InterCA and EcuCert, and rule EcuRule with a condition and rule
	 * SubjectRule, whose condition points into EcuCert.
	 */
	static DCtxt configuration() {
		DCtxt vKeyM = new DCtxt(null, "KeyM");
		DCtxt vCertificates = new DCtxt(vKeyM, "KeyMCertificate");
		DCtxt vInterCA = certificate(vCertificates, "InterCA", certificate(vCertificates, "RootCA", null));
		DCtxt vEcuCert = certificate(vCertificates, "EcuCert", vInterCA);
		DCtxt vConditions = new DCtxt(vKeyM, "KeyMCertificateElementCondition");
		DCtxt vRules = new DCtxt(vKeyM, "KeyMCertificateElementRule");
		DCtxt vSubjectRule = rule(vRules, "SubjectRule", condition(vConditions, "SubjectCondition", vEcuCert));
		DCtxt vEcuRule = rule(vRules, "EcuRule", condition(vConditions, "EcuCondition", vEcuCert), vSubjectRule);
		reference(new DCtxt(vEcuCert, "KeyMCertCertificateElementRuleRef"), "0", vEcuRule);
		return vKeyM;
	}

	/** a certificate with one certificate element; a null aUpper makes it a root certificate */
	static DCtxt certificate(DCtxt aParent, String aName, DCtxt aUpper) {
		DCtxt vCertificate = new DCtxt(aParent, aName);
		reference(vCertificate, "KeyMCertUpperHierarchicalCertRef", null == aUpper ? vCertificate : aUpper);
		new DCtxt(new DCtxt(vCertificate, "KeyMCertificateElement"), "Subject");
		return vCertificate;
	}

	/** a condition on the certificate element of aCertificate, or on none where it is null */
	static DCtxt condition(DCtxt aParent, String aName, DCtxt aCertificate) {
		DCtxt vCondition = new DCtxt(aParent, aName);
		new DCtxt(vCondition, "KeyMCertElementConditionType");
		if (null != aCertificate) {
			reference(vCondition, "KeyMCertificateElementRef", aCertificate.get("KeyMCertificateElement/Subject"));
		}
		return vCondition;
	}

	/** a rule whose argument references point at aArguments, rules and conditions */
	static DCtxt rule(DCtxt aParent, String aName, DCtxt... aArguments) {
		DCtxt vRule = new DCtxt(aParent, aName);
		DCtxt vArguments = new DCtxt(vRule, "KeyMArgumentRef");
		for (DCtxt vArgument : aArguments) {
			reference(vArguments, String.valueOf(vArguments.getChildren().size()), vArgument);
		}
		return vRule;
	}

	static DCtxt reference(DCtxt aParent, String aName, DCtxt aTarget) {
		DCtxt vReference = new DCtxt(aParent, aName);
		vReference.ref.setRef(aTarget);
		return vReference;
	}

	private static void print(String aCall, Object aResult) {
		System.out.println(aCall + " = " + (aResult instanceof List ? names(aResult) : aResult));
	}

	/** the names of a list of nodes */
	static List<String> names(Object aNodes) {
		List<String> vNames = new ArrayList<String>();
		for (Object vNode : (List<?>) aNodes) {
			vNames.add(((DCtxt) vNode).getName());
		}
		return vNames;
	}
}
