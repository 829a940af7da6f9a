/*
 * Records a visit to a stored bookmark and sends the browser to its saved URL. render checks that
 * the Id parameter is numeric, then raises the access count and timestamp, recomputes the expiry
 * timestamp and commits. It then reads the URL and sends a redirect. Problems are added to the
 * request's message list instead of being thrown.
 */
package com.ibm.dmh.ui.custom.detailview;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.Utils;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the following URL:
 * <blockquote>
 * <code>http://localhost:9081/dm4b/Distributor?Op=DetailView&Name=Bookmark&Id=<i>bmId</i> </code><br>
 * </blockquote>
 * <p>
 * This will redirect to the actual URL stored in the DMH_BOOKMARK.URL database column where its BM_ID
 * column is equal to the <code>bmId</code> identifier.
 */
public class BookmarkDetailView extends IDetailView {

    public BookmarkDetailView(DetailViewConfig dvc) {
        super(dvc);
    }

    public void render(HttpServletRequest req, HttpServletResponse res) throws WsaaException {
        
        Statement st = null;
        ResultSet rs = null;
        String DMH = DbAdmin.getSchemaName();
        String id = StringUtils.getString(req.getParameter("Id"), "");
        
        // A non-numeric Id ends the request with a message and no redirect, before the Id is
        // concatenated into any SQL.
        if (!StringUtils.isNumeric(id)) {
            Utils.addMessage(req, MsgMgr.dmh5297e("Must be numeric.", "Id", id));
            return;
        }
        
        String sql = null;
        try {
            st = DbAdmin.getStatement();
            sql = "update " + DMH + ".DMH_BOOKMARK " +
                  "set ACCESSED_TIMESTAMP=current timestamp, ACCESSED_COUNT=ACCESSED_COUNT+1 " +
                  "where BM_ID=" + id;
            st.executeUpdate(sql);
            // Must run after the access update: EXPIRE_METHOD 2 adds EXPIRE_TIME days to the
            // ACCESSED_TIMESTAMP just written. With EXPIRE_TIME 30, the bookmark then expires 30
            // days after this visit. Method 1 counts from creation, and any other value clears the
            // expiry.
            sql = "update " + DMH + ".DMH_BOOKMARK " +
                  "set EXPIRE_TIMESTAMP=(case " +
                          "when EXPIRE_METHOD = 1 then (CREATE_TIMESTAMP + EXPIRE_TIME day) " +
                          "when EXPIRE_METHOD = 2 then (ACCESSED_TIMESTAMP + EXPIRE_TIME day) " +
                          "else null " +
                      "end) where BM_ID=" + id;
            st.executeUpdate(sql);
            // The updates are committed before the lookup, so the visit is recorded even if
            // reading the URL or redirecting fails afterwards.
            DbAdmin.doCommit();
            
            sql = "select URL from " + DMH + ".DMH_BOOKMARK where BM_ID=" + id;
            rs = st.executeQuery(sql);
            // No matching row means the Id is unknown; the updates above matched nothing either,
            // and no redirect is sent.
            if (!rs.next()) {
                Utils.addMessage(req, MsgMgr.dmh5297e("Must be a valid Bookmark id.", "Id", id));
                return;
            }
            String url = rs.getString(1);
            rs.close();
            
            res.sendRedirect(url);
        }
        catch (SQLException e) {
            Utils.addMessage(req, MsgMgr.dmh5355e(sql));
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            Utils.addMessage(req, MsgMgr.dmh5361e(e.getMessage(), "Bookmark"));
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        finally {
            DbAdmin.close(st);
        }
    }

}
