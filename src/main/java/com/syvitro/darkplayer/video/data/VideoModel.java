/*
 * An immutable value: Lombok makes one constructor taking path, size and duration in field order,
 * plus getters but no setters.
 */
package com.syvitro.darkplayer.video.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One video of the list: its path, size in bytes and duration in milliseconds, as MediaStore gives them.
 */
@Getter
@AllArgsConstructor
public class VideoModel {
    private String strVideoPath;
    private String strSize;
    private String strDuration;
}
