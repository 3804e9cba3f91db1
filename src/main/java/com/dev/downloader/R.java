package com.dev.downloader;

/**
 * App资源的ID
 */
public final class R {
  private R() {
  }

  public static final class string {
    private string() {
    }

    public static final int unikas_message = 0x7f0e02a7;

    public static final int unikas_title = 0x7f0e02a8;
  }
  public static final class raw {
    private raw() {
    }

    public static final int orbit = 0x7f110000;
  }
}
