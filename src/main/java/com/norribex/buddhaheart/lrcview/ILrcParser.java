package com.norribex.buddhaheart.lrcview;

import java.util.List;

/**
 * 歌词转换接口
 */
public interface ILrcParser {
    /**
     * 该接口的实现类必须重写该方法
     * @param lrcText 读取的歌词文件内容转换成的字符串。
     * @return 歌词行列表
     */
    List<LrcRow> getLrcRows(String lrcText);

}
