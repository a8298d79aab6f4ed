/*
 * Holds new-message counts as a list of integers plus a total, with toString overrides that print
 * both.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

import java.util.List;

public class GetNewMsgCountBean extends OFBaseBean {
	public Detail detail;

	public static class Detail {
		@Override
		public String toString() {
			return "Detail{" +
					"count=" + count +
					", allCount=" + allCount +
					'}';
		}

		public List<Integer> count;
		public int allCount;
	}

    /**
     * Prints "detail=null" when no detail was parsed, because string concatenation turns a null
     * reference into "null".
     */
    @Override
    public String toString() {
        return "GetNewMsgCountBean{" +
                "detail=" + detail +
                '}';
    }
}
