package com.tordalia.app.iappay;

/**
 * 商户配置信息
 */
public final class PartnerConfig {

	/**
	 * 应用标识,由爱贝快付平台提供
	 */
	public static final String APPID = "YOUR_APP_ID";
	
    /**
     * 商户私钥
     */
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    /**
     * 爱贝快付公钥，由爱贝快付平台提供
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCA6XO4/1CD2bAEES3D9DnuOw6g7oblNQryGKwP0r8S9GMexwqUkiY1hrdn3wQMJCQUHGKQ+3pZ/NBfYscDHrDsHZ2V9r4gdf2sdwp6DqzQG3KZ3yvqx56x0qDQMpTUHuAZwjAhVGw81YFGgcACmk1QdSV6xB7xwtOC/qMyJD55uwIDAQAB";
    
}
