/*
 * Holds a list of Comment under the field name cmntlist, which the accessors mirror as getCmntlist
 * and setCmntlist.
 */
package com.zennerix.spider.deal.model.sina;

import java.util.List;

public class SinaResult {

    /**
     * Package-private, so classes in this package can read or replace the list directly without
     * the setter.
     */
    List<Comment> cmntlist;

    public List<Comment> getCmntlist() {
        return cmntlist;
    }

    public void setCmntlist(List<Comment> cmntlist) {
        this.cmntlist = cmntlist;
    }

    @Override
    public String toString() {
        return "SinaResult{" +
                "cmntlist=" + cmntlist +
                '}';
    }
}
