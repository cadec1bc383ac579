/*
 * Parses a status object from a JSON reply into final fields for code, severity and text, plus a
 * list of nested statuses. A null object yields code -1 with null severity and text; a missing
 * code also becomes -1. The nested "substatus" may be an array or a single object, and each entry
 * is parsed recursively by this same constructor.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import com.galtatec.Library.Utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Status  {
    public final int code;
    public final String sev;
    public final String text;
    public final ArrayList<Status> subStatus = new ArrayList<>();

    public Status(JSONObject jStatus) {
        if (jStatus == null) {
            code = -1;
            sev = null;
            text = null;
            return;
        }

        code = jStatus.optInt("code", -1);
        sev = jStatus.optString("sev", null);
        String tempText =  jStatus.optString("text", null);
        if (tempText == null) {
            JSONArray textArray = jStatus.optJSONArray("text");
            if (textArray != null) {
                boolean isFirst = true;

                StringBuilder builder = new StringBuilder();
                for (int i=0; i<textArray.length(); i++) {
                    String textPart = textArray.optString(i);

                    if (StringUtil.isGoodString(textPart)) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            builder.append(", ");
                        }

                        builder.append(textPart);
                    }
                }

                tempText = builder.toString();
            }
        }
        text = jStatus.optString("text", null);

        JSONArray jSubStatusArray = jStatus.optJSONArray("substatus");

        if (jSubStatusArray != null) {
            // optJSONObject returns null for an entry that is not an object, and new Status(null)
            // turns it into a code -1 placeholder. The list therefore keeps one entry per array
            // slot.
            for (int i = 0; i< jSubStatusArray.length(); i++) {
                JSONObject jSubStatus = jSubStatusArray.optJSONObject(i);
                subStatus.add(new Status(jSubStatus));
            }
        } else {
            // Used when substatus is not an array: a single object becomes a one-element list, and
            // anything else leaves the list empty.
            JSONObject jSubStatus = jStatus.optJSONObject("substatus");
            if (jSubStatus != null) {
                subStatus.add(new Status(jSubStatus));
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Status{")
                .append("code=").append(code)
                .append('\'')
                .append(", text='").append(text).append('\'');

        if (subStatus.size() > 0) {
            builder.append(", substatus='[")
                    .append(subStatus.get(0).toString());

            if (subStatus.size() > 1) {
                for (int i = 1; i < subStatus.size(); i++) {
                    builder.append(",").append(subStatus.get(i).toString());
                }
            }
            builder.append('\'').append("]");
        }

        builder.append('}');
        // The returned string covers only code, severity and text. For example, code 200, sev
        // "info" and text "ok" give Status{code=200, sev='info', text='ok'}.
        return "Status{" +
                "code=" + code +
                ", sev='" + sev + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
