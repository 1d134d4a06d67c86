package com.zaltatro.common.permission;

public interface Action {
}
