/*
 * Plain data holder for a published short video's fields, typed as a BaseEntity.
 */
package com.zaltatro.publish.entity;

import com.zaltatro.svcommon.entity.BaseEntity;

public class PublishSvEntity implements BaseEntity {
    public Object data;
    public String title;
    public String id;
    public String nick_name;
    public String list_cover;
    public int status;
}
