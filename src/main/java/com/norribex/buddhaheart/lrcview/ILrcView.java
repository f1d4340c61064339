/*
 * Declares what a lyrics view offers: initialising, resetting, loading rows, scaling text and
 * seeking to a progress value.
 */
package com.norribex.buddhaheart.lrcview;

import java.util.List;

public interface ILrcView {

    void   reset();
    void   seekTo(int progress, boolean fromSeekBar, boolean fromUser);
    void   setLrcScalingFactor(float lrcScalingFactor);
    void   setLrcRows(List<LrcRow> lrcRows);
    void   init();
}
