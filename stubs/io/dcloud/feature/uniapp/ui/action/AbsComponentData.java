/*
 * Stand-in for the uni-app runtime: what the page's template gives a component, its attributes.
 */
package io.dcloud.feature.uniapp.ui.action;

import java.util.Map;

public class AbsComponentData {
    private final Attrs mAttrs;

    public AbsComponentData(Map<String, Object> attrs) {
        mAttrs = new Attrs(attrs);
    }

    public Attrs getAttrs() {
        return mAttrs;
    }

    public static class Attrs {
        private final Map<String, Object> mAttr;

        Attrs(Map<String, Object> attr) {
            mAttr = attr;
        }

        public Map<String, Object> getAttr() {
            return mAttr;
        }
    }
}
