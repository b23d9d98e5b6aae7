/*
 * Holds string constants for purchasable items. SKU_1 to SKU_14 name the products, and
 * PRODUCT_ID_1 to PRODUCT_ID_14 give their payment type codes, paired by the shared number.
 */
package com.game.sdk;

/**
 * The IDs are not consecutive. Pairs 1 to 6 use 1 to 6, pair 7 uses 8, pairs 8 to 13 use 101 to
 * 106, and pair 14 uses 108. Look values up by constant rather than deriving them from the index.
 */
public class PayProductIdParams
{
	/** SKU */
	public final static String SKU_1 = "60diamond";
	/** SKU */
	public final static String SKU_2 = "300diamond";
	/** SKU */
	public final static String SKU_3 = "980diamond";
	/** SKU */
	public final static String SKU_4 = "1980diamond";
	/** SKU */
	public final static String SKU_5 = "3180diamond";
	/** SKU */
	public final static String SKU_6 = "5980diamond";
	/** SKU，月卡 */
	public final static String SKU_7 = "monthcard00";
	/** SKU，mycard */
	public final static String SKU_8 = "300mycard";
	/** SKU，mycard */
	public final static String SKU_9 = "600mycard";
	/** SKU，mycard */
	public final static String SKU_10 = "1000mycard";
	/** SKU，mycard */
	public final static String SKU_11 = "2000mycard";
	/** SKU，mycard */
	public final static String SKU_12 = "4000mycard";
	/** SKU，mycard */
	public final static String SKU_13 = "10000mycard";
	/** SKU，mycard月卡 */
	public final static String SKU_14 = "monthcardmycard";
	
	/** 支付类型 */
	public static final String PRODUCT_ID_1 = "1";
	/** 支付类型 */
	public static final String PRODUCT_ID_2 = "2";
	/** 支付类型 */
	public static final String PRODUCT_ID_3 = "3";
	/** 支付类型 */
	public static final String PRODUCT_ID_4 = "4";
	/** 支付类型 */
	public static final String PRODUCT_ID_5 = "5";
	/** 支付类型 */
	public static final String PRODUCT_ID_6 = "6";
	/** 月卡支付类型 */
	public static final String PRODUCT_ID_7 = "8";
	/** Mycard的支付类型 */
	public static final String PRODUCT_ID_8 = "101";
	/** Mycard的支付类型 */
	public static final String PRODUCT_ID_9 = "102";
	/** Mycard的支付类型 */
	public static final String PRODUCT_ID_10 = "103";
	/** Mycard的支付类型 */
	public static final String PRODUCT_ID_11 = "104";
	/** Mycard的支付类型 */
	public static final String PRODUCT_ID_12 = "105";
	/** Mycard的支付类型 */
	public static final String PRODUCT_ID_13 = "106";
	/** Mycard的月卡支付类型 */
	public static final String PRODUCT_ID_14 = "108";
}
