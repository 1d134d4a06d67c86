package com.zaltatro.android.player;

public class PlayerFacade {
}
