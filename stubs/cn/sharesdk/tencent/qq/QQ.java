/* Stand-in for ShareSDK (cn.sharesdk.tencent.qq.QQ): the QQ share platform. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The QQ platform (see Platform).
 */
public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
