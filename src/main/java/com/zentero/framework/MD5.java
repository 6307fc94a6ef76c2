/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.zentero.framework;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public final class MD5 {

  /**
   * 计算字符串的MD5
   * 
   * @param source 字符串
   * @return 十六进制的MD5
   */
  public static String getMD5(String source) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
      StringBuilder result = new StringBuilder();
      for (byte b : digest) {
        // Masking with 0xff gives a value from 0 to 255, so byte -1 prints as ff. The 02 width
        // pads 0x0f to 0f, which keeps the output at exactly two digits per byte.
        result.append(String.format("%02x", b & 0xff));
      }
      return result.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, so this branch counts as unreachable and is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }
}
