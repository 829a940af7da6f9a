/*
 * Builds a request for the category and package types, tied to a base string. Each type added is
 * marked in the inherited parameters table, and a down depth can be stored with it.
 */
package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.ViewMsgConst;

public class PositionRequest extends Request {
    private String base;

    public PositionRequest(String analyzer, int recLimit, String base) throws RequestException {
        super(analyzer, recLimit);
        // A null base or one shorter than two characters, such as "a", is rejected before any
        // field is set.
        if (base == null || base.length() < 2)
            throw new RequestException(ViewMsgConst.NOT_LEGAL_BASE,
                    "PositionRequest.Constructor - RUNTIME_BASE_NOT_LEGAL");
        this.base = base;
    }

    public void addRequest(int type) throws RequestException {
        // only the types 4 and 3 are position requests
        if (type != CATEGORY && type != PACKAGE)
            throw new RequestException(ViewMsgConst.NOT_LEGAL_POSITION_TYPE, "PositionRequest.Constructor - RUNTIME_REQUEST_TYPE_NOT_LEGAL");
        parameters[type][STATE] = YES;
    }

    public void addRequestDown(int type, int down) throws RequestException {
        addRequest(type);

        // addRequest runs first, so an unknown type is rejected before the depth is checked. A
        // depth of -1 means no limit and becomes INFINITY; values from 0 up to INFINITY are stored
        // as given.
        if (down < -1 || down > INFINITY)
            throw new RequestException(ViewMsgConst.NOT_LEGAL_DOWN_DIRECTION_PARAM, "PositionRequest.Constructor - RUNTIME_PARAMETER_NOT_LEGAL");
        if (down == -1)
            down = INFINITY;
        parameters[type][DOWN] = down;
    }

    public String getBase() {
        return base;
    }
}
