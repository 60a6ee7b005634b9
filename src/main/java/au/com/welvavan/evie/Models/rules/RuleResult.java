package au.com.welvavan.evie.Models.rules;

/**
 * The outcome of one rule line, as ModuleFilter.evaluateCondition reports it.
 */
public enum RuleResult {
    EQUALIF, NOTEQUALIF, ENDIF, HIDE, SHOW, RETURN, GOTOPAGE
}
