package eb.tresos.keym.xpath;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Internal class to store information about rulesets.  
 */
class CRuleSetInfo {
	
	//variables
	private Boolean vRuleSetHasLoop = false;
	/**
	 * Holds rules whose references lead only to conditions. Adding such a rule again changes
	 * nothing and does not count as a loop.
	 */
	private Set<DCtxt> vRuleSetConds = new HashSet<DCtxt>();
	/**
	 * Holds rules that reference other rules.
	 */
	private Set<DCtxt> vRuleSetMixed = new HashSet<DCtxt>();
	private Set<DCtxt> vConditions = new HashSet<DCtxt>();
	/**
	 * Holds the rules on the path of the walk, from its root to the rule being walked. A rule
	 * that is added again while it is in this set counts as a loop.
	 */
	private Set<DCtxt> vRulesInWalk = new HashSet<DCtxt>();
	
	//constructors
	public CRuleSetInfo(){}
	
	//methods
	
	public void addRule(DCtxt aRule){
		int vNrConds = 0;
		int vNrRules = 0;
		
		//before adding the rule, it should not already be on the path of the walk.
		//otherwise, this signals a loop. Because loops are bad, we set the loop flag and do not change the set anymore.
		if(vRulesInWalk.contains(aRule)){
			// The flag is never cleared, so a single loop marks the whole collected set.
			vRuleSetHasLoop = true;
			return;
		}
		else{
			//add the rule.
			vRulesInWalk.add(aRule);
			List<DCtxt> vConds = aRule.xpath.getAll("node:refs(./KeyMArgumentRef/*)/KeyMCertElementConditionType/..");
			List<DCtxt> vRules = aRule.xpath.getAll("node:refs(./KeyMArgumentRef/*)/KeyMArgumentRef/..");
			if(null != vConds){
				vNrConds = vConds.size();
			}
			if(null != vRules){
				vNrRules = vRules.size();
			}
			
			// Null query results count as zero. A rule with neither conditions nor rule references
			// is flagged as a loop and stored in no set.
			if((0!=vNrConds)&&(0==vNrRules)){
				//only conditions in this rule
				vRuleSetConds.add(aRule);
			}
			else if((0!=vNrConds)&&(0!=vNrRules)){
				//both, conditions and rules.
				vRuleSetMixed.add(aRule);
			}
			else if((0==vNrConds)&&(0!=vNrRules)){
				//only rules in this rule
				vRuleSetMixed.add(aRule);
			}
			else{
				//(0==vNrConds)&&(0==vNrRules)
				//empty rule, this is a loop
				vRuleSetHasLoop = true;
			}			
		}
	}
	
	/**
	 * Takes aRule off the path of the walk once its references are walked.
	 */
	public void leaveRule(DCtxt aRule){
		vRulesInWalk.remove(aRule);
	}
	
	public void addCondition(DCtxt aCondition){
		vConditions.add(aCondition);
	}
		
	public Boolean getRuleSetHasLoop(){
		return vRuleSetHasLoop;
	}
	
	public Set<DCtxt> getRuleSetConds(){
		return vRuleSetConds;
	}
	
	public Set<DCtxt> getRuleSetMixed(){
		return vRuleSetMixed;
	}
	
	public Set<DCtxt> getConditions(){
		return vConditions;
	}
}
