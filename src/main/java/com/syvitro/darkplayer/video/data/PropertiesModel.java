/*
 * Holds five display strings, with Lombok's @Data generating the getters that
 * MediaFilePropertiesDialog reads and the setters a caller fills them with.
 */
package com.syvitro.darkplayer.video.data;

import lombok.Data;

/**
 * The values that the properties dialog shows for one video.
 */
@Data
public class PropertiesModel {
    private String fileName;
    private String location;
    private String resolution;
    private String duration;
    private String size;
}
