package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 数据库实体的基类：xUtils 把字段 id 当作自增主键，保存后由数据库填入。
 */
public class BaseEntity implements Serializable {
	/** 主键（自增） */
	private int id;

	public BaseEntity() {
	}

	public int getId() {
		return id;
	}
}
