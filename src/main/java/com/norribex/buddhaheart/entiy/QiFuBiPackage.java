package com.norribex.buddhaheart.entiy;

/**
 * 祈福币信息
 */
public class QiFuBiPackage {
	public String packageCode; // 包类型
	public String isUsed; // 是否有效
	public int payNorribexPoint; // 需要功德点
	public int purchaseGoodsQty; // 购买数量
	public int donateGoodsQty; // 赠送数量
	public String remark; // 备注

	public QiFuBiPackage() {
	}

	/**
	 * isUsed is a string flag, not a boolean. Points and quantities are stored without any range
	 * check.
	 */
	public QiFuBiPackage(String pPackageCode, String pIsUsed,
			int pPayNorribexPoint, int pPurchaseGoodsQty, int pDonateGoodsQty,
			String pRemark) {
		super();
		packageCode = pPackageCode;
		isUsed = pIsUsed;
		payNorribexPoint = pPayNorribexPoint;
		purchaseGoodsQty = pPurchaseGoodsQty;
		donateGoodsQty = pDonateGoodsQty;
		remark = pRemark;
	}

}
