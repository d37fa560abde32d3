// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core;

import org.json.JSONException;
import org.json.JSONObject;

/** Where on the document a signature goes: after a keyword, or in a rectangle. */
public class SignRule {
    final SignRuleType type;
    private KWRule kwRule;
    private XYZRule xyzRule;

    private SignRule(SignRuleType type) {
        this.type = type;
    }

    public static SignRule getInstance(SignRuleType type) {
        return new SignRule(type);
    }

    public void setKWRule(KWRule rule) {
        kwRule = rule;
    }

    public void setXYZRule(XYZRule rule) {
        xyzRule = rule;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("type", type.name());
        if (kwRule != null) {
            json.put("keyword", kwRule.keyword).put("offset", kwRule.offset).put("width", kwRule.width)
                    .put("height", kwRule.height).put("match", kwRule.match);
        }
        if (xyzRule != null) {
            json.put("left", xyzRule.left).put("top", xyzRule.top).put("right", xyzRule.right)
                    .put("bottom", xyzRule.bottom).put("page", xyzRule.page).put("unit", xyzRule.unit);
        }
        return json;
    }

    public enum SignRuleType {
        TYPE_KEY_WORD, TYPE_XYZ
    }

    public static class KWRule {
        final String keyword;
        final int offset;
        final int width;
        final int height;
        final int match;

        /** Keyword, gap beside it, signature width, height, and which match of the keyword (from 1). */
        public KWRule(String keyword, int offset, int width, int height, int match) {
            this.keyword = keyword;
            this.offset = offset;
            this.width = width;
            this.height = height;
            this.match = match;
        }
    }

    public static class XYZRule {
        final float left;
        final float top;
        final float right;
        final float bottom;
        final int page;
        final String unit;

        public XYZRule(float left, float top, float right, float bottom, int page, String unit) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.page = page;
            this.unit = unit;
        }
    }
}
