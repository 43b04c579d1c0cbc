package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;
import java.util.List;

/** The product parameters of a fabric or auto-parts industry. */
public class FabricAndAutoPartsCode {

    public static class FabricAndAutoParts {
        /** paramValue is the JSON key of the parameter (e.g. fabricWidth); valueType "required" or "". */
        public String paramName, paramValue, valueType, placeHolder;
    }

    public String industryCode;
    public List<FabricAndAutoParts> fabricAutoparts = new ArrayList<FabricAndAutoParts>();

    /** The display name of a parameter key; "" when the set has no such key. */
    public String getParamName(String paramValue) {
        for (FabricAndAutoParts p : fabricAutoparts) {
            if (p.paramValue.equals(paramValue)) {
                return p.paramName;
            }
        }
        return "";
    }
}
