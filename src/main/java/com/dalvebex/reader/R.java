package com.dalvebex.reader;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int BUILD_TYPE = 2131886081;

    private string() {
    }
  }
}
