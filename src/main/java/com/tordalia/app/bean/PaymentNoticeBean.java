/*
 * Adds no fields, so a parsed response carries only what OFBaseBean defines.
 */
package com.tordalia.app.bean;

import com.tordalia.app.net.OFBaseBean;

public class PaymentNoticeBean extends OFBaseBean{
}
