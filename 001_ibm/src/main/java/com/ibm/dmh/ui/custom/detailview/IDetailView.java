/*
 * Abstract base for detail views: each keeps the DetailViewConfig it was built with in dvc and
 * implements render to answer one request.
 */
package com.ibm.dmh.ui.custom.detailview;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DetailViewConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IDetailView {
    
    protected DetailViewConfig dvc;
    
    public IDetailView(DetailViewConfig dvc) {
        this.dvc = dvc;
    }

    public abstract void render(HttpServletRequest req, HttpServletResponse res) throws WsaaException;

}
