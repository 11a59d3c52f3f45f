/*
 * Holds compile-time flags and store link constants. ACTIVE_MARKET_URL is fixed to the Google
 * entry, so changing the store means editing that one line.
 */
package com.dalbedor.data;

public class Config {
	public static final boolean DEBUG = false;

    public static final boolean IS_DEMO = false;
    
    public static final String MARKET_URL_GOOGLE = "market://details?id=com.dalbedor";
    
    public static final String MARKET_URL_TSTORE = "http://www.tstore.co.kr/userpoc/game/viewProduct.omp?insDpCatNo=DP05006&insProdId=0000129160&prodGrdCd=PD004401&t_top=DP000505";
    
    public static final String ACTIVE_MARKET_URL = MARKET_URL_GOOGLE;
    
}
