/*
 * Holds the user id returned inside a single detail object.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class RegisterBean extends OFBaseBean
{
    public Detail detail;
    public static class Detail
    {
        public String userId;
    }

}
