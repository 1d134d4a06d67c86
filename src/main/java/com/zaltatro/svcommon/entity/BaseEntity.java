/*
 * Declares no members, so implementing it gives only a shared type.
 */
package com.zaltatro.svcommon.entity;

public interface BaseEntity {
}
