package com.zaltatro.framework.luban;

public class Luban {
}
