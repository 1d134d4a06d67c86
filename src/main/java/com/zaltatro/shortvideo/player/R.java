package com.zaltatro.shortvideo.player;

public final class R {
   private R() {}

   public static final class string {
       public static final int app_name = 0x7f10005e;
       public static final int external_memory_size_warming = 0x7f1000f5;
       private string() {}
   }
}
