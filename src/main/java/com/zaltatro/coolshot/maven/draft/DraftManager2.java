package com.zaltatro.coolshot.maven.draft;

public class DraftManager2 {
}
