/*
 * Serializable record used both for product data from the list and for the per-row selection
 * (chosen style, quantity, tick state) that BeadsListAdapter builds.
 */
package com.norribex.ptx.wisdombeads.adapter;

import java.io.Serializable;

/**
 * 说明:佛珠列表bean类
 */
public class BeadsListInfo implements Serializable {
    public String goodsAttUrl;//商品图片地址
    public String goodsName;//商品名称
    public String goodsDesc;//商品描述
    public float salePrice;//价格
    public String unitName;
    public String[] strGoodsStyle;
    public boolean isChechBox;
    public String seleteStyle;//所选商品的类型
    public int beadNumber;
    public int goodsID;
    public float discountRate;
}
