package au.com.welvavan.evie.Core;

/**
 * One entry of a template's layout: what to show (code), how (kind) and with which parameter.
 */
public class TemplateItem {

    public int code;
    public int kind;
    /**
     * What param means depends on kind: a value index of the module, or a template id.
     */
    public int param;
}
