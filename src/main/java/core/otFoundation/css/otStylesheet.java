/*
 * Collects CSS rules in the order they were added and indexes them by selector. AddRule writes to
 * both structures. ToOTString reads the list, while GetRuleWithSelector reads the map.
 */
package core.otFoundation.css;

import core.otFoundation.logging.otLogger;

import unnamed.DefaultValueMap;
import unnamed.ComparableObject;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.TypedList;

public class otStylesheet extends ComparableObject {

    protected TypedList<otCSSRule> mRules;
    protected DefaultValueMap<OTString, otCSSRule> mRuleDict;


    public static OTString GetFontSelector()
    {
        return OTString.fromString("body");
    }

    public static OTString GetBodySelector()
    {
        return OTString.fromString("body article");
    }

    public otStylesheet()
    {
        mRules = new TypedList<otCSSRule>(otCSSRule.class);
        mRuleDict = new DefaultValueMap<OTString, otCSSRule>(otCSSRule.class);
    }

    public void AddRule(otCSSRule rule)
    {
        // Every call appends, so adding two rules with the same selector emits both in the text.
        // Only the later one is found by selector lookup.
        mRules.Append(rule);

        //If this rule has already been added, we'll log a warning and continue.
        otCSSRule replacement = mRuleDict.get(rule.GetSelector());
        // The warning fires only when the rule being replaced already had at least one property.
        if(replacement != null && replacement.GetNumberOfProperties() > 0)
        {
            otLogger.Instance().LogWarning(String.format("Replacing CSS rule: %s", replacement.ToOTString().value));
            otLogger.Instance().LogWarning(String.format("With rule: %s", rule.ToOTString().value));
        }

        mRuleDict.put2(rule.GetSelector(), rule);

    }

    @Override
    public OTString ToOTString()
    {
        MutableString buffer = new MutableString();

        // Rules are rendered in insertion order, each followed by a blank line.
        for(otCSSRule rule : mRules)
        {
            buffer.appendOtString(rule.ToOTString());
            buffer.appendString("\n\n");
        }

        return buffer.ToOTString();
    }

    /**
     * Returns the most recently added rule for the selector.
     */
    public otCSSRule GetRuleWithSelector(OTString selector)
    {
        return mRuleDict.get(selector);
    }

    public otCSSRule GetRuleWithSelector(String selector)
    {
        return GetRuleWithSelector(new OTString(selector));
    }
}
